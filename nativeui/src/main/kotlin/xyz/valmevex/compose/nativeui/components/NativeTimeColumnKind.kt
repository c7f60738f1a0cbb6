/*
 * Lists the three time column kinds: hours, minutes and seconds.
 */
package xyz.valmevex.compose.nativeui.components

internal enum class NativeTimeColumnKind {
    Hours,
    Minutes,
    Seconds,
}
