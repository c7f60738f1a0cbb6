/*
 * Declares the two anchor types, Rail and Block.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeAnchorType {
	Rail,
	Block,
}
