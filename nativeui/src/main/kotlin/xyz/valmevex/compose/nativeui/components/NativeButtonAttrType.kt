/*
 * Lists the three button type values: button, submit and reset.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeButtonAttrType {
    Button,
    Submit,
    Reset,
}
