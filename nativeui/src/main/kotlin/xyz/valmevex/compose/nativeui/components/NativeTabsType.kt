/*
 * Four tab styles to choose from: bar, line, segment or card.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeTabsType {
    Bar,
    Line,
    Segment,
    Card
}
