/*
 * Handlers and drawing for a tree-select trigger, its filter input and its dropdown tree, all
 * working on state objects the caller owns and passes in. Focus events from the trigger and from
 * the input are merged into one shared triggerFocused flag through updateFocused. Clicks,
 * dismissals and single-mode picks open or close the menu through setExpanded. A dismissal records
 * a timestamp on the same monotonic mark that the click handler reads, so a click that lands just
 * after a dismiss does not reopen the menu. Tree check and select events become value updates
 * through emitMultiple or emitSingle.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import kotlin.time.TimeSource
import xyz.valmevex.compose.nativeui.core.NativeStatus
import xyz.valmevex.compose.nativeui.theme.NativeInputTokens
import xyz.valmevex.compose.nativeui.theme.NativeMetrics
import xyz.valmevex.compose.nativeui.theme.NativePalette
import xyz.valmevex.compose.nativeui.theme.NativeSelectTokens

/**
 * Treats the trigger as focused when it or any child holds focus, then hands that flag to
 * updateFocused along with the shared triggerFocused and form-field state.
 */
private fun onTriggerFocusChanged(
    onFocus: () -> Unit,
    onBlur: () -> Unit,
    triggerFocused: MutableState<Boolean>,
    formFieldState: NativeFormFieldState,
    it: FocusState,
) {
    updateFocused(onFocus, onBlur, triggerFocused, formFieldState, it.hasFocus || it.isFocused)
}

/** Draws the trigger outline: a focus ring while expanded or focused, a faint outline on hover. */
private fun ContentDrawScope.drawTriggerRing(
    resolvedDisabled: Boolean,
    expanded: Boolean,
    metrics: NativeMetrics,
    resolvedStatus: NativeStatus,
    inputTokens: NativeInputTokens,
    palette: NativePalette,
    triggerFocused: MutableState<Boolean>,
    hovered: MutableState<Boolean>,
) {
    // The content is drawn first, so the ring is painted on top of it and is not hidden by
    // backgrounds.
    drawContent()
    // Disabled always wins and forces alpha 0. Otherwise, expanded or focused gives full alpha,
    // and hover alone gives 0.6.
    val ringAlpha = when {
        resolvedDisabled -> 0f
        expanded || triggerFocused.value -> 1f
        hovered.value -> 0.6f
        else -> 0f
    }
    // The stroke ignores the disabled flag. A disabled, hovered trigger still gets a 1px stroke,
    // but the alpha check below stops it from being drawn.
    val ringStroke = when {
        expanded || triggerFocused.value -> 2f
        hovered.value -> 1f
        else -> 0f
    }
    // Both values must be positive. Without this, a disabled or idle trigger would still issue a
    // draw call.
    if (ringStroke > 0f && ringAlpha > 0f) {
        val radius = metrics.radiusSmall.toPx()
        // Insetting by half the stroke keeps the whole line inside the bounds. For example, a 2px
        // ring is offset by 1px and its size shrinks by 2px in each dimension.
        val inset = ringStroke / 2f
        val contentSize = size
        // A hover-only ring uses the neutral hover outline. Once the menu is expanded or focused,
        // the status picks the color, and warning and error are tinted at 0.24 times the ring
        // alpha, so 0.24 when focused.
        val ringColor = if (!expanded && !triggerFocused.value) {
            inputTokens.hoverOutline.copy(alpha = ringAlpha)
        } else {
            when (resolvedStatus) {
                NativeStatus.Default, NativeStatus.Success -> inputTokens.focusRing.copy(alpha = ringAlpha)
                NativeStatus.Warning -> palette.warning.copy(alpha = 0.24f * ringAlpha)
                NativeStatus.Error -> palette.error.copy(alpha = 0.24f * ringAlpha)
            }
        }
        drawRoundRect(
            color = ringColor,
            topLeft = Offset(inset, inset),
            size = Size(contentSize.width - inset * 2f, contentSize.height - inset * 2f),
            cornerRadius = CornerRadius(radius, radius),
            style = Stroke(width = ringStroke),
        )
    }
}

/**
 * Runs three checks in order: a pending suppression, then the post-dismiss guard, then the toggle.
 * The first two return early without changing anything else.
 */
