/*
 * Defines string constants for form events, usable in NativeFormRule's trigger collection.
 */
package xyz.valmevex.compose.nativeui.components

object NativeFormTrigger {
    const val Input: String = "input"
    const val Blur: String = "blur"
    const val Change: String = "change"
    const val Focus: String = "focus"
}
