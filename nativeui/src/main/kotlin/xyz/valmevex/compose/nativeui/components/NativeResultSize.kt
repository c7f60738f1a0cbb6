/*
 * Four size levels, from Small up to Huge; ordinal follows declaration order.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeResultSize {
    Small,
    Medium,
    Large,
    Huge
}
