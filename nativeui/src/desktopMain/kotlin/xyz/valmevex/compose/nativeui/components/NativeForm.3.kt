/*
 * Renders one form field as a label, the caller's content and a feedback line, either stacked or
 * with the label beside the content. Each display setting comes from the item's own argument
 * first, then from the enclosing form context read through a composition local, then from a fixed
 * default. The item registers a handle with that form so the form can run its validation, clear
 * it, or ask for the label width again. An optional controller gets the same actions. Validation
 * outcomes live in local state, and explicit validationStatus and feedback arguments override
 * them.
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus

// region Form Item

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
    renderFeedback: (@Composable (message: String, status: NativeFormValidationStatus) -> Unit)? = null,
    labelModifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    feedbackModifier: Modifier = Modifier,
    controller: NativeFormItemController? = null,
    content: @Composable NativeFormItemState.() -> Unit
) {
    // Null when nothing above provides a form context, so every setting below falls back to its
    // own default.
    val formContext = LocalNativeFormContext.current
    val scope = rememberCoroutineScope()
    val itemSize = size ?: formContext?.size ?: NativeSize.Medium
    // The two flags are OR-ed, so an item passing false cannot re-enable itself inside a disabled
    // form.
    val itemDisabled = disabled == true || formContext?.disabled == true
    val itemShowFeedback = showFeedback ?: formContext?.showFeedback ?: true
    val itemShowLabel = showLabel ?: formContext?.showLabel ?: true
    // Left nullable on purpose: at the require-mark step, null means the mark is derived from
    // required and the rules.
    val itemShowRequireMark = showRequireMark ?: formContext?.showRequireMark
    val itemRequireMarkPlacement = requireMarkPlacement ?: formContext?.requireMarkPlacement ?: NativeFormRequireMarkPlacement.Right
    val itemLabelPlacement = labelPlacement ?: formContext?.labelPlacement ?: NativeFormLabelPlacement.Top
    // With no explicit align, top labels sit left and side labels sit right, next to the content
    // they name.
    val itemLabelAlign = labelAlign
        ?: formContext?.labelAlign
        ?: when (itemLabelPlacement) {
            NativeFormLabelPlacement.Top -> NativeFormLabelAlign.Left
            NativeFormLabelPlacement.Left -> NativeFormLabelAlign.Right
        }
    val itemLabelWidth = labelWidth ?: formContext?.labelWidth
    val resolvedLabel = label
    val resolvedPath = path
    val messages = formContext?.validateMessages ?: NativeFormValidateMessages()
    // An explicit value wins; otherwise the value is looked up in the form model by path, and with
    // neither it stays null.
    val resolvedValue = value ?: resolvedPath?.let { resolvePathValue(formContext?.model, it) }
    // rulePath, when given, chooses the form rules instead of path; the lookup reruns only when
    // the form rules, path or rulePath change.
    val formRules = remember(formContext?.rules, path, rulePath) {
        resolveRulesForPath(formContext?.rules, rulePath ?: path)
    }
    // The item's own rules come before the form's rules in the combined list.
    val effectiveRules = remember(rule, formRules) { rule + formRules }
    // A stable identity object, used as this item's key when it reports its auto label width to
    // the form.
    val labelMeasureKey = remember { Any() }
    // The same instance lives across recompositions, so register and unregister always pair up on
    // one object.
    val registeredItem = remember { NativeRegisteredFormItem() }
    var runtimeValidationStatus by remember { mutableStateOf<NativeFormValidationStatus?>(null) }
    var runtimeFeedback by remember { mutableStateOf<String?>(null) }
    // The last measured label width in pixels, reused when the form asks for a report without
    // giving a width.
    var measuredLabelWidthPx by remember { mutableIntStateOf(0) }
    var previousPath by remember { mutableStateOf(resolvedPath) }
    var hasResolvedInitialPath by remember { mutableStateOf(false) }

    // The validate lambdas handed to the form and controller can run later in a coroutine, so they
    // read these holders for current values rather than the ones captured when they were made.
    val latestResolvedValue = rememberUpdatedState(resolvedValue)
    val latestEffectiveRules = rememberUpdatedState(effectiveRules)
    val latestResolvedPath = rememberUpdatedState(resolvedPath)
    val latestResolvedLabel = rememberUpdatedState(resolvedLabel)
    val latestMessages = rememberUpdatedState(messages)
    val latestFirst = rememberUpdatedState(first)

    // Runs the latest rules that pass the filter against the latest value and keeps the outcome
    suspend fun validateNow(
        trigger: String? = null,
        shouldRuleBeApplied: (NativeFormRule) -> Boolean,
    ): NativeFormValidationResult {
        val result = validateNativeFormValue(
            rules = latestEffectiveRules.value.filter(shouldRuleBeApplied),
            value = latestResolvedValue.value,
            path = latestResolvedPath.value,
            label = latestResolvedLabel.value,
            messages = latestMessages.value,
            first = latestFirst.value,
            trigger = trigger,
        )
        // Writing state here recomposes the item, so the new status and feedback show unless
        // explicit arguments override them.
        runtimeValidationStatus = result.validationStatus
        runtimeFeedback = result.feedback
        return result
    }

    fun clearValidation() {
        // Back to null, so inputStatus falls to Default and no runtime feedback remains.
        runtimeValidationStatus = null
        runtimeFeedback = null
    }

    // Hands the measured label width to the form so it can size auto-width labels
    fun reportMeasuredLabelWidth(widthPx: Int = measuredLabelWidthPx) {
        measuredLabelWidthPx = widthPx
        // Only Auto-width items feed the form's shared width; with Fixed or no width the value is
        // only kept locally.
        if (itemLabelWidth == NativeFormLabelWidth.Auto) {
            formContext?.reportLabelWidth(labelMeasureKey, widthPx)
        }
    }

    // Keyed on the form context, so when it changes the old form is unregistered in onDispose
    // before the new one registers.
    DisposableEffect(formContext, registeredItem) {
        formContext?.register(registeredItem)
        onDispose {
            formContext?.unregister(registeredItem)
        }
    }

    // Assigned on every recomposition rather than in an effect, so the registered handle always
    // carries the current path and closures.
    registeredItem.path = resolvedPath
    // The form's call passes no trigger, so validation started by the form runs with a null
    // trigger.
    registeredItem.validateAction = { shouldRuleBeApplied ->
        validateNow(shouldRuleBeApplied = shouldRuleBeApplied)
    }
    registeredItem.restoreAction = ::clearValidation
    registeredItem.invalidateLabelWidthAction = ::reportMeasuredLabelWidth

    // The controller gets the same actions as the form, plus the caller's trigger string.
    controller?.validateAction = { trigger, shouldRuleBeApplied ->
        validateNow(trigger, shouldRuleBeApplied)
    }
    controller?.restoreValidationAction = ::clearValidation
    controller?.invalidateLabelWidthAction = ::reportMeasuredLabelWidth
    // Disposes the controller when the item leaves composition or a different controller is
    // passed.
    DisposableEffect(controller) {
        onDispose {
            controller?.dispose()
        }
    }

    // The first run only records the path. Later runs clear validation when the path really
    // changed and ignorePathChange is false. For example, "a" to "b" clears, while toggling
    // ignorePathChange with the path unchanged does not, because previousPath still equals it.
    LaunchedEffect(resolvedPath, ignorePathChange) {
        if (!hasResolvedInitialPath) {
            hasResolvedInitialPath = true
            previousPath = resolvedPath
            return@LaunchedEffect
        }
        if (!ignorePathChange && previousPath != resolvedPath) {
            clearValidation()
        }
        previousPath = resolvedPath
    }

    // Explicit arguments take precedence over results from the latest validation run.
    val resolvedValidationStatus = validationStatus ?: runtimeValidationStatus
    val resolvedFeedback = feedback ?: runtimeFeedback
    val inputStatus = when (resolvedValidationStatus) {
        NativeFormValidationStatus.Success -> NativeStatus.Success
        NativeFormValidationStatus.Warning -> NativeStatus.Warning
        NativeFormValidationStatus.Error -> NativeStatus.Error
        null -> NativeStatus.Default
    }
    // An explicit showRequireMark from the item or the form wins. Otherwise, with required false
    // and one rule whose required is true, the mark is still shown.
    val resolvedRequireMark = itemShowRequireMark ?: (required || effectiveRules.any { it.required })
    val metrics = remember(itemSize) { nativeFormItemMetrics(itemSize) }
    val labelFontSize = when (itemLabelPlacement) {
        NativeFormLabelPlacement.Top -> metrics.labelFontSizeTop
        NativeFormLabelPlacement.Left -> metrics.labelFontSizeLeft
    }
    // Only used in the Left layout: a Fixed width gives its own value, Auto takes the form's
    // resolved width, and no width gives 0.dp.
    val labelTextWidth = when (val width = itemLabelWidth) {
        is NativeFormLabelWidth.Fixed -> width.width
        NativeFormLabelWidth.Auto -> formContext?.let { it.resolvedAutoLabelWidth } ?: 0.dp
        null -> 0.dp
    }

    // Runs every rule with the given trigger in the item's composition scope, so pending runs are
    // cancelled when the item leaves composition.
    fun requestValidation(trigger: String) {
        scope.launch {
            validateNow(trigger) { true }
        }
    }

    // Rebuilt on each recomposition, so content always sees the current status, feedback and
    // disabled flag.
    val itemState = NativeFormItemState(
        path = resolvedPath,
        status = inputStatus,
        validationStatus = resolvedValidationStatus,
        feedback = resolvedFeedback,
        disabled = itemDisabled,
        requestValidation = ::requestValidation,
        clearValidation = ::clearValidation,
        size = itemSize,
    )

    val inline = formContext?.inline == true
    // Inline forms let items size to their content; otherwise each item takes the full row width.
    val itemModifier = if (inline) modifier.widthIn(min = 0.dp) else modifier.fillMaxWidth()

    Column(modifier = itemModifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Side layout: the label and a weighted column share one row, and the feedback sits under
        // the content, not under the label.
        if (itemLabelPlacement == NativeFormLabelPlacement.Left) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Unlike the stacked layout, no placeholder is drawn here when there is no label,
                // so the content takes the whole row.
                if (itemShowLabel && (labelContent != null || !resolvedLabel.isNullOrBlank())) {
                    FormItemLabel(
                        label = resolvedLabel,
                        labelContent = labelContent,
                        fontSize = labelFontSize,
                        align = itemLabelAlign,
                        width = labelTextWidth,
                        height = metrics.blankHeight,
                        margin = 0.dp,
                        paddingEnd = 12.dp,
                        paddingTop = 0.dp,
                        requireMark = resolvedRequireMark,
                        requireMarkPlacement = itemRequireMarkPlacement,
                        fillWidth = false,
                        modifier = labelModifier.onSizeChanged {
                            // Each resize reports the label's pixel width, which feeds the form's
                            // Auto label width.
                            reportMeasuredLabelWidth(it.width)
                        },
                    )
                }
                // weight(1f) gives the content column all the width the label leaves.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    Box(
                        modifier = contentModifier
                            .then(if (inline) Modifier else Modifier.fillMaxWidth())
                            .heightIn(min = metrics.blankHeight),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        // Nested controls can read the item state from this local without needing
                        // the receiver.
                        CompositionLocalProvider(LocalNativeFormItemState provides itemState) {
                            itemState.content()
                        }
                    }
                    if (itemShowFeedback) {
                        FormItemFeedback(
                            message = resolvedFeedback,
                            status = resolvedValidationStatus,
                            metrics = metrics,
                            align = feedbackTextAlign,
                            modifier = feedbackModifier,
                            fillWidth = !inline,
                            renderFeedback = renderFeedback,
                        )
                    }
                }
            }
        } else {
            // Stacked layout: the label row, then the content box, then the feedback line, top to
            // bottom.
            if (itemShowLabel) {
                if (labelContent == null && resolvedLabel.isNullOrBlank()) {
                    // Keeps the label row height when there is nothing to show
                    Box(modifier = Modifier.heightIn(min = metrics.labelHeight))
                } else {
                    // Width 0.dp here because in this layout the label spans the row, or its own
                    // width when the form is inline.
                    FormItemLabel(
                        label = resolvedLabel,
                        labelContent = labelContent,
                        fontSize = labelFontSize,
                        align = itemLabelAlign,
                        width = 0.dp,
                        height = metrics.labelHeight,
                        margin = 2.dp,
                        paddingEnd = 0.dp,
                        paddingTop = 6.dp,
                        requireMark = resolvedRequireMark,
                        requireMarkPlacement = itemRequireMarkPlacement,
                        fillWidth = !inline,
                        modifier = labelModifier.then(if (inline) Modifier else Modifier.fillMaxWidth()).onSizeChanged {
                            reportMeasuredLabelWidth(it.width)
                        },
                    )
                }
            }
            // The minimum height keeps short content level with the label-sized row used elsewhere
            // in the form.
            Box(
                modifier = contentModifier
                    .then(if (inline) Modifier else Modifier.fillMaxWidth())
                    .heightIn(min = metrics.blankHeight),
                contentAlignment = Alignment.CenterStart,
            ) {
                CompositionLocalProvider(LocalNativeFormItemState provides itemState) {
                    itemState.content()
                }
            }
            // FormItemFeedback also gets a null message when there is no feedback; how it handles
            // that is up to it.
            if (itemShowFeedback) {
                FormItemFeedback(
                    message = resolvedFeedback,
                    status = resolvedValidationStatus,
                    metrics = metrics,
                    align = feedbackTextAlign,
                    modifier = feedbackModifier,
                    fillWidth = !inline,
                    renderFeedback = renderFeedback,
                )
            }
        }
    }
}

// endregion

// region Internal Helpers

private val LocalNativeFormItemState = staticCompositionLocalOf<NativeFormItemState?> { null }

/**
 * A null default lets NativeFormItem render outside any form, using its built-in defaults.
 */
private val LocalNativeFormContext = staticCompositionLocalOf<NativeFormContext?> { null }

// endregion
