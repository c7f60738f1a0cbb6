/*
 * Pointer input handler that hands its whole input coroutine to
 * NativeDrawerPanelPointerBarrierLoop, which never returns on its own.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal object NativeDrawerPanelPointerBarrierHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope(NativeDrawerPanelPointerBarrierLoop)
    }
}
