/*
 * Runs inside awaitPointerEventScope with no exit condition, so it stops only when its coroutine
 * is cancelled.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.input.pointer.AwaitPointerEventScope

// 持续等待指针事件（不消费），使面板始终作为指针输入目标。
internal val NativeDrawerPanelPointerBarrierLoop: suspend AwaitPointerEventScope.() -> Unit = {
    while (true) {
        awaitPointerEvent()
    }
}
