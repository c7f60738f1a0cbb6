/*
 * Immutable titled list of NativeRule entries, which @Immutable lets Compose treat as stable.
 */
package xyz.valmevex.compose.nativeui.core

import androidx.compose.runtime.Immutable

@Immutable
data class NativeRuleGroup(
    val title: String,
    val rules: List<NativeRule>,
)
