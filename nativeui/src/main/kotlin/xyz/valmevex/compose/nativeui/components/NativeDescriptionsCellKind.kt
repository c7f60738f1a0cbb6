/*
 * Lists the three kinds that a descriptions cell can be tagged with.
 */
package xyz.valmevex.compose.nativeui.components

internal enum class NativeDescriptionsCellKind {
    Header,
    Content,
    Inline,
}