private fun onTriggerClick(
    dismissGuardClockStart: TimeSource.Monotonic.ValueTimeMark,
    expanded: Boolean,
    filterable: Boolean,
    suppressNextToggle: MutableState<Boolean>,
    lastDismissMillis: MutableLongState,
    focusManager: FocusManager,
    resolvedDisabled: Boolean,
    show: Boolean?,
    onShowChange: (Boolean) -> Unit,
    query: MutableState<String>,
    requestTriggerFocusSignal: MutableIntState,
    innerShow: MutableState<Boolean>,
    requestInputFocusSignal: MutableIntState,
    requestTreeFocusSignal: MutableIntState,
) {
    // A pending suppression is consumed by exactly one click. It is cleared here, so the next
    // click is handled normally.
    if (suppressNextToggle.value) {
        suppressNextToggle.value = false
        return
    }
    // This reads the same mark that onDismissTrigger writes from, so the two millisecond values
    // can be compared. For example, a dismiss at 1000 ms followed by a click at 1150 ms gives a
    // gap of 150, which is under 180, so the click is ignored. A click at 1200 ms would open the
    // menu.
    val now = dismissGuardClockStart.elapsedNow().inWholeMilliseconds
    // A click right after the menu was dismissed must not reopen it.
    if (!expanded && now - lastDismissMillis.longValue < 180L) {
        return
    }
    // Only a non-filterable trigger closes on click. A filterable one that is already expanded
    // asks to open again, so clicking into its field keeps the menu up.
    if (expanded && !filterable) {
        setExpanded(
            expanded,
            filterable,
            focusManager,
            resolvedDisabled,
            show,
            onShowChange,
            query,
            requestTriggerFocusSignal,
            innerShow,
            requestInputFocusSignal,
            requestTreeFocusSignal,
            false,
            true,
        )
    } else {
        setExpanded(
            expanded,
            filterable,
            focusManager,
            resolvedDisabled,
            show,
            onShowChange,
            query,
            requestTriggerFocusSignal,
            innerShow,
            requestInputFocusSignal,
            requestTreeFocusSignal,
            true,
        )
    }
}

/**
 * Writes the query with no disabled check, unlike onInputValueChange.
 */
private fun onQueryInput(
    query: MutableState<String>,
    it: String,
) {
    query.value = it
}

/**
 * A path with no entry yields an empty string rather than null.
 */
private fun tagLabelFor(
    tagLabels: Map<NativeTreeSelectPath, String>,
    path: NativeTreeSelectPath,
): String = tagLabels[path] ?: ""

/**
 * Writes to the same triggerFocused as the trigger handler, so moving focus between the trigger
 * and the input goes through one shared flag.
 */
private fun onInputFocusChanged(
    onFocus: () -> Unit,
    onBlur: () -> Unit,
    triggerFocused: MutableState<Boolean>,
    formFieldState: NativeFormFieldState,
    it: FocusState,
) {
    updateFocused(onFocus, onBlur, triggerFocused, formFieldState, it.hasFocus || it.isFocused)
}

/**
 * While disabled, typed text is dropped and the query keeps its old value.
 */
private fun onInputValueChange(
    resolvedDisabled: Boolean,
    query: MutableState<String>,
    next: String,
) {
    if (!resolvedDisabled) {
        query.value = next
    }
}

/**
 * Shows the selected text, or the placeholder when that text is blank, only while the query is
 * empty. Once the user types, only the inner content remains. The inner content is composed in
 * every case.
 */
