/*
 * Lists four dropdown sizes, whose declaration order runs from Small up to Huge.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeDropdownSize {
    Small,
    Medium,
    Large,
    Huge,
}
