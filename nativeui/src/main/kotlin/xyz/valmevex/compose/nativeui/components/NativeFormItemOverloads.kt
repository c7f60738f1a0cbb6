/*
 * Holds a convenience overload of NativeFormItem and the size-to-metrics table for form items. The
 * overload only repackages its arguments and hands all rendering to the list-of-rules overload,
 * while nativeFormItemMetrics maps each NativeSize to a fixed set of six dimensions.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.core.NativeSize

/** Single-rule form item; forwards to the overload that takes a list of rules. */
@Composable
fun NativeFormItem(
    modifier: Modifier = Modifier,
    label: String? = null,
    path: String? = null,
    value: Any? = null,
    rule: NativeFormRule,
    rulePath: String? = null,
    required: Boolean = false,
    feedback: String? = null,
    first: Boolean = false,
    ignorePathChange: Boolean = false,
    labelWidth: NativeFormLabelWidth? = null,
    labelPlacement: NativeFormLabelPlacement? = null,
    labelAlign: NativeFormLabelAlign? = null,
    size: NativeSize? = null,
    disabled: Boolean? = null,
    showFeedback: Boolean? = null,
    showLabel: Boolean? = null,
    showRequireMark: Boolean? = null,
    requireMarkPlacement: NativeFormRequireMarkPlacement? = null,
    validationStatus: NativeFormValidationStatus? = null,
    feedbackTextAlign: TextAlign = TextAlign.Start,
    labelContent: (@Composable () -> Unit)? = null,
    renderFeedback: (@Composable (String?, NativeFormValidationStatus?) -> Unit)? = null,
    labelModifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    feedbackModifier: Modifier = Modifier,
    controller: NativeFormItemController? = null,
    content: @Composable (NativeFormItemState) -> Unit,
) {
    // Arguments go by position, so their order must match the list overload's parameters exactly;
    // several neighbours share a type (three Modifiers, several String? and Boolean values), so a
    // reorder there would still compile but shift values silently. The single rule becomes a
    // one-element list.
    NativeFormItem(
        modifier,
        label,
        path,
        value,
        listOf(rule),
        rulePath,
        required,
        feedback,
        first,
        ignorePathChange,
        labelWidth,
        labelPlacement,
        labelAlign,
        size,
        disabled,
        showFeedback,
        showLabel,
        showRequireMark,
        requireMarkPlacement,
        validationStatus,
        feedbackTextAlign,
        labelContent,
        renderFeedback,
        labelModifier,
        contentModifier,
        feedbackModifier,
        controller,
        content,
    )
}

/**
 * Returns fixed constants, so the same size always yields equal metrics and nothing is computed
 * per call.
 */
internal fun nativeFormItemMetrics(size: NativeSize): NativeFormItemMetrics {
    // With no else branch, this when must cover every NativeSize, so a new size fails to compile
    // until it gets a branch here.
    return when (size) {
        NativeSize.Large -> NativeFormItemMetrics(
            40.dp,
            28.dp,
            14.sp,
            15.sp,
            26.dp,
            14.sp,
        )
        NativeSize.Medium -> NativeFormItemMetrics(
            34.dp,
            26.dp,
            14.sp,
            14.sp,
            24.dp,
            14.sp,
        )
        // Small and Tiny differ only in the first value, 28.dp against 24.dp; the other five
        // match.
        NativeSize.Small -> NativeFormItemMetrics(
            28.dp,
            24.dp,
            13.sp,
            14.sp,
            24.dp,
            13.sp,
        )
        // The first value shrinks by size: 40, 34, 28, then 24.dp for Tiny.
        NativeSize.Tiny -> NativeFormItemMetrics(
            24.dp,
            24.dp,
            13.sp,
            14.sp,
            24.dp,
            13.sp,
        )
    }
}