@Composable
private fun SelectedValueContent(
    selectedText: String,
    tokens: NativeSelectTokens,
    fontSize: TextUnit,
    query: MutableState<String>,
    resolvedPlaceholder: String,
    inner: @Composable () -> Unit,
) {
    if (query.value.isEmpty()) {
        Text(
            text = selectedText.ifBlank { resolvedPlaceholder },
            color = tokens.emptyText,
            fontSize = fontSize,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
    inner()
}

private fun onDismissTrigger(
    dismissGuardClockStart: TimeSource.Monotonic.ValueTimeMark,
    lastDismissMillis: MutableLongState,
    expanded: Boolean,
    filterable: Boolean,
    focusManager: FocusManager,
    resolvedDisabled: Boolean,
    show: Boolean?,
    onShowChange: (Boolean) -> Unit,
    query: MutableState<String>,
    requestTriggerFocusSignal: MutableIntState,
    innerShow: MutableState<Boolean>,
    requestInputFocusSignal: MutableIntState,
    requestTreeFocusSignal: MutableIntState,
) {
    // The timestamp is stored before the menu is closed, so the click guard in onTriggerClick sees
    // this dismissal.
    lastDismissMillis.longValue = dismissGuardClockStart.elapsedNow().inWholeMilliseconds
    setExpanded(
        expanded,
        filterable,
        focusManager,
        resolvedDisabled,
        show,
        onShowChange,
        query,
        requestTriggerFocusSignal,
        innerShow,
        requestInputFocusSignal,
        requestTreeFocusSignal,
        false,
    )
}

private fun onTreeHoverEnter(
    treeMenuHovered: MutableState<Boolean>,
    scope: AwaitPointerEventScope,
    it: PointerEvent,
) {
    // Marks the pointer as inside the tree menu. The pointer scope and event are not read.
    treeMenuHovered.value = true
}

private fun onTreeHoverExit(
    treeMenuHovered: MutableState<Boolean>,
    scope: AwaitPointerEventScope,
    it: PointerEvent,
) {
    // Clears the flag that onTreeHoverEnter sets.
    treeMenuHovered.value = false
}

/**
 * Turns a tree check event into a value update. In multiple mode, keys is the full next value
 * list, and a Check maps to Select while anything else maps to Unselect. In single mode, one value
 * is derived, emitted, and then the menu is closed.
 */
internal fun onTreeCheckMetaChanged(
    multiple: Boolean,
    filterable: Boolean,
    clearFilterAfterSelect: Boolean,
    onValuesChange: ((List<Any?>) -> Unit)?,
    onUpdateValues: ((List<Any?>, List<NativeTreeOption>, NativeTreeSelectUpdateMeta) -> Unit)?,
    uncontrolledValues: MutableState<List<Any?>>,
    optionByKey: Map<Any?, NativeTreeOption>,
    formFieldState: NativeFormFieldState,
    query: MutableState<String>,
    requestInputFocusSignal: MutableIntState,
    onValueChange: (Any?) -> Unit,
    onUpdateValue: ((Any?, NativeTreeOption?, NativeTreeSelectUpdateMeta) -> Unit)?,
    uncontrolledValue: MutableState<Any?>,
    expanded: Boolean,
    focusManager: FocusManager,
    resolvedDisabled: Boolean,
    show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?,
    requestTriggerFocusSignal: MutableIntState,
    innerShow: MutableState<Boolean>,
    requestTreeFocusSignal: MutableIntState,
    keys: List<Any?>,
    optionList: List<NativeTreeOption?>,
    meta: NativeTreeCheckMeta,
) {
    val option = meta.option
    if (multiple) {
        emitMultiple(
            onValuesChange = onValuesChange,
            onUpdateValues = onUpdateValues,
            uncontrolledValues = uncontrolledValues,
            optionByKey = optionByKey,
            formFieldState = formFieldState,
            nextValues = keys,
            option = option,
            actionType = if (meta.action == NativeTreeCheckAction.Check) {
                NativeTreeSelectUpdateAction.Select
            } else {
                NativeTreeSelectUpdateAction.Unselect
            },
        )
        // The query is cleared before the focus counter is bumped, so the input regains focus with
        // an empty filter when clearFilterAfterSelect is set.
        if (filterable) {
            if (clearFilterAfterSelect) {
                query.value = ""
            }
        }
        if (filterable) {
            // Incrementing the counter changes its value on every selection, which is what lets
            // observers of the signal react even after repeated picks.
            requestInputFocusSignal.intValue = requestInputFocusSignal.intValue + 1
        }
    } else {
        val nextValue =
            when (meta.action) {
                // A Check prefers the event's own option key and falls back to the first key. For
                // example, a null option with keys [7, 9] gives 7. An Uncheck always gives null.
                NativeTreeCheckAction.Check -> option?.key ?: keys.firstOrNull()
                NativeTreeCheckAction.Uncheck -> null
            }
        // The option falls back to the first list entry even on Uncheck, so it can be non-null
        // while the value is null.
        val nextOption = option ?: optionList.firstOrNull()
        emitSingle(
            onValueChange = onValueChange,
            onUpdateValue = onUpdateValue,
            uncontrolledValue = uncontrolledValue,
            formFieldState = formFieldState,
            nextValue = nextValue,
            option = nextOption,
            actionType = if (nextValue == null) {
                NativeTreeSelectUpdateAction.Unselect
            } else {
                NativeTreeSelectUpdateAction.Select
            },
        )
        // In single mode, a pick always closes the menu by passing false, followed by an extra
        // true.
        setExpanded(
            expanded,
            filterable,
            focusManager,
            resolvedDisabled,
            show,
            onShowChange,
            query,
            requestTriggerFocusSignal,
            innerShow,
            requestInputFocusSignal,
            requestTreeFocusSignal,
            false,
            true,
        )
    }
}

/**
 * Same flow as onTreeCheckMetaChanged, but driven by select events. In multiple mode, Select maps
 * to Select and anything else maps to Unselect, with the same filter clearing and refocus.
 */
internal fun onTreeSelectMetaChanged(
    multiple: Boolean,
    filterable: Boolean,
    clearFilterAfterSelect: Boolean,
    onValuesChange: ((List<Any?>) -> Unit)?,
    onUpdateValues: ((List<Any?>, List<NativeTreeOption>, NativeTreeSelectUpdateMeta) -> Unit)?,
    uncontrolledValues: MutableState<List<Any?>>,
    optionByKey: Map<Any?, NativeTreeOption>,
    formFieldState: NativeFormFieldState,
    query: MutableState<String>,
    requestInputFocusSignal: MutableIntState,
    onValueChange: (Any?) -> Unit,
    onUpdateValue: ((Any?, NativeTreeOption?, NativeTreeSelectUpdateMeta) -> Unit)?,
    uncontrolledValue: MutableState<Any?>,
    expanded: Boolean,
    focusManager: FocusManager,
    resolvedDisabled: Boolean,
    show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?,
    requestTriggerFocusSignal: MutableIntState,
    innerShow: MutableState<Boolean>,
    requestTreeFocusSignal: MutableIntState,
    keys: List<Any?>,
    optionList: List<NativeTreeOption?>,
    meta: NativeTreeSelectMeta,
) {
    val option = meta.option
    if (multiple) {
        emitMultiple(
            onValuesChange = onValuesChange,
            onUpdateValues = onUpdateValues,
            uncontrolledValues = uncontrolledValues,
            optionByKey = optionByKey,
            formFieldState = formFieldState,
            nextValues = keys,
            option = option,
            actionType = if (meta.action == NativeTreeSelectAction.Select) {
                NativeTreeSelectUpdateAction.Select
            } else {
                NativeTreeSelectUpdateAction.Unselect
            },
        )
        if (filterable) {
            if (clearFilterAfterSelect) {
                query.value = ""
            }
        }
        if (filterable) {
            requestInputFocusSignal.intValue = requestInputFocusSignal.intValue + 1
        }
    } else {
        // Single mode ignores meta.action and takes the first key. With empty keys, the value is
        // null but the action is still reported as Select.
        val nextValue = keys.firstOrNull()
        val nextOption = option ?: optionList.firstOrNull()
        emitSingle(
            onValueChange = onValueChange,
            onUpdateValue = onUpdateValue,
            uncontrolledValue = uncontrolledValue,
            formFieldState = formFieldState,
            nextValue = nextValue,
            option = nextOption,
            actionType = NativeTreeSelectUpdateAction.Select,
        )
        // As with checks, a single-mode selection closes the menu once the value has been emitted.
        setExpanded(
            expanded,
            filterable,
            focusManager,
            resolvedDisabled,
            show,
            onShowChange,
            query,
            requestTriggerFocusSignal,
            innerShow,
            requestInputFocusSignal,
            requestTreeFocusSignal,
            false,
            true,
        )
    }
}
