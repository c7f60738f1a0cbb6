/*
 * Same layout with Int values: six nullable named slots and an Int-to-Int breakpoint map, all
 * unset by default.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeResponsiveInt(
    val xs: Int? = null,
    val s: Int? = null,
    val m: Int? = null,
    val l: Int? = null,
    val xl: Int? = null,
    val xxl: Int? = null,
    val breakpoints: Map<Int, Int> = emptyMap()
)
