/*
 * Describes one anchor link as a tree node: an optional text or composable title, an optional
 * href, and nested child links.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable

@Immutable
data class NativeAnchorLinkSpec(
    val title: String? = null,
    val href: String? = null,
    val titleContent: (@Composable () -> Unit)? = null,
    val children: List<NativeAnchorLinkSpec> = emptyList(),
)
