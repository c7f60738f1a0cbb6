/*
 * Pairs a list of avatar options with an integer rest count, compared by value.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeAvatarGroupRestScope(
    val options: List<NativeAvatarGroupOption>,
    val rest: Int,
)
