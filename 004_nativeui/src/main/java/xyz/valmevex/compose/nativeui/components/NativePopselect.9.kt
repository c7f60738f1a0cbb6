package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.core.NativeSize

// Re-runs the typed popselect with the same arguments when its scope recomposes.
@Composable
private fun updateNativeTypedPopselect(
    options: List<NativeSelectOption>,
    value: Any?,
    onValueChange: ((Any?) -> Unit)?,
    modifier: Modifier,
    values: List<Any?>,
    onValuesChange: ((List<Any?>) -> Unit)?,
    multiple: Boolean,
    cancelable: Boolean,
    disabled: Boolean,
    show: Boolean?,
    defaultShow: Boolean,
    trigger: NativePopoverTrigger,
    placement: NativePopoverPlacement,
    size: NativeSize,
    scrollable: Boolean,
    virtualScroll: Boolean,
    showCheckmark: Boolean,
    delayMillis: Int,
    durationMillis: Int,
    keepAliveOnHover: Boolean,
    flip: Boolean,
    animated: Boolean,
    controller: NativePopoverController?,
    onUpdateShow: ((Boolean) -> Unit)?,
    onClickOutside: (() -> Unit)?,
    onValueChangeWithOption: ((Any?, NativeSelectOption?) -> Unit)?,
    onValuesChangeWithOptions: ((List<Any?>, List<NativeSelectOption>) -> Unit)?,
    renderLabel: (Any?, Any?, Any?, Any?) -> Unit,
    nodeProps: (Any?) -> Unit,
    header: @Composable () -> Unit,
    action: @Composable () -> Unit,
    empty: @Composable () -> Unit,
    content: @Composable () -> Unit
) = NativeTypedPopselect(
    options,
    value,
    onValueChange,
    modifier,
    values,
    onValuesChange,
    multiple,
    cancelable,
    disabled,
    show,
    defaultShow,
    trigger,
    placement,
    size,
    scrollable,
    virtualScroll,
    showCheckmark,
    delayMillis,
    durationMillis,
    keepAliveOnHover,
    flip,
    animated,
    controller,
    onUpdateShow,
    onClickOutside,
    onValueChangeWithOption,
    onValuesChangeWithOptions,
    renderLabel,
    nodeProps,
    header,
    action,
    empty,
    content
)

@Composable
private fun NativePopselectContent(
    options: List<NativeSelectOption>,
    value: String?,
    values: List<String>,
    multiple: Boolean,
    size: NativeSize,
    scrollable: Boolean,
    virtualScroll: Boolean,
    showCheckmark: Boolean,
    renderLabel: (Any?, Any?, Any?, Any?) -> Unit,
    nodeProps: (Any?) -> Unit,
    header: @Composable () -> Unit,
    action: @Composable () -> Unit,
    empty: @Composable () -> Unit,
    onValuesChange: ((List<String>) -> Unit)?,
    onValuesChangeWithOptions: ((List<String>, List<NativeSelectOption>) -> Unit)?,
    optionMap: Map<String, NativeSelectOption>,
    cancelable: Boolean,
    onValueChange: ((String?) -> Unit)?,
    onValueChangeWithOption: ((String?, NativeSelectOption?) -> Unit)?,
    onUpdateShow: ((Boolean) -> Unit)?,
    popoverController: NativePopoverController,
    syncSignal: MutableIntState
) {
    // The handler is rebuilt whenever the selection inputs or callbacks change, so a click always
    // toggles against the current value and values.
    val onOptionSelect: (NativeSelectOption) -> Unit = remember(
        multiple,
        values,
        onValuesChange,
        onValuesChangeWithOptions,
        optionMap,
        cancelable,
        value,
        onValueChange,
        onValueChangeWithOption,
        onUpdateShow,
        popoverController
    ) {
        { selectedOption: NativeSelectOption ->
            toggle(
                multiple = multiple,
                values = values,
                onValuesChange = onValuesChange,
                onValuesChangeWithOptions = onValuesChangeWithOptions,
                cancelable = cancelable,
                value = value,
                onValueChange = onValueChange,
                onValueChangeWithOption = onValueChangeWithOption,
                optionMap = optionMap,
                syncSignal = syncSignal,
                onUpdateShow = onUpdateShow,
                popoverController = popoverController,
                option = selectedOption
            )
        }
    }
    // Option clicks reach toggle only through onOptionSelect. The panel receives the selection
    // state just for display.
    NativePopselectPanel(
        options = options,
        value = value,
        values = values,
        multiple = multiple,
        size = size,
        scrollable = scrollable,
        virtualScroll = virtualScroll,
        showCheckmark = showCheckmark,
        renderLabel = renderLabel,
        nodeProps = nodeProps,
        header = header,
        action = action,
        empty = empty,
        onOptionSelect = onOptionSelect
    )
}

private fun readSyncSignal(syncSignal: MutableIntState): Int = syncSignal.intValue

private fun writeSyncSignal(syncSignal: MutableIntState, value: Int) {
    syncSignal.intValue = value
}

