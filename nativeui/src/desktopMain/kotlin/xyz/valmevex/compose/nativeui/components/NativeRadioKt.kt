/*
 * Private helpers for native-styled radio buttons and radio groups: thin readers and writers for
 * Compose state holders, a border painted behind each button, and the routing of selection and
 * focus events. A group either keeps its own uncontrolled value or follows the caller's value, and
 * a value update notifies the caller before firing change and input on the shared
 * NativeFormFieldState. A single radio hands its selection to its group when it has one, so form
 * events fire once per selection. Focus is counted across items, so the group reports focus and
 * blur only when focus enters or leaves it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import xyz.valmevex.compose.nativeui.theme.NativeRadioTokens

private fun nativeRadioButtonBorderModifier(
    inTrack: Boolean,
    isFirst: Boolean,
    isLast: Boolean,
    fillColor: Color,
    borderColor: Color,
    focusRingColor: Color,
    focusRingAlpha: Float,
    separatorColor: Color?,
    strokeWidth: Float,
    cornerRadius: Float,
    insetStart: Float,
    insetEnd: Float,
): Modifier = Modifier.drawBehind {
    // Arguments are passed positionally in a different order from this function's parameters, so
    // edits must keep each value in its matching slot; the DrawScope receiver goes last.
    drawNativeRadioButtonBorder(
        inTrack,
        fillColor,
        isFirst,
        isLast,
        separatorColor,
        focusRingAlpha,
        borderColor,
        strokeWidth,
        cornerRadius,
        insetStart,
        insetEnd,
        focusRingColor,
        this,
    )
}

// The separator between two track items takes the color of the item with the higher priority.
private fun nativeRadioButtonSeparatorColor(
    previous: NativeRadioButtonTrackItem,
    current: NativeRadioButtonTrackItem,
    tokens: xyz.valmevex.compose.nativeui.theme.NativeRadioTokens,
    disabledOpacity: Float,
): Color {
    // The comparison uses >=, so on equal priorities the previous item owns the separator.
    val owner = if (nativeRadioButtonSeparatorColorPriority(previous) >= nativeRadioButtonSeparatorColorPriority(current)) {
        previous
    } else {
        current
    }
    // A checked owner uses the checked border's rest color; a disabled owner is drawn at
    // disabledOpacity alpha and any other owner is fully opaque.
    return (if (owner.checked) tokens.buttonBorderChecked.rest else tokens.buttonBorder.rest)
        .copy(alpha = if (owner.disabled) disabledOpacity else 1f)
}

private fun nativeRadioGroupUncontrolledValue(uncontrolledValue: MutableState<Any?>): Any? =
    uncontrolledValue.value

private fun setNativeRadioGroupUncontrolledValue(uncontrolledValue: MutableState<Any?>, value: Any?) {
    uncontrolledValue.value = value
}

private fun nativeRadioGroupFocusedItemCount(focusedItemCount: MutableIntState): Int =
    focusedItemCount.intValue

private fun setNativeRadioGroupFocusedItemCount(focusedItemCount: MutableIntState, count: Int) {
    focusedItemCount.intValue = count
}

private fun nativeRadioGroupUpdateValue(
    mergedValue: Any?,
    controlled: Boolean,
    onUpdateValue: ((Any) -> Unit)?,
    formFieldState: NativeFormFieldState,
    uncontrolledValue: MutableState<Any?>,
    next: Any,
) {
    // Picking the value that is already current returns early and fires no callback or form event.
    if (mergedValue == next) {
        return
    }
    // In controlled mode the shown value comes from mergedValue, so only the callback reports the
    // new value.
    if (!controlled) {
        setNativeRadioGroupUncontrolledValue(uncontrolledValue, next)
    }
    // The callback runs first, then change, then input.
    onUpdateValue?.invoke(next)
    formFieldState.triggerChange()
    formFieldState.triggerInput()
}

// Counts focused items so that focus and blur fire only when focus enters or leaves the whole group.
private fun nativeRadioGroupFocusChanged(
    formFieldState: NativeFormFieldState,
    focusedItemCount: MutableIntState,
    hasFocus: Boolean,
) {
    if (hasFocus) {
        // Only the first item to gain focus fires focus: the count goes from 0 to 1.
        if (nativeRadioGroupFocusedItemCount(focusedItemCount) == 0) {
            formFieldState.triggerFocus()
        }
        setNativeRadioGroupFocusedItemCount(focusedItemCount, nativeRadioGroupFocusedItemCount(focusedItemCount) + 1)
    } else {
        // The count is clamped at zero, so a blur without a matching focus leaves it at 0 and
        // still fires blur.
        setNativeRadioGroupFocusedItemCount(
            focusedItemCount,
            (nativeRadioGroupFocusedItemCount(focusedItemCount) - 1).coerceAtLeast(0),
        )
        if (nativeRadioGroupFocusedItemCount(focusedItemCount) == 0) {
            formFieldState.triggerBlur()
        }
    }
}

@Composable
private fun NativeRadioGroupContent(
    modifier: Modifier,
    content: @Composable () -> Unit,
) {
    // selectableGroup marks the box as one group of selectable items for accessibility.
    Box(modifier = modifier.selectableGroup()) {
        content()
    }
}

private fun nativeRadioHovered(hovered: State<Boolean>): Boolean = hovered.value

private fun nativeRadioPressed(pressed: State<Boolean>): Boolean = pressed.value

private fun nativeRadioFocused(focused: MutableState<Boolean>): Boolean = focused.value

private fun setNativeRadioFocused(focused: MutableState<Boolean>, value: Boolean) {
    focused.value = value
}

private fun nativeRadioUncontrolledChecked(uncontrolledChecked: MutableState<Boolean>): Boolean =
    uncontrolledChecked.value

private fun setNativeRadioUncontrolledChecked(uncontrolledChecked: MutableState<Boolean>, value: Boolean) {
    uncontrolledChecked.value = value
}

private fun DisposableEffectScope.nativeRadioControllerEffect(
    controller: NativeRadioController?,
    focusable: Boolean,
    interactive: Boolean,
    focusRequester: FocusRequester,
    focusManager: FocusManager,
): DisposableEffectResult {
    // The focus action does nothing unless the radio is both focusable and interactive.
    controller?.focusAction = {
        if (focusable && interactive) {
            focusRequester.requestFocus()
        }
    }
    controller?.blurAction = {
        focusManager.clearFocus(true)
    }
    // Clearing both actions on dispose keeps the controller from calling into a composition that
    // is gone.
    return onDispose {
        controller?.focusAction = null
        controller?.blurAction = null
    }
}

private fun nativeRadioSelect(
    interactive: Boolean,
    checkedState: Boolean,
    group: NativeRadioGroupState?,
    value: Any,
    checked: Boolean?,
    onUpdateChecked: ((Boolean) -> Unit)?,
    onCheckedChange: ((Boolean) -> Unit)?,
    formFieldState: NativeFormFieldState,
    uncontrolledChecked: MutableState<Boolean>,
) {
    // Only an unchecked, interactive radio can be selected, so clicking a checked radio never
    // unchecks it.
    if (interactive && !checkedState) {
        if (group != null) {
            group.update(value)
        } else if (checked == null) {
            setNativeRadioUncontrolledChecked(uncontrolledChecked, true)
        }
        // Both callbacks receive true whether or not a group exists.
        onUpdateChecked?.invoke(true)
        onCheckedChange?.invoke(true)
        // Inside a group the group itself reports input and change.
        if (group == null) {
            formFieldState.triggerInput()
            formFieldState.triggerChange()
        }
    }
}

private fun nativeRadioDotBackground(dotBackground: State<Color>): Color = dotBackground.value

private fun nativeRadioDotBorder(dotBorder: State<Color>): Color = dotBorder.value

private fun nativeRadioLabelColor(labelColor: State<Color>): Color = labelColor.value
