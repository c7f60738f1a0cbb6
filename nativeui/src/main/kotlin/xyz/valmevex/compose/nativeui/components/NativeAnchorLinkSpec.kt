package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable

/**
 * Defines a single anchor link entry.
 *
 * @param key Optional stable identity of the entry.
 * @param title Plain text title.
 * @param href Target anchor href.
 * @param titleContent Composable title content.
 * @param children Nested child links under this entry.
 */
@Immutable
data class NativeAnchorLinkSpec(
    /**
     * Optional stable identity of the entry.
     */
    val key: Any? = null,
    /**
     * Plain text title.
     */
    val title: String? = null,
    /**
     * Target anchor href.
     */
    val href: String? = null,
    /**
     * Composable title content.
     */
    val titleContent: (@Composable () -> Unit)? = null,
    /**
     * Nested child links under this entry.
     */
    val children: List<NativeAnchorLinkSpec> = emptyList(),
)
