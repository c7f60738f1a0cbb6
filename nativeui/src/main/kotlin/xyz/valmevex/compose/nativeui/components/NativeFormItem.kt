/*
 * A composable form item that resolves its settings from its own arguments, then from the
 * enclosing form context, then from fixed defaults, and renders a label, the caller's content and
 * a feedback line. The label sits either beside the content in a row or above it in a column. The
 * item registers a NativeRegisteredFormItem with the form, so the form can validate, restore or
 * remeasure it, and it installs the same actions on an optional NativeFormItemController.
 * Validation writes to local status and feedback state, which explicit validationStatus or
 * feedback arguments override. Every validation and clear call shares one remembered commit gate,
 * which is invalidated when the item leaves the composition.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus


/**
 * Most nullable style and behavior parameters mean "inherit from the form, else use a default"; a
 * non-null value overrides the form.
 */
@Composable
fun NativeFormItem(
    modifier: Modifier = Modifier,
    label: String? = null,
    path: String? = null,
    value: Any? = null,
    rule: List<NativeFormRule> = emptyList(),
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
    // The context is null outside a form; every lookup on it is null-safe, so a standalone item
    // uses defaults and registers nowhere.
    val context = LocalNativeFormContext.current
    val scope = rememberCoroutineScope()

    // Precedence example: size null with a Large form gives Large; size null with no form gives
    // Medium.
    val resolvedSize = size
        ?: context?.size
        ?: NativeSize.Medium
    // Disabled is OR-ed, not overridden, so disabled = false inside a disabled form still yields a
    // disabled item.
    val resolvedDisabled = (disabled ?: false) || (context?.disabled ?: false)
    val resolvedShowFeedback = showFeedback ?: context?.showFeedback ?: true
    val resolvedShowLabel = showLabel ?: context?.showLabel ?: true
    // This may stay null; null means the mark is derived later from the required flag and the
    // rules.
    val resolvedShowRequireMark = showRequireMark ?: context?.showRequireMark
    val resolvedRequireMarkPlacement =
        requireMarkPlacement ?: context?.requireMarkPlacement ?: NativeFormRequireMarkPlacement.Right
    val resolvedLabelPlacement =
        labelPlacement ?: context?.labelPlacement ?: NativeFormLabelPlacement.Top
    // The default alignment follows placement: a Left label is right-aligned toward the content,
    // and a Top label is left-aligned.
    val resolvedLabelAlign =
        labelAlign ?: context?.labelAlign ?: when (resolvedLabelPlacement) {
            NativeFormLabelPlacement.Left -> NativeFormLabelAlign.Right
            NativeFormLabelPlacement.Top -> NativeFormLabelAlign.Left
        }
    val resolvedLabelWidth = labelWidth ?: context?.labelWidth
    val resolvedLabel = label
    val resolvedPath = path
    val messages = context?.validateMessages ?: NativeFormValidateMessages()
    // A non-null value wins; a null value with a path reads the form model at that path; with
    // neither, the value is null.
    val resolvedValue = value ?: if (resolvedPath != null) resolvePathValue(context?.model, resolvedPath) else value

    // rulePath, when set, takes precedence over path for finding form-level rules; the lookup
    // reruns only when the form rules, path or rulePath change.
    val resolvedFormRules = remember(context?.rules, path, rulePath) {
        resolveRulesForPath(context?.rules, rulePath ?: path)
    }
    // The item's own rules come first in the combined list, followed by the rules taken from the
    // form.
    val resolvedRules = remember(rule, resolvedFormRules) {
        buildList {
            addAll(rule)
            addAll(resolvedFormRules)
        }
    }
    // A bare identity object that keys this item's label width reports to the form.
    val itemRegistrationToken = remember { Any() }
    val itemRegistration = remember { NativeRegisteredFormItem() }
    val commitGate = remember { NativeFormValidationCommitGate() }
    // This status and feedback are written by validation and clearing, and read at render time
    // unless the caller supplies its own values.
    val localValidationStatus = remember { mutableStateOf<NativeFormValidationStatus?>(null) }
    val localValidationFeedback = remember { mutableStateOf<String?>(null) }
    val measuredLabelWidth = remember { mutableIntStateOf(0) }
    // Together with isInitialized, this lets the path effect below skip its first run and detect
    // real path changes.
    val previousPath = remember { mutableStateOf<String?>(resolvedPath) }
    val isInitialized = remember { mutableStateOf(false) }

    // The actions read these holders instead of captured locals, so an action created earlier
    // still sees the current value, rules, path, label, messages and first flag.
    val latestResolvedValue = rememberUpdatedState(resolvedValue)
    val latestRules = rememberUpdatedState(resolvedRules)
    val latestPath = rememberUpdatedState(resolvedPath)
    val latestLabel = rememberUpdatedState(resolvedLabel)
    val latestMessages = rememberUpdatedState(messages)
    val latestFirst = rememberUpdatedState(first)

    // Registers this item with the surrounding form while it is in the composition.
    DisposableEffect(context, itemRegistration) {
        // Keyed on the form context, which is rebuilt whenever the form's settings or model change,
        // and a remembered registration.
        context?.registerItem(itemRegistration)
        onDispose {
            context?.unregisterItem(itemRegistration)
        }
    }
    // The commit gate is invalidated only when the item leaves the composition, so a model change
    // does not drop a validation in flight.
    DisposableEffect(commitGate) {
        onDispose { commitGate.invalidate() }
    }

    // The path and all actions are reassigned on every recomposition, so the form always calls
    // closures built from the latest composition.
    itemRegistration.path = resolvedPath

    // Form-wide validation goes through this action without a trigger; the triggered variant below
    // forwards the trigger name.
    itemRegistration.validateAction = { shouldRuleBeApplied ->
        validateNow(
            latestEffectiveRules = latestRules,
            validationCommitGate = commitGate,
            latestResolvedValue = latestResolvedValue,
            latestItemPath = latestPath,
            latestLabelText = latestLabel,
            latestValidateMessages = latestMessages,
            latestFirst = latestFirst,
            runtimeStatusState = localValidationStatus,
            runtimeFeedbackState = localValidationFeedback,
            shouldRuleBeApplied = shouldRuleBeApplied,
        )
    }
    itemRegistration.validateTriggeredAction = { trigger, shouldRuleBeApplied ->
        validateNow(
            latestEffectiveRules = latestRules,
            validationCommitGate = commitGate,
            latestResolvedValue = latestResolvedValue,
            latestItemPath = latestPath,
            latestLabelText = latestLabel,
            latestValidateMessages = latestMessages,
            latestFirst = latestFirst,
            runtimeStatusState = localValidationStatus,
            runtimeFeedbackState = localValidationFeedback,
            trigger = trigger,
            shouldRuleBeApplied = shouldRuleBeApplied,
        )
    }
    // Restoring from the form clears local status and feedback through the same path as the
    // state's clearValidation and a path change.
    itemRegistration.restoreAction = {
        clearValidation(
            registeredItem = itemRegistration,
            validationCommitGate = commitGate,
            runtimeStatusState = localValidationStatus,
            runtimeFeedbackState = localValidationFeedback,
        )
    }
    // The form can ask for a re-report of the label width; unlike the onSizeChanged callback, this
    // call passes no new width.
    itemRegistration.invalidateLabelWidthAction = {
        reportMeasuredLabelWidth(
            itemLabelWidth = resolvedLabelWidth,
            formContext = context,
            labelMeasureKey = itemRegistrationToken,
            measuredLabelWidthPxState = measuredLabelWidth,
        )
    }

    // These lambdas are remembered per controller and registration, so the controller sees a
    // stable identity across recompositions while each call still reaches the registration's
    // current action; a null rule filter becomes accept-all.
    val installedItemValidateAction: suspend (String?, ((NativeFormRule) -> Boolean)?) -> NativeFormValidationResult =
        remember(controller, itemRegistration) {
            { trigger, shouldRuleBeApplied ->
                itemRegistration.validateTriggeredAction(
                    trigger,
                    shouldRuleBeApplied ?: { true },
                )
            }
        }
    val installedItemRestoreValidationAction: () -> Unit = remember(controller, itemRegistration) {
        {
            itemRegistration.restoreAction()
        }
    }
    val installedItemInvalidateLabelWidthAction: () -> Unit = remember(controller, itemRegistration) {
        {
            itemRegistration.invalidateLabelWidthAction()
        }
    }

    // The installation repeats on every composition, so the controller keeps pointing at this
    // item's wrappers.
    if (controller != null) {
        controller.validateAction = installedItemValidateAction
        controller.restoreValidationAction = installedItemRestoreValidationAction
        controller.invalidateLabelWidthAction = installedItemInvalidateLabelWidthAction
    }

    // The helper's return value serves as this effect's dispose result; it receives the controller
    // and the three installed wrappers, and takes effect when the controller changes or the item
    // leaves.
    DisposableEffect(controller) {
        releaseNativeFormItemControllerActions(
            controller,
            installedItemValidateAction,
            installedItemRestoreValidationAction,
            installedItemInvalidateLabelWidthAction,
        )
    }

    // The first run only records the path. Later runs clear validation if the path really changed.
    // For example, "a" to "b" clears, but toggling only ignorePathChange reruns the effect with an
    // equal path and clears nothing.
    LaunchedEffect(resolvedPath, ignorePathChange) {
        if (!isInitialized.value) {
            isInitialized.value = true
            previousPath.value = resolvedPath
            return@LaunchedEffect
        }

        if (!ignorePathChange && previousPath.value != resolvedPath) {
            clearValidation(
                registeredItem = itemRegistration,
                validationCommitGate = commitGate,
                runtimeStatusState = localValidationStatus,
                runtimeFeedbackState = localValidationFeedback,
            )
        }
        previousPath.value = resolvedPath
    }

    // The caller's explicit status and feedback take priority over the results stored by
    // validation.
    val currentValidationStatus = validationStatus ?: localValidationStatus.value
    val currentFeedback = feedback ?: localValidationFeedback.value
    val currentStatus = when (currentValidationStatus) {
        null -> NativeStatus.Default
        NativeFormValidationStatus.Error -> NativeStatus.Error
        NativeFormValidationStatus.Warning -> NativeStatus.Warning
        NativeFormValidationStatus.Success -> NativeStatus.Success
    }
    // An explicit setting decides the mark; otherwise it shows when required is true or any
    // combined rule is required. For example, null setting, required = false and one rule with
    // required = true shows the mark.
    val showRequireMark = resolvedShowRequireMark ?: (required || resolvedRules.any { it.required })
    // Metrics depend only on size, so they are rebuilt only when the resolved size changes.
    val metrics = remember(resolvedSize) { nativeFormItemMetrics(resolvedSize) }
    val labelTextSize = if (resolvedLabelPlacement == NativeFormLabelPlacement.Left) {
        metrics.labelFontSizeLeft
    } else {
        metrics.labelFontSizeTop
    }
    // A Fixed width is used as given; Auto takes the form's resolved auto width, or 0.dp when
    // there is none or no form; null gives 0.dp.
    val resolvedLabelWidthDp = when (resolvedLabelWidth) {
        is NativeFormLabelWidth.Fixed -> resolvedLabelWidth.width
        NativeFormLabelWidth.Auto -> context?.resolvedAutoLabelWidth ?: 0.dp
        null -> 0.dp
    }

    // The state is rebuilt on every recomposition. Its requestValidation gets the remembered
    // coroutine scope along with the same latest-state holders and commit gate as the registered
    // actions.
    val itemState = NativeFormItemState(
        path = resolvedPath,
        inputStatus = currentStatus,
        validationStatus = currentValidationStatus,
        feedback = currentFeedback,
        disabled = resolvedDisabled,
        requestValidation = { trigger ->
            requestValidation(
                latestEffectiveRules = latestRules,
                registeredItem = itemRegistration,
                validationCommitGate = commitGate,
                scope = scope,
                latestResolvedValue = latestResolvedValue,
                latestItemPath = latestPath,
                latestLabelText = latestLabel,
                latestValidateMessages = latestMessages,
                latestFirst = latestFirst,
                runtimeStatusState = localValidationStatus,
                runtimeFeedbackState = localValidationFeedback,
                trigger = trigger,
            )
        },
        clearValidation = {
            clearValidation(
                registeredItem = itemRegistration,
                validationCommitGate = commitGate,
                runtimeStatusState = localValidationStatus,
                runtimeFeedbackState = localValidationFeedback,
            )
        },
        size = resolvedSize,
    )

    // Inline forms let items size to their content (minimum width 0) instead of filling the row.
    val isInline = context?.inline ?: false

    val finalModifier = if (isInline) {
        modifier.widthIn(min = 0.dp)
    } else {
        modifier.fillMaxWidth()
    }

    Column(
        modifier = finalModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // In the left layout, the label and a weighted content column share one row, so the
        // content takes whatever width the label leaves.
        if (resolvedLabelPlacement == NativeFormLabelPlacement.Left) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The label renders only when labels are shown and there is custom label content
                // or non-blank text; unlike the top layout, no placeholder is drawn.
                if (resolvedShowLabel && (labelContent != null || !resolvedLabel.isNullOrBlank())) {
                    // Size changes feed the measured width and report it to the form under this
                    // item's token, which is how the form can derive an Auto label width.
                    FormItemLabel(
                        text = resolvedLabel,
                        labelContent = labelContent,
                        fontSize = labelTextSize,
                        align = resolvedLabelAlign,
                        width = resolvedLabelWidthDp,
                        minHeight = metrics.blankHeight,
                        paddingStart = 0.dp,
                        paddingEnd = 12.dp,
                        paddingBottom = 0.dp,
                        required = showRequireMark,
                        requireMarkPlacement = resolvedRequireMarkPlacement,
                        fillWidth = false,
                        modifier = labelModifier.onSizeChanged { size ->
                            onNativeFormItemLabelSizeChanged(measuredLabelWidth, { width ->
                                reportMeasuredLabelWidth(resolvedLabelWidth, context, itemRegistrationToken, measuredLabelWidth, width)
                            }, size)
                        },
                    )
                }
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The content box is at least blankHeight tall, with content centered
                    // vertically at the start.
                    Box(
                        modifier = contentModifier
                            .then(if (isInline) Modifier else Modifier.fillMaxWidth())
                            .heightIn(min = metrics.blankHeight),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        // The content receives the state both as an argument and through
                        // LocalNativeFormItemState for nested components.
                        CompositionLocalProvider(LocalNativeFormItemState provides itemState) {
                            content(itemState)
                        }
                    }
                    // Feedback sits under the content inside the weighted column, so it lines up
                    // with the content rather than the label.
                    if (resolvedShowFeedback) {
                        FormItemFeedback(
                            feedback = currentFeedback,
                            status = currentValidationStatus,
                            metrics = metrics,
                            textAlign = feedbackTextAlign,
                            modifier = feedbackModifier,
                            fillWidth = !isInline,
                            renderFeedback = renderFeedback,
                        )
                    }
                }
            }
        } else {
            // In the top layout, the label stacks above the content; width 0.dp ignores the label
            // width settings here.
            if (resolvedShowLabel) {
                if (labelContent != null || !resolvedLabel.isNullOrBlank()) {
                    // The label still reports its size here, so Auto widths account for top-placed
                    // labels as well.
                    FormItemLabel(
                        text = resolvedLabel,
                        labelContent = labelContent,
                        fontSize = labelTextSize,
                        align = resolvedLabelAlign,
                        width = 0.dp,
                        minHeight = metrics.labelHeight,
                        paddingStart = 2.dp,
                        paddingEnd = 0.dp,
                        paddingBottom = 6.dp,
                        required = showRequireMark,
                        requireMarkPlacement = resolvedRequireMarkPlacement,
                        fillWidth = !isInline,
                        modifier = labelModifier
                            .then(if (isInline) Modifier else Modifier.fillMaxWidth())
                            .onSizeChanged { size ->
                                onNativeFormItemLabelSizeChanged(measuredLabelWidth, { width ->
                                reportMeasuredLabelWidth(resolvedLabelWidth, context, itemRegistrationToken, measuredLabelWidth, width)
                            }, size)
                            },
                    )
                } else {
                    // Keeps the label row height when there is no label to show.
                    Box(Modifier.heightIn(min = metrics.labelHeight))
                }
            }
            // The content box matches the left layout: filled width unless inline, and a minimum
            // height of blankHeight.
            Box(
                modifier = contentModifier
                    .then(if (isInline) Modifier else Modifier.fillMaxWidth())
                    .heightIn(min = metrics.blankHeight),
                contentAlignment = Alignment.CenterStart,
            ) {
                CompositionLocalProvider(LocalNativeFormItemState provides itemState) {
                    content(itemState)
                }
            }
            // Feedback spans the full item width here, because no label column sits beside it.
            if (resolvedShowFeedback) {
                FormItemFeedback(
                    feedback = currentFeedback,
                    status = currentValidationStatus,
                    metrics = metrics,
                    textAlign = feedbackTextAlign,
                    modifier = feedbackModifier,
                    fillWidth = !isInline,
                    renderFeedback = renderFeedback,
                )
            }
        }
    }
}
