/*
 * Bundles every input that handlePopupKeyEvent takes into one key-event callback object, so a
 * popup can register a single handler. Each Compose KeyEvent is unwrapped to its Android
 * nativeKeyEvent before it is forwarded. The Boolean that comes back is returned unchanged, so
 * handlePopupKeyEvent alone decides whether the event counts as handled.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

/**
 * The Boolean, Long and nullable Boolean parameters are fixed when the handler is built, so a
 * handler holding an old mergedShow or disabled keeps passing those values. The MutableState
 * parameters are shared, so each key event sees their current contents.
 */
private class NativeDropdownPopupKeyHandler(
    private val keyboard: Boolean,
    private val keyboardTree: NativeDropdownKeyboardTree,
    private val onSelect: (Any, NativeDropdownOption) -> Unit,
    private val disabled: Boolean,
    private val mergedShow: Boolean,
    private val keyboardPendingPath: MutableState<List<Any>>,
    private val show: Boolean?,
    private val onShowChange: ((Boolean) -> Unit)?,
    private val innerShow: MutableState<Boolean>,
    private val resolvedTrigger: NativeDropdownTrigger,
    private val hoverClockStart: Long,
    private val hoverKeepAliveUntilMs: MutableState<Long>,
    private val closeJob: MutableState<Job?>,
    private val triggerHovered: MutableState<Boolean>,
    private val menuPanelHovered: MutableState<Boolean>,
    private val menuHoverCount: MutableState<Int>,
    private val nestedMenuHoverCount: MutableState<Int>,
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    override fun invoke(event: androidx.compose.ui.input.key.KeyEvent): Boolean =
        handlePopupKeyEvent(
            keyboard = keyboard,
            keyboardTree = keyboardTree,
            onSelect = onSelect,
            disabled = disabled,
            mergedShow = mergedShow,
            keyboardPendingPath = keyboardPendingPath,
            show = show,
            onShowChange = onShowChange,
            innerShow = innerShow,
            resolvedTrigger = resolvedTrigger,
            hoverClockStart = hoverClockStart,
            hoverKeepAliveUntilMs = hoverKeepAliveUntilMs,
            closeJob = closeJob,
            triggerHovered = triggerHovered,
            menuPanelHovered = menuPanelHovered,
            menuHoverCount = menuHoverCount,
            nestedMenuHoverCount = nestedMenuHoverCount,
            event = event.nativeKeyEvent,
        )
}
