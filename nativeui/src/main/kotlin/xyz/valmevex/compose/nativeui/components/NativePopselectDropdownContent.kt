/*
 * Connects option clicks in a popselect dropdown to selection callbacks. The composable builds one
 * remembered click handler and passes it to NativePopselectPanel, and toggle applies each click.
 * Selections are reported through both the value-only callback and the value-with-option callback.
 * Every accepted click increments the shared syncSignal counter. In single mode, a new selection
 * also closes the popover through both onUpdateShow and the popover controller.
 */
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

@Composable
internal fun NativePopselectDropdownContent(
    options: List<NativeSelectEntry>,
    value: String?,
    values: List<String>,
    multiple: Boolean,
    size: NativeSize,
    scrollable: Boolean,
    virtualScroll: Boolean,
    showCheckmark: Boolean,
    renderLabel: (@Composable (NativeSelectOption, Boolean) -> Unit)?,
    nodeProps: ((NativeSelectOption) -> NativePopselectNodeProps?)?,
    header: (@Composable () -> Unit)?,
    action: (@Composable () -> Unit)?,
    empty: (@Composable () -> Unit)?,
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
    // The handler is rebuilt whenever any captured input changes, so a click never toggles against
    // stale values. syncSignal is read and written through its state object at click time.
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
    // A missing nodeProps function or a null result becomes a default NativePopselectNodeProps, so
    // the panel always gets a value.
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
        nodeProps = { option -> nodeProps?.invoke(option) ?: NativePopselectNodeProps() },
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

/**
 * Adds one to the counter. Only the change matters, because writing the state makes composables
 * that read syncSignal recompose.
 */
private fun requestSyncPosition(syncSignal: MutableIntState) {
    writeSyncSignal(syncSignal, readSyncSignal(syncSignal) + 1)
}

/**
 * Keeps the order of the values and skips any value that is absent from optionMap, so the two
 * lists passed to the callback can differ in length.
 */
private fun selectedOptions(optionMap: Map<String, NativeSelectOption>, nextValues: List<String>): List<NativeSelectOption> = nextValues.mapNotNull { optionMap[it] }

/**
 * Notifies the caller first and then hides through the controller, so both the external show flag
 * and the controller's own show flag become false.
 */
private fun closePopover(onUpdateShow: ((Boolean) -> Unit)?, popoverController: NativePopoverController) {
    onUpdateShow?.invoke(false)
    popoverController.setShow(false)
}

// Multiple mode flips the option's membership; single mode selects it, or clears it when cancelable,
// and closes the popover after a new selection.
internal fun toggle(multiple: Boolean, values: List<String>, onValuesChange: ((List<String>) -> Unit)?, onValuesChangeWithOptions: ((List<String>, List<NativeSelectOption>) -> Unit)?, cancelable: Boolean, value: String?, onValueChange: ((String?) -> Unit)?, onValueChangeWithOption: ((String?, NativeSelectOption?) -> Unit)?, optionMap: Map<String, NativeSelectOption>, syncSignal: MutableIntState, onUpdateShow: ((Boolean) -> Unit)?, popoverController: NativePopoverController, option: NativeSelectOption) {
    // A disabled option ignores clicks completely: no callback runs and the sync counter does not
    // change.
    if (option.disabled) return

    if (multiple) {
        // Flips membership. With values [a, b], clicking b gives [a] and clicking c gives [a, b,
        // c]. List minus removes only the first occurrence.
        val nextValues = if (option.value in values) values - option.value else values + option.value
        onValuesChange?.invoke(nextValues)
        onValuesChangeWithOptions?.invoke(nextValues, selectedOptions(optionMap, nextValues))
        // Multiple mode returns here without closing, so the popover stays open for more picks.
        requestSyncPosition(syncSignal)
        return
    }

    // Clicking the already selected option in cancelable mode clears it to null and leaves the
    // popover open. Without cancelable, reselecting goes to the else branch: it reports the same
    // value again and closes the popover.
    if (cancelable && value == option.value) {
        onValueChange?.invoke(null)
        onValueChangeWithOption?.invoke(null, null)
        requestSyncPosition(syncSignal)
    } else {
        onValueChange?.invoke(option.value)
        onValueChangeWithOption?.invoke(option.value, option)
        requestSyncPosition(syncSignal)
        closePopover(onUpdateShow, popoverController)
    }
}
