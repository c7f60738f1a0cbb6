/*
 * A pointer-event callback that clears a time picker column item's hover flag by setting the
 * shared state to false, ignoring both scope and event.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent

private class NativeTimePickerColumnHoverExit(
    private val itemHovered: MutableState<Boolean>,
) : (AwaitPointerEventScope, PointerEvent) -> Unit {
    override operator fun invoke(scope: AwaitPointerEventScope, event: PointerEvent) {
        itemHovered.value = false
    }
}
