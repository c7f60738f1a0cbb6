/*
 * Bundles display and click settings for one popselect menu node; every field has a default, so
 * callers pass only what they change.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset

/**
 * onSecondaryClick receives an Offset; extraAttrs defaults to an empty map.
 */
@Immutable
data class NativePopselectNodeProps(
    val modifier: Modifier = Modifier,
    val onClick: (() -> Unit)? = null,
    val onSecondaryClick: ((Offset) -> Unit)? = null,
    val label: String? = null,
    val disabled: Boolean? = null,
    val selected: Boolean? = null,
    val description: String? = null,
    val startDivider: Boolean? = null,
    val contentIndented: Boolean? = null,
    val extraAttrs: Map<String, Any?> = emptyMap(),
)
