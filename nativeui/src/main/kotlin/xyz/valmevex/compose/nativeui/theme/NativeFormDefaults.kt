/*
 * Holds optional form settings; every field defaults to null, so code can tell an unset value from
 * an explicit false or size.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import xyz.valmevex.compose.nativeui.core.NativeSize

@Immutable
data class NativeFormDefaults(
    val inline: Boolean? = null,
    val size: NativeSize? = null,
    val disabled: Boolean? = null,
    val showFeedback: Boolean? = null,
    val showLabel: Boolean? = null,
    val showRequireMark: Boolean? = null,
)
