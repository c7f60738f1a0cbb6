/*
 * Offers two display directives for a drawer, If and Show.
 */
package xyz.valmevex.compose.nativeui.components

public enum class NativeDrawerDisplayDirective {
    If,
    Show,
}
