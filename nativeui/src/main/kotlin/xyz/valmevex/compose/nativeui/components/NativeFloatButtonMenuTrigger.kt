/*
 * Lists the two triggers for a float button menu: Hover and Click.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeFloatButtonMenuTrigger {
    Hover, Click
}
