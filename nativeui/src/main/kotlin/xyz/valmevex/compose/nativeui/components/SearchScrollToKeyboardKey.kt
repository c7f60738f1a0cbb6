/*
 * Scrolls the search results list, without animation, to the path whose value equals the current
 * keyboard key.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun searchScrollToKeyboardKey(
    searchPaths: List<NativeCascaderPath>,
    searchListState: LazyListState,
    keyboardKeyState: androidx.compose.runtime.MutableState<Any?>,
) {
    // With duplicate values the first path wins, and -1 means that no path matches.
    val index = searchPaths.indexOfFirst { it.value == keyboardKeyState.value }
    if (index >= 0) {
        searchListState.scrollToItem(index)
    }
}
