/*
 * Records an anchor target's href with its top, height and scroll-top values as floats.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeAnchorTargetInfo(
	val href: String,
	val top: Float,
	val height: Float,
	val scrollTop: Float,
)
