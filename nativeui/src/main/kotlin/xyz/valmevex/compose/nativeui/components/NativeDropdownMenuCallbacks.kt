/*
 * Helpers that keep a dropdown menu's hover counters, pending option, selection and panel layer in
 * step with each other. All state comes in as Compose `State` or `MutableState` objects owned by
 * the caller, so these functions only read and write them. Pointer entry into the menu or a nested
 * menu raises a counter, renews the keep-alive and cancels any pending close job. Leaving under
 * the Hover trigger hands the full hover state to `nativeDropdownScheduleHide`. Picking an option
 * reports it and then asks `nativeDropdownSetShow` to hide the menu.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** 菜单悬停计数变化：进入时续期悬停保活并取消关闭任务，离开时（Hover 触发）安排隐藏。 */
internal fun onMenuHoverDelta(
    trigger: NativeDropdownTrigger,
    menuHoverCount: MutableState<Int>,
    hoverKeepAliveUntilMs: MutableState<Long>,
    closeJob: MutableState<Job?>,
    scope: CoroutineScope,
    menuHovered: Boolean,
    triggerHovered: MutableState<Boolean>,
    nestedMenuHoverCount: MutableState<Int>,
    mergedShow: Boolean,
    show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?,
    innerShow: MutableState<Boolean>,
    menuPanelHovered: MutableState<Boolean>,
    delta: Int,
) {
    // `coerceAtLeast(0)` keeps the count from going negative when exits outnumber entries. For
    // example, a count of 0 with a delta of -1 stays 0 instead of becoming -1.
    writeMenuHoverCount(menuHoverCount, (readMenuHoverCount(menuHoverCount) + delta).coerceAtLeast(0))
    // A positive delta cancels any close job already started by an earlier exit, so moving back
    // onto the menu keeps it open. A delta of 0 takes the else branch and is handled like an exit.
    if (delta > 0) { armHoverKeepAlive(trigger, hoverKeepAliveUntilMs); readCloseJob(closeJob)?.cancel() }
    else if (trigger == NativeDropdownTrigger.Hover) { nativeDropdownScheduleHide(scope, closeJob, menuHovered, triggerHovered, nestedMenuHoverCount, hoverKeepAliveUntilMs, mergedShow, show, onShowChange, innerShow, trigger, menuPanelHovered, menuHoverCount) }
}

/** 子级菜单悬停计数变化：处理方式同 [onMenuHoverDelta]。 */
internal fun onNestedMenuHoverDelta(
    trigger: NativeDropdownTrigger,
    nestedMenuHoverCount: MutableState<Int>,
    hoverKeepAliveUntilMs: MutableState<Long>,
    closeJob: MutableState<Job?>,
    scope: CoroutineScope,
    menuHovered: Boolean,
    triggerHovered: MutableState<Boolean>,
    mergedShow: Boolean,
    show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?,
    innerShow: MutableState<Boolean>,
    menuPanelHovered: MutableState<Boolean>,
    menuHoverCount: MutableState<Int>,
    delta: Int,
) {
    // Uses the same clamping as the top-level counter, so a count of 1 with a delta of -3 becomes
    // 0.
    writeNestedMenuHoverCount(nestedMenuHoverCount, (readNestedMenuHoverCount(nestedMenuHoverCount) + delta).coerceAtLeast(0))
    // Both hover counters are passed to `nativeDropdownScheduleHide`, so a hide scheduled from a
    // nested menu sees the top-level count as well.
    if (delta > 0) { armHoverKeepAlive(trigger, hoverKeepAliveUntilMs); readCloseJob(closeJob)?.cancel() }
    else if (trigger == NativeDropdownTrigger.Hover) { nativeDropdownScheduleHide(scope, closeJob, menuHovered, triggerHovered, nestedMenuHoverCount, hoverKeepAliveUntilMs, mergedShow, show, onShowChange, innerShow, trigger, menuPanelHovered, menuHoverCount) }
}

/** 选中项：回调 onSelect 后收起菜单。 */
internal fun onOptionPicked(
    onSelect: ((Any?, NativeDropdownOption) -> Unit)?,
    mergedShow: Boolean,
    show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?,
    innerShow: MutableState<Boolean>,
    trigger: NativeDropdownTrigger,
    hoverKeepAliveUntilMs: MutableState<Long>,
    closeJob: MutableState<Job?>,
    triggerHovered: MutableState<Boolean>,
    menuPanelHovered: MutableState<Boolean>,
    menuHoverCount: MutableState<Int>,
    nestedMenuHoverCount: MutableState<Int>,
    key: Any?,
    option: NativeDropdownOption?,
) {
    // A disabled option, e.g. one a custom renderer selects, is neither reported nor hides the menu.
    if (option?.disabled == true) return
    // A null option skips `onSelect` but still reaches the hide call below, so the menu closes
    // without reporting anything.
    if (option != null) onSelect?.invoke(key, option)
    // The final `false` asks for the menu to be hidden, and the hover and close-job states are
    // passed along with it.
    nativeDropdownSetShow(
        mergedShow, show, onShowChange, innerShow, trigger, hoverKeepAliveUntilMs,
        closeJob, triggerHovered, menuPanelHovered, menuHoverCount, nestedMenuHoverCount, false,
    )
}

/** 空操作的 Int 回调。 */
private fun onIndexIgnored(index: Int) = Unit

