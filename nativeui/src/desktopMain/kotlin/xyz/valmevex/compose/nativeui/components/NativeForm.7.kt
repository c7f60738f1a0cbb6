/*
 * Helpers for a desktop Compose form item. Validation is requested by launching a coroutine that
 * waits one frame and then validates from State holders, so it sees the values written by the
 * latest recomposition. Disposable-effect helpers register the item with an optional form context
 * and detach an optional controller when the effect ends. The label-measure helpers store a
 * measured width locally and then report it through nativeFormItemReportMeasuredLabelWidth. A
 * grid-cell wrapper forwards its arguments to NativeFormItem.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.core.NativeSize

private fun nativeFormItemRequestValidation(
    scope: CoroutineScope,
    latestEffectiveRules: State<List<NativeFormRule>>,
    latestResolvedValue: State<Any?>,
    latestItemPath: State<String>,
    latestLabelText: State<String>,
    latestValidateMessages: State<NativeFormValidateMessages>,
    latestFirst: State<Boolean>,
    runtimeStatus: MutableState<NativeFormValidationStatus>,
    runtimeFeedback: MutableState<String>,
    trigger: String? = null
) {
    // Launching on the caller's scope means this function returns at once; the frame wait and
    // validation run later and stop if that scope is cancelled.
    scope.launch {
        // Wait for the next frame before validating.
        withFrameNanos { }
        // The State arguments are read only now, after the frame, so rules, value, path, label and
        // messages reflect the latest recomposition rather than the moment the request was made.
        nativeFormItemValidateNow(
            latestEffectiveRules,
            latestResolvedValue,
            latestItemPath,
            latestLabelText,
            latestValidateMessages,
            latestFirst,
            runtimeStatus,
            runtimeFeedback,
            trigger
        )
    }
}

/**
 * Registers the item when the effect starts and unregisters the same object on dispose; a null
 * context or null callback skips that step.
 */
private fun DisposableEffectScope.nativeFormItemDisposeRegistration(formContext: NativeFormContext?, registeredItem: NativeRegisteredFormItem): DisposableEffectResult {
    formContext?.registerItem?.invoke(registeredItem)
    return onDispose {
        formContext?.unregisterItem?.invoke(registeredItem)
    }
}

/**
 * Nothing happens when the effect starts; detach runs only on dispose, and a null controller makes
 * it a no-op.
 */
private fun DisposableEffectScope.nativeFormItemDisposeController(controller: NativeFormItemController?): DisposableEffectResult = onDispose {
    controller?.detach()
}

/**
 * The argument is ignored, so the feedback enters from -3 whatever size is passed in.
 */
private fun formItemFeedbackEnterOffset(it: Int): Int = -3

/**
 * Exit mirrors enter with the same fixed -3, so feedback leaves the way it came.
 */
private fun formItemFeedbackExitOffset(it: Int): Int = -3

private fun nativeFormItemLabelMeasuredA(
    measuredLabelWidthPx: MutableIntState,
    itemLabelWidth: NativeFormLabelWidth,
    formContext: NativeFormContext?,
    labelMeasureKey: Any?,
    sizePx: IntSize
) {
    // The width is written to local state before it is reported, so both hold the same number; a
    // label measured 72 wide sets 72 in each.
    measuredLabelWidthPx.intValue = sizePx.width
    nativeFormItemReportMeasuredLabelWidth(itemLabelWidth, formContext, labelMeasureKey, measuredLabelWidthPx, sizePx.width)
}

@Composable
private fun nativeFormItemSlotContentA(
    content: @Composable (NativeFormItemState) -> Unit,
    state: NativeFormItemState
) {
    content(state)
}

private fun nativeFormItemLabelMeasuredB(
    measuredLabelWidthPx: MutableIntState,
    itemLabelWidth: NativeFormLabelWidth,
    formContext: NativeFormContext?,
    labelMeasureKey: Any?,
    sizePx: IntSize
) {
    // Same steps as the A variant: store the measured width, then report it with the label width
    // setting and key.
    measuredLabelWidthPx.intValue = sizePx.width
    nativeFormItemReportMeasuredLabelWidth(itemLabelWidth, formContext, labelMeasureKey, measuredLabelWidthPx, sizePx.width)
}

@Composable
private fun nativeFormItemSlotContentB(
    content: @Composable (NativeFormItemState) -> Unit,
    state: NativeFormItemState
) {
    // Passes the item state straight to the caller's slot, adding no layout or wrapping around it.
    content(state)
}

@Composable
private fun NativeGridItemScope.nativeFormItemGridItemContent(
    label: String,
    path: String,
    value: Any?,
    rule: List<NativeFormRule>,
    rulePath: String,
    required: Boolean,
    feedback: String,
    first: Boolean,
    ignorePathChange: Boolean,
    labelWidth: NativeFormLabelWidth,
    labelPlacement: NativeFormLabelPlacement,
    labelAlign: NativeFormLabelAlign,
    size: NativeSize,
    disabled: Boolean?,
    showFeedback: Boolean?,
    showLabel: Boolean?,
    showRequireMark: Boolean?,
    requireMarkPlacement: NativeFormRequireMarkPlacement,
    validationStatus: NativeFormValidationStatus,
    labelLines: Int,
    labelContent: (@Composable () -> Unit)?,
    renderFeedback: (@Composable (Any?, Any?) -> Unit)?,
    labelModifier: Modifier,
    contentModifier: Modifier,
    feedbackModifier: Modifier,
    controller: NativeFormItemController?,
    content: @Composable (NativeFormItemState) -> Unit
) {
    // Every argument is passed by name and unchanged, so a grid cell behaves exactly like a
    // standalone NativeFormItem with the same settings.
    NativeFormItem(
        label = label,
        path = path,
        value = value,
        rule = rule,
        rulePath = rulePath,
        required = required,
        feedback = feedback,
        first = first,
        ignorePathChange = ignorePathChange,
        labelWidth = labelWidth,
        labelPlacement = labelPlacement,
        labelAlign = labelAlign,
        size = size,
        disabled = disabled,
        showFeedback = showFeedback,
        showLabel = showLabel,
        showRequireMark = showRequireMark,
        requireMarkPlacement = requireMarkPlacement,
        validationStatus = validationStatus,
        labelLines = labelLines,
        labelContent = labelContent,
        renderFeedback = renderFeedback,
        labelModifier = labelModifier,
        contentModifier = contentModifier,
        feedbackModifier = feedbackModifier,
        controller = controller,
        content = content
    )
}
