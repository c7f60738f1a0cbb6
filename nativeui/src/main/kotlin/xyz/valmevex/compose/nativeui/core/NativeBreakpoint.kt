/*
 * Orders layout sizes from narrowest to widest, and the at-least checks compare by this order.
 */
package xyz.valmevex.compose.nativeui.core

enum class NativeBreakpoint {
    Compact,
    Medium,
    Expanded,
    Wide,
}
