/*
 * Scrolls a column so that the option matching the keyboard key starts at the top. Every option is
 * assumed to have the fixed height optionHeight.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

/** `scrollToKeyboardKey` 的 suspend lambda 实现：滚到 keyboardKey 对应选项。 */
private suspend fun scrollToKeyboardKey(
    columnOptions: List<NativeCascaderOption>,
    columnScrollState: ScrollState,
    density: Density,
    keyboardKeyState: androidx.compose.runtime.MutableState<Any?>,
    optionHeight: Dp,
) {
    // With duplicate values, only the first match is used.
    val targetIndex = columnOptions.indexOfFirst { it.value == keyboardKeyState.value }
    if (targetIndex >= 0) {
        // For example, 48px rows at index 3 scroll to 144. scrollTo clamps the value to the
        // scrollable range.
        columnScrollState.scrollTo(with(density) { optionHeight.roundToPx() } * targetIndex)
    }
}
