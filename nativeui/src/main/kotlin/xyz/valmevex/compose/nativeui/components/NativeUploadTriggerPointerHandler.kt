package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Consumes every pointer event in the initial pass so the trigger's children never receive them.
internal object NativeUploadTriggerPointerHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            // The loop has no exit. It ends only when the coroutine running this handler is
            // cancelled.
            while (true) {
                val event = awaitPointerEvent(PointerEventPass.Initial)
                // Every change is consumed, not only the first, so all pointers in the event are
                // covered.
                event.changes.forEach { change -> change.consume() }
            }
        }
    }
}