private fun requestSyncPosition(syncSignal: MutableIntState) {
    // Only the change in this counter matters to readers, not its value. After Int.MAX_VALUE it
    // wraps to Int.MIN_VALUE, which still counts as a change.
    writeSyncSignal(syncSignal, readSyncSignal(syncSignal) + 1)
}

/**
 * Results keep the order of nextValues. Keys missing from optionMap are skipped rather than mapped
 * to null.
 */
private fun selectedOptions(optionMap: Map<String, NativeSelectOption>, nextValues: List<String>): List<NativeSelectOption> = nextValues.mapNotNull { optionMap[it] }

/**
 * onUpdateShow hears false before the controller's show flag is cleared. Both run even if the
 * popover was already hidden.
 */
private fun closePopover(onUpdateShow: ((Boolean) -> Unit)?, popoverController: NativePopoverController) {
    onUpdateShow?.invoke(false)
    popoverController.show = false
}

// Multiple mode flips the option's membership; single mode selects it, or clears it when cancelable,
// and closes the popover after a new selection.
internal fun toggle(multiple: Boolean, values: List<String>, onValuesChange: ((List<String>) -> Unit)?, onValuesChangeWithOptions: ((List<String>, List<NativeSelectOption>) -> Unit)?, cancelable: Boolean, value: String?, onValueChange: ((String?) -> Unit)?, onValueChangeWithOption: ((String?, NativeSelectOption?) -> Unit)?, optionMap: Map<String, NativeSelectOption>, syncSignal: MutableIntState, onUpdateShow: ((Boolean) -> Unit)?, popoverController: NativePopoverController, option: NativeSelectOption) {
    // Disabled options are ignored completely: no callback fires, the sync signal is not bumped
    // and the popover stays as it is.
    if (option.disabled) return

    if (multiple) {
        // List minus removes only the first equal element and plus appends at the end. For
        // example, with ["a","b"], picking "b" gives ["a"] and picking "c" gives ["a","b","c"].
        val nextValues = if (option.value in values) values - option.value else values + option.value
        onValuesChange?.invoke(nextValues)
        // The option list can be shorter than nextValues, because values with no entry in
        // optionMap are dropped.
        onValuesChangeWithOptions?.invoke(nextValues, selectedOptions(optionMap, nextValues))
        // Multiple mode never closes the popover, so several options can be toggled in one
        // opening.
        requestSyncPosition(syncSignal)
        return
    }

    // Picking the current value again clears it to null and leaves the popover open. Without
    // cancelable, the same value is reported again and the popover closes.
    if (cancelable && value == option.value) {
        onValueChange?.invoke(null)
        onValueChangeWithOption?.invoke(null, null)
        requestSyncPosition(syncSignal)
    } else {
        onValueChange?.invoke(option.value)
        onValueChangeWithOption?.invoke(option.value, option)
        requestSyncPosition(syncSignal)
        // Closing happens after the value callbacks, so those callbacks run while the popover is
        // still shown.
        closePopover(onUpdateShow, popoverController)
    }
}

/**
 * Forwards every argument to NativePopselect unchanged and in the same order.
 */
@Composable
private fun updateNativePopselect(options: List<NativeSelectOption>, value: String?, onValueChange: ((String?) -> Unit)?, modifier: Modifier, values: List<String>, onValuesChange: ((List<String>) -> Unit)?, multiple: Boolean, cancelable: Boolean, disabled: Boolean, show: Boolean?, defaultShow: Boolean, trigger: NativePopoverTrigger, placement: NativePopoverPlacement, size: NativeSize, scrollable: Boolean, virtualScroll: Boolean, showCheckmark: Boolean, delayMillis: Int, durationMillis: Int, keepAliveOnHover: Boolean, flip: Boolean, animated: Boolean, controller: NativePopoverController?, onUpdateShow: ((Boolean) -> Unit)?, onClickOutside: (() -> Unit)?, onValueChangeWithOption: ((String?, NativeSelectOption?) -> Unit)?, onValuesChangeWithOptions: ((List<String>, List<NativeSelectOption>) -> Unit)?, renderLabel: (Any?, Any?, Any?, Any?) -> Unit, nodeProps: (Any?) -> Unit, header: @Composable (() -> Unit), action: @Composable (() -> Unit), empty: @Composable (() -> Unit), content: @Composable (() -> Unit)) = NativePopselect(
    options,
    value,
    onValueChange,
    modifier,
    values,
    onValuesChange,
    multiple,
    cancelable,
    disabled,
    show,
    defaultShow,
    trigger,
    placement,
    size,
    scrollable,
    virtualScroll,
    showCheckmark,
    delayMillis,
    durationMillis,
    keepAliveOnHover,
    flip,
    animated,
    controller,
    onUpdateShow,
    onClickOutside,
    onValueChangeWithOption,
    onValuesChangeWithOptions,
    renderLabel,
    nodeProps,
    header,
    action,
    empty,
    content
)

/**
 * Only invokes content, which gives the panel's first slot its own composable call site.
 */
