/*
 * Holds optional Dp values for six named size slots plus an Int-keyed breakpoint map; everything
 * is null or empty by default.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

data class NativeResponsiveDp(
    val xs: Dp? = null,
    val s: Dp? = null,
    val m: Dp? = null,
    val l: Dp? = null,
    val xl: Dp? = null,
    val xxl: Dp? = null,
    val breakpoints: Map<Int, Dp> = emptyMap()
)
