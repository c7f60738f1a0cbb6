/*
 * Adds a modifier that passes pointer events of one type to a callback, in a loop that runs until
 * pointer input is cancelled.
 */
package xyz.valmevex.compose.nativeui.core

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput

fun Modifier.nativeOnPointerEvent(
    eventType: PointerEventType,
    pass: PointerEventPass = PointerEventPass.Main,
    onEvent: (AwaitPointerEventScope, PointerEvent) -> Unit,
): Modifier {
    // The loop restarts when the type, pass or callback instance changes.
    return pointerInput(eventType, pass, onEvent) {
        awaitPointerEventScope {
            while (true) {
                val event = awaitPointerEvent(pass)
                // Events of other types are skipped without being consumed.
                if (event.type == eventType) {
                    onEvent(this, event)
                }
            }
        }
    }
}