@Composable
private fun NativePopselectPanelFirstSlot(content: @Composable (() -> Unit)) = content()

/**
 * Only invokes content, which gives the panel's second slot its own composable call site.
 */
@Composable
private fun NativePopselectPanelSecondSlot(content: @Composable (() -> Unit)) = content()

/**
 * Forwards every argument to NativePopselectPanel unchanged.
 */
@Composable
private fun updateNativePopselectPanel(options: List<NativeSelectOption>, value: String?, values: List<String>, multiple: Boolean, size: NativeSize, scrollable: Boolean, virtualScroll: Boolean, showCheckmark: Boolean, renderLabel: (Any?, Any?, Any?, Any?) -> Unit, nodeProps: (Any?) -> Unit, header: @Composable (() -> Unit), action: @Composable (() -> Unit), empty: @Composable (() -> Unit), onOptionSelect: (NativeSelectOption) -> Unit) = NativePopselectPanel(
    options,
    value,
    values,
    multiple,
    size,
    scrollable,
    virtualScroll,
    showCheckmark,
    renderLabel,
    nodeProps,
    header,
    action,
    empty,
    onOptionSelect
)

/**
 * Forwards to NativePopselectSection, with dividerAtBottom choosing where the section's divider
 * goes.
 */
@Composable
private fun updateNativePopselectSection(dividerAtBottom: Boolean, content: @Composable (() -> Unit)) = NativePopselectSection(dividerAtBottom, content)

private fun readMenuHovered(menuHovered: MutableState<Boolean>): Boolean = menuHovered.value

private fun writeMenuHovered(menuHovered: MutableState<Boolean>, value: Boolean) {
    menuHovered.value = value
}

/**
 * Entering the menu marks it hovered. The pointer scope and event are not read.
 */
private fun menuPointerEnter(menuHovered: MutableState<Boolean>, scope: AwaitPointerEventScope, event: PointerEvent) {
    writeMenuHovered(menuHovered, true)
}

/**
 * Leaving the menu clears the hovered flag. The pointer scope and event are not read.
 */
private fun menuPointerExit(menuHovered: MutableState<Boolean>, scope: AwaitPointerEventScope, event: PointerEvent) {
    writeMenuHovered(menuHovered, false)
}

private fun addMenuItems(nodes: List<NativeSelectOption>, selectedValues: Set<String>, spacing: Dp, color: Color, showCheckmark: Boolean, renderLabel: (Any?, Any?, Any?, Any?) -> Unit, nodeProps: (Any?) -> Unit, onOptionSelect: (NativeSelectOption) -> Unit, lazyColumn: LazyListScope) {
    // Each option's value is its lazy-list key. Compose requires keys to be unique, so two options
    // with the same value cannot be shown in one menu.
    lazyColumn.items(nodes, key = { it.value }) { node ->
        NativePopselectMenuItem(
            node,
            selectedValues,
            spacing,
            color,
            showCheckmark,
            renderLabel,
            nodeProps,
            onOptionSelect
        )
    }
}

/**
 * Forwards every argument to NativePopselectMenu unchanged.
 */
@Composable
private fun updateNativePopselectMenu(nodes: List<NativeSelectOption>, selectedValues: Set<String>, spacing: Dp, color: Color, maxHeight: Dp, scrollable: Boolean, virtualScroll: Boolean, showCheckmark: Boolean, renderLabel: (Any?, Any?, Any?, Any?) -> Unit, nodeProps: (Any?) -> Unit, onOptionSelect: (NativeSelectOption) -> Unit) = NativePopselectMenu(
    nodes,
    selectedValues,
    spacing,
    color,
    maxHeight,
    scrollable,
    virtualScroll,
    showCheckmark,
    renderLabel,
    nodeProps,
    onOptionSelect
)

/**
 * Sets the same hovered flag as menuPointerEnter.
 */
private fun menuPointerEnterScoped(menuHovered: MutableState<Boolean>, scope: AwaitPointerEventScope, event: PointerEvent) {
    writeMenuHovered(menuHovered, true)
}

/**
 * Clears the same hovered flag as menuPointerExit.
 */
private fun menuPointerExitScoped(menuHovered: MutableState<Boolean>, scope: AwaitPointerEventScope, event: PointerEvent) {
    writeMenuHovered(menuHovered, false)
}

/**
 * Forwards to NativePopselectMenu with the same arguments as updateNativePopselectMenu.
 */
@Composable
private fun updateNativePopselectMenuScoped(nodes: List<NativeSelectOption>, selectedValues: Set<String>, spacing: Dp, color: Color, maxHeight: Dp, scrollable: Boolean, virtualScroll: Boolean, showCheckmark: Boolean, renderLabel: (Any?, Any?, Any?, Any?) -> Unit, nodeProps: (Any?) -> Unit, onOptionSelect: (NativeSelectOption) -> Unit) = NativePopselectMenu(
    nodes,
    selectedValues,
    spacing,
    color,
    maxHeight,
    scrollable,
    virtualScroll,
    showCheckmark,
    renderLabel,
    nodeProps,
    onOptionSelect
)
