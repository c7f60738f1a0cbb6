/*
 * A pointer-event callback that marks a time picker column item as hovered by setting the shared
 * state to true, ignoring both scope and event.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent

private class NativeTimePickerColumnHoverEnter(
    private val itemHovered: MutableState<Boolean>,
) : (AwaitPointerEventScope, PointerEvent) -> Unit {
    override operator fun invoke(scope: AwaitPointerEventScope, event: PointerEvent) {
        itemHovered.value = true
    }
}
