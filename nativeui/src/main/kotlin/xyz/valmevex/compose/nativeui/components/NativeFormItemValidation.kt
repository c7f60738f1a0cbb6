/*
 * Runs a form item's validation rules and publishes the outcome to two runtime states: a status of
 * Error, Warning or null, and a feedback message. requestValidation takes a serial from the commit
 * gate right away. It then launches a job that waits one frame and calls validateNow with that
 * serial. validateNow writes the states only if the gate still reports its serial as current. The
 * item's automaticValidationJob holds the pending job, and clearValidation cancels it, calls the
 * gate's invalidate and nulls both outputs.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun clearValidation(
    registeredItem: NativeRegisteredFormItem,
    validationCommitGate: NativeFormValidationCommitGate,
    runtimeStatusState: MutableState<NativeFormValidationStatus?>,
    runtimeFeedbackState: MutableState<String?>,
) {
    // The reference is set to null after cancelling, so the cancelled job's completion handler in
    // requestValidation fails its identity check and changes nothing.
    registeredItem.automaticValidationJob?.cancel()
    registeredItem.automaticValidationJob = null
    validationCommitGate.invalidate()
    runtimeStatusState.value = null
    runtimeFeedbackState.value = null
}

internal fun reportMeasuredLabelWidth(
    itemLabelWidth: NativeFormLabelWidth?,
    formContext: NativeFormContext?,
    labelMeasureKey: Any,
    measuredLabelWidthPxState: MutableIntState,
    widthPx: Int = measuredLabelWidthPxState.intValue,
) {
    // The width is reported only in Auto mode and only when it is positive, so a width of 0 (not
    // yet measured) or any other mode returns early.
    val resolvedWidthPx = widthPx.takeIf { itemLabelWidth == NativeFormLabelWidth.Auto && it > 0 } ?: return
    formContext?.reportLabelWidth?.invoke(labelMeasureKey, resolvedWidthPx)
}

internal suspend fun validateNow(
    latestEffectiveRules: State<List<NativeFormRule>>,
    validationCommitGate: NativeFormValidationCommitGate,
    latestResolvedValue: State<Any?>,
    latestItemPath: State<String?>,
    latestLabelText: State<String?>,
    latestValidateMessages: State<NativeFormValidateMessages>,
    latestFirst: State<Boolean>,
    runtimeStatusState: MutableState<NativeFormValidationStatus?>,
    runtimeFeedbackState: MutableState<String?>,
    trigger: String? = null,
    shouldRuleBeApplied: ((NativeFormRule) -> Boolean)? = null,
    commitSerial: Long? = null,
): NativeFormValidationResult {
    // When no rules apply, an empty result is returned without starting a serial, so the current
    // status and feedback stay as they are.
    val activeRules = filterActiveNativeFormRules(latestEffectiveRules.value, trigger, shouldRuleBeApplied)
    if (activeRules.isEmpty()) return NativeFormValidationResult()
    // requestValidation passes in the serial it already took; a direct call with no serial begins
    // a new one, which supersedes any pending request.
    val activeCommitSerial = commitSerial ?: validationCommitGate.begin()
    val result = validateActiveNativeFormRules(
        value = latestResolvedValue.value,
        path = latestItemPath.value,
        label = latestLabelText.value,
        activeRules = activeRules,
        validateMessages = latestValidateMessages.value,
        first = latestFirst.value,
    )
    // Only the most recent validation may update the shown status and feedback.
    if (!validationCommitGate.isCurrent(activeCommitSerial)) return result
    // Errors take precedence over warnings: one error plus two warnings gives Error.
    runtimeStatusState.value = when {
        result.errors.isNotEmpty() -> NativeFormValidationStatus.Error
        result.warnings.isNotEmpty() -> NativeFormValidationStatus.Warning
        else -> null
    }
    // The feedback is the first error's message, else the first warning's, else null.
    runtimeFeedbackState.value = result.errors.firstOrNull()?.message ?: result.warnings.firstOrNull()?.message
    return result
}

internal fun requestValidation(
    latestEffectiveRules: State<List<NativeFormRule>>,
    registeredItem: NativeRegisteredFormItem,
    validationCommitGate: NativeFormValidationCommitGate,
    scope: CoroutineScope,
    latestResolvedValue: State<Any?>,
    latestItemPath: State<String?>,
    latestLabelText: State<String?>,
    latestValidateMessages: State<NativeFormValidateMessages>,
    latestFirst: State<Boolean>,
    runtimeStatusState: MutableState<NativeFormValidationStatus?>,
    runtimeFeedbackState: MutableState<String?>,
    trigger: String? = null,
) {
    // This check runs before the cancel, so a trigger that matches no rule leaves any pending job
    // running.
    val hasActiveRules = filterActiveNativeFormRules(latestEffectiveRules.value, trigger, null).isNotEmpty()
    if (!hasActiveRules) return
    registeredItem.automaticValidationJob?.cancel()
    // The serial is taken when the request is made, not when it runs, so a later request makes
    // this job's result non-current even if this job finishes last.
    val commitSerial = validationCommitGate.begin()
    val validationJob = scope.launch {
        // Wait for the next frame before validating.
        withFrameNanos { }
        validateNow(
            latestEffectiveRules,
            validationCommitGate,
            latestResolvedValue,
            latestItemPath,
            latestLabelText,
            latestValidateMessages,
            latestFirst,
            runtimeStatusState,
            runtimeFeedbackState,
            trigger = trigger,
            commitSerial = commitSerial,
        )
    }
    registeredItem.automaticValidationJob = validationJob
    // The identity check stops a replaced job that finishes late from clearing the newer job's
    // reference.
    validationJob.invokeOnCompletion {
        if (registeredItem.automaticValidationJob === validationJob) {
            registeredItem.automaticValidationJob = null
        }
    }
}
