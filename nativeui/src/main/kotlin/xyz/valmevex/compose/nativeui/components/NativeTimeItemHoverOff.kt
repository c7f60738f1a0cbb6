/*
 * A pointer event handler that sets the shared hover flag to false, ignoring both the event and
 * its scope.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent

internal class NativeTimeItemHoverOff(private val itemHovered: MutableState<Boolean>) :
    (AwaitPointerEventScope, PointerEvent) -> Unit {
    override fun invoke(
        onPointerEvent: AwaitPointerEventScope,
        it: PointerEvent
    ) {
        // Writing the MutableState makes Compose readers of the flag recompose.
        itemHovered.value = false
    }
}
