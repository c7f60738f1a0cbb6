/*
 * Lists the dynamic input's icons, each paired with the path of its SVG drawable resource.
 */
package xyz.valmevex.compose.nativeui.components

private enum class NativeDynamicInputIconKind(val resourcePath: String) {
    Add("drawable/dynamic_input_add.svg"),
    Remove("drawable/dynamic_input_remove.svg"),
    ArrowUp("drawable/dynamic_input_arrow_up.svg"),
    ArrowDown("drawable/dynamic_input_arrow_down.svg"),
}