/** 空操作的 Int 回调。 */
private fun onSelectedIndexIgnored(index: Int) = Unit

/**
 * These accessors only read or write `.value` on the given state, so reads still register with
 * Compose and writes still trigger recomposition.
 */
private fun readMenuHoverCount(menuHoverCount: MutableState<Int>): Int = menuHoverCount.value
private fun writeMenuHoverCount(menuHoverCount: MutableState<Int>, value: Int) { menuHoverCount.value = value }
private fun readNestedMenuHoverCount(nestedMenuHoverCount: MutableState<Int>): Int = nestedMenuHoverCount.value
private fun writeNestedMenuHoverCount(nestedMenuHoverCount: MutableState<Int>, value: Int) { nestedMenuHoverCount.value = value }
private fun readCloseJob(closeJob: MutableState<Job?>): Job? = closeJob.value
private fun readExpandedChildKey(expandedChildKey: MutableState<Any?>): Any? = expandedChildKey.value
private fun writeExpandedChildKey(expandedChildKey: MutableState<Any?>, value: Any?) { expandedChildKey.value = value }
private fun readPanelAlpha(panelAlpha: State<Float>): Float = panelAlpha.value
private fun readPanelScale(panelScale: State<Float>): Float = panelScale.value
private fun readRenderEntryMaxWidthPx(renderEntryMaxWidthPx: MutableState<Int>): Int = renderEntryMaxWidthPx.value
private fun writeRenderEntryMaxWidthPx(renderEntryMaxWidthPx: MutableState<Int>, value: Int) { renderEntryMaxWidthPx.value = value }
private fun readPendingKey(pendingKey: MutableState<Any?>): Any? = pendingKey.value
private fun writePendingKey(pendingKey: MutableState<Any?>, value: Any?) { pendingKey.value = value }
private fun readMenuHovered(menuHovered: MutableState<Boolean>): Boolean = menuHovered.value
private fun writeMenuHovered(menuHovered: MutableState<Boolean>, value: Boolean) { menuHovered.value = value }

/** 按步长移动待选项；无待选项时向下从首项、向上从末项开始。 */
private fun setPendingByStep(selectableOptions: List<NativeDropdownOption>, pendingKey: MutableState<Any?>, step: Int): Boolean {
    // With no selectable options, the function returns false and leaves the pending key unchanged.
    if (selectableOptions.isEmpty()) return false
    // `current` is -1 when nothing is pending or when the pending key is not among the selectable
    // options.
    val current = selectableOptions.indexOfFirst { it.key == readPendingKey(pendingKey) }
    // With 3 options, current 1 and step 5, the result is min(6, 2) = 2. With nothing pending,
    // step -1 gives index 2. Step 0 with nothing pending also gives the last index, because only a
    // step above 0 starts from the first option.
    val next = when { current < 0 && step > 0 -> 0; current < 0 -> selectableOptions.lastIndex; else -> (current + step).coerceIn(0, selectableOptions.lastIndex) }
    // Returns true for any non-empty list, including when clamping leaves the pending key where it
    // was.
    writePendingKey(pendingKey, selectableOptions[next].key); return true
}
/**
 * Returns null when nothing is pending or the pending key is not selectable. If keys are
 * duplicated, the first match wins.
 */
private fun pendingOption(selectableOptions: List<NativeDropdownOption>, pendingKey: MutableState<Any?>): NativeDropdownOption? = selectableOptions.firstOrNull { it.key == readPendingKey(pendingKey) }

/** 面板图层：透明度只取 0 或 1，缩放随动画，阴影 4dp，不裁剪。 */
private fun applyPanelGraphicsLayer(panelTransformOrigin: TransformOrigin, panelShape: RoundedCornerShape, panelAlpha: State<Float>, panelScale: State<Float>, graphicsLayer: GraphicsLayerScope) {
    // Any alpha at or below 0.001 becomes 0, and anything above it becomes 1. For example, 0.5
    // renders as 1, so the panel only switches between hidden and visible. The same animated scale
    // is used for both axes.
    graphicsLayer.alpha = if (readPanelAlpha(panelAlpha) <= 0.001f) 0f else 1f; graphicsLayer.scaleX = readPanelScale(panelScale); graphicsLayer.scaleY = readPanelScale(panelScale)
    // The 4dp elevation is converted with the layer's own density. `clip = false` lets content
    // draw outside `panelShape`.
    graphicsLayer.transformOrigin = panelTransformOrigin; graphicsLayer.shadowElevation = with(graphicsLayer) { 4.dp.toPx() }; graphicsLayer.shape = panelShape; graphicsLayer.clip = false
}
/**
 * This forwards to the callback and ignores the scope and the event.
 */
private fun onPointerEnterPanel(onPointerEnter: () -> Unit, awaitPointerEventScope: AwaitPointerEventScope, event: PointerEvent) { onPointerEnter() }
private fun onPointerEnterMenu(onPointerEnter: () -> Unit, awaitPointerEventScope: AwaitPointerEventScope, event: PointerEvent) { onPointerEnter() }
/**
 * Like the enter handlers, this forwards to the callback and does not look at the pointer event.
 */
private fun onPointerExitPanel(onPointerExit: () -> Unit, awaitPointerEventScope: AwaitPointerEventScope, event: PointerEvent) { onPointerExit() }
