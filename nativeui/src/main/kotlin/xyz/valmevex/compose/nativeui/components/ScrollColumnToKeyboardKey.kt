/*
 * Scrolls a cascader column's list, without animation, to the option whose value equals the
 * current keyboard key.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollColumnToKeyboardKey(
    columnOptions: List<NativeCascaderOption>,
    columnListState: LazyListState,
    keyboardKeyState: androidx.compose.runtime.MutableState<Any?>,
) {
    // With duplicate values the first match wins, and -1 means that no option matches.
    val index = columnOptions.indexOfFirst { it.value == keyboardKeyState.value }
    if (index >= 0) {
        columnListState.scrollToItem(index)
    }
}
