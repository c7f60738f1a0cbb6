/*
 * Three choices for how tab panels are displayed: If, Show, ShowLazy.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeTabsDisplayDirective {
    If,
    Show,
    ShowLazy
}
