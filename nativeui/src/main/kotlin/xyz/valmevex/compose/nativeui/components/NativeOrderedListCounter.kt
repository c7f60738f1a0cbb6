/*
 * Keeps one mutable index, seeded from start, which callers read and advance themselves.
 */
package xyz.valmevex.compose.nativeui.components

internal class NativeOrderedListCounter(start: Int) {
    var nextIndex: Int = start
}
