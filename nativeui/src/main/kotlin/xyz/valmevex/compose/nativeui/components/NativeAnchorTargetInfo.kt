/*
 * Records one anchor target's href together with its height and scroll offset.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeAnchorTargetInfo(
    val href: String,
    val height: Float,
    val scrollTop: Float,
)
