/*
 * Renders a themed text input that is either a single-line BasicTextField backed by a
 * TextFieldValue or a multiline BasicTextField backed by a TextFieldState. The caller's value is
 * limited with applyNativeInputLimit and then pulled into whichever editor is active. Edits travel
 * back out through allowInput and the same limit before reaching onValueChange and the form field
 * state's input trigger. Focus is watched at two levels: the visual `focused` flag drives colors
 * and the focus and blur callbacks, while the inner editor's own focus drives the onChange-on-blur
 * report. In passively activated mode an outer focusable wrapper takes focus first, Enter hands
 * focus to the editor, and Escape or blur returns it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.clearText
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import xyz.valmevex.compose.nativeui.core.NativeFieldSlots
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * One easing curve shared by the border, background and focus-ring animations, so they all move on
 * the same timing.
 */
private val NaiveInputEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

/**
 * Controlled input: `value` is the only source of text, every accepted edit is reported through
 * onValueChange, and onChange fires only when focus leaves with text different from what it held
 * on entry. Nullable flags fall back to component defaults and then to fixed values. Either the
 * Textarea type or singleLine = false selects the multiline editor.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun NativeTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    type: NativeInputType = NativeInputType.Text,
    password: Boolean = false,
    size: NativeSize? = null,
    status: NativeStatus? = null,
    disabled: Boolean? = null,
    readOnly: Boolean = false,
    round: Boolean = false,
    bordered: Boolean? = null,
    clearable: Boolean? = null,
    loading: Boolean? = null,
    showCount: Boolean = false,
    maxLength: Int? = null,
    countGraphemes: ((String) -> Int)? = null,
    allowInput: ((String) -> Boolean)? = null,
    countFormatter: ((count: Int, max: Int?) -> String)? = null,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign = TextAlign.Start,
    contentHorizontalPadding: Dp? = null,
    singleLine: Boolean = true,
    rows: Int = 3,
    autosize: Boolean = false,
    resizable: Boolean = true,
    minRows: Int = 3,
    maxRows: Int? = null,
    onEnter: (() -> Unit)? = null,
    onFocus: (() -> Unit)? = null,
    onBlur: (() -> Unit)? = null,
    onChange: ((String) -> Unit)? = null,
    onClear: (() -> Unit)? = null,
    onKeyDown: ((Key) -> Boolean)? = null,
    onFocusChange: ((Boolean) -> Unit)? = null,
    previewState: NativeInputPreviewState? = null,
    slots: NativeFieldSlots = NativeFieldSlots(),
    showPasswordToggle: Boolean = false,
    showPasswordOn: NativePasswordShowOn? = null,
    passwordVisibleIcon: (@Composable () -> Unit)? = null,
    passwordInvisibleIcon: (@Composable () -> Unit)? = null,
    controller: NativeInputController? = null,
    passivelyActivated: Boolean = false,
    onKeyUp: ((Key) -> Boolean)? = null,
    loadingBeforeSuffix: Boolean = true,
) {
    // Theme lookups are read on every composition, so a theme change restyles the field without
    // any remembered state.
    val palette = NativeThemeDefaults.palette
    val metrics = NativeThemeDefaults.metrics
    val motion = NativeThemeDefaults.motion
    val inputTokens = NativeThemeDefaults.semantic.input
    val inputDefaults = NativeThemeDefaults.componentDefaults.input
    // A null placeholder falls back to the locale default. Further down, a placeholder is only
    // drawn when it is non-empty.
    val resolvedPlaceholder = placeholder ?: NativeThemeDefaults.locale.inputPlaceholder
    // Size, disabled and status are resolved here from the arguments and defaultSize. The same
    // object later receives the input, change and blur triggers.
    val formFieldState = rememberNativeFormFieldState(
        size = size,
        disabled = disabled,
        status = status,
        defaultSize = inputDefaults?.size ?: NativeSize.Medium,
    )
    // `interactionSource` goes only to the inner BasicTextField, so `focusedActual` reflects the
    // editor's own focus. The wrapper source belongs to the focusable outer box used for passive
    // activation.
    val interactionSource = remember { MutableInteractionSource() }
    val wrapperInteractionSource = remember { MutableInteractionSource() }
    val focusedActual by interactionSource.collectIsFocusedAsState()
    // Set by the pointer Enter and Exit handlers on the wrapper, and read through
    // displayedHovered.
    var hovered by remember { mutableStateOf(false) }
    val textScrollState = rememberScrollState()
    // `focusRequester` targets the inner editor and `wrapperFocusRequester` targets the outer box.
    // The Escape and Enter handlers move focus between the two.
    val focusRequester = remember { FocusRequester() }
    val wrapperFocusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer()
    var wrapperFocused by remember { mutableStateOf(false) }
    // Keyed on passivelyActivated so that flipping the parameter resets activation. When passive
    // mode is off it starts true, which keeps the editor focusable. When passive mode is on it
    // starts false until Enter activates it.
    var passivelyActivatedState = remember(passivelyActivated) { mutableStateOf(!passivelyActivated) }
    // Raised by the wrapper's Enter handler and consumed by the effect that requests editor focus
    // once activation has recomposed.
    var pendingInnerFocus = remember(passivelyActivated) { mutableStateOf(false) }
    // The password flag overrides `type`, so password = true with type Search still behaves as
    // Password.
    val resolvedType = if (password) NativeInputType.Password else type
    val resolvedSize = formFieldState.size
    val resolvedDisabled = formFieldState.disabled
    val resolvedStatus = formFieldState.status
    // Explicit argument first, then the component default, then bordered = true and clearable =
    // false.
    val resolvedBordered = bordered ?: inputDefaults?.bordered ?: true
    val resolvedClearable = clearable ?: inputDefaults?.clearable ?: false
    // A null `loading` leaves out the spinner slot entirely. False still places the slot and
    // passes loadingActive = false.
    val loadingDefined = loading != null
    val loadingActive = loading == true
    val multiline = resolvedType == NativeInputType.Textarea || !singleLine
    val inputGroupContext = LocalNativeInputGroupContext.current
    val inputGroupItemKey = remember { Any() }
    // Registers with an enclosing input group for as long as this field is composed. A fresh Any
    // per instance keeps each field's key distinct, so the group can compute this field's
    // position.
    DisposableEffect(inputGroupContext, inputGroupItemKey) {
        inputGroupContext?.register(inputGroupItemKey)
        onDispose {
            inputGroupContext?.unregister(inputGroupItemKey)
        }
    }
    // Outside a group the index is -1 and the count is 0, and the shape helper is told inGroup =
    // false.
    val inputGroupIndex = inputGroupContext?.indexOf(inputGroupItemKey) ?: -1
    val inputGroupCount = inputGroupContext?.count ?: 0
    // Always true outside passive mode. In passive mode it follows the remembered activation flag.
    val inputActivated = !passivelyActivated || passivelyActivatedState.value

    // Visual focus combines the preview state, the editor's real focus, and wrapper focus in
    // passive mode. A passive field therefore looks focused while only its wrapper holds focus.
    // Disabled forces false.
    val focused = !resolvedDisabled && (previewState == NativeInputPreviewState.Focused || focusedActual || (passivelyActivated && wrapperFocused))
    // A preview of Hover or Focused forces the hover look. A null preview uses the real pointer
    // hover.
    val displayedHovered = !resolvedDisabled && when (previewState) {
        null -> hovered
        NativeInputPreviewState.Hover,
        NativeInputPreviewState.Focused,
        -> true
    }
    var passwordVisible by remember { mutableStateOf(false) }
    // Warning and Error recolor the idle border, the active border and the caret. Otherwise these
    // fall back to the input border, primaryHover and primary.
    val statusColor = when (resolvedStatus) {
        NativeStatus.Warning -> palette.warning
        NativeStatus.Error -> palette.error
        else -> inputTokens.border
    }
    val activeBorderColor = when (resolvedStatus) {
        NativeStatus.Warning -> palette.warning
        NativeStatus.Error -> palette.error
        else -> palette.primaryHover
    }
    val caretColor = when (resolvedStatus) {
        NativeStatus.Warning -> palette.warning
        NativeStatus.Error -> palette.error
        else -> palette.primary
    }
    // Priority order is disabled, then focus, then status, then hover. A hovered, unfocused Error
    // field shows the error color. A focused one shows the error color too, through
    // activeBorderColor.
    val targetBorderColor = when {
        resolvedDisabled -> inputTokens.borderDisabled
        focused -> activeBorderColor
        resolvedStatus == NativeStatus.Warning || resolvedStatus == NativeStatus.Error -> statusColor
        displayedHovered -> inputTokens.borderHover
        else -> inputTokens.border
    }
    // The hover background applies only while unfocused, so a focused field keeps the normal
    // background under the pointer.
    val targetBackgroundColor = when {
        resolvedDisabled -> inputTokens.backgroundDisabled
        displayedHovered && !focused -> inputTokens.backgroundHover
        else -> inputTokens.background
    }
    val borderColor by animateColorAsState(
        targetValue = targetBorderColor,
        animationSpec = tween(motion.durationMid, easing = NaiveInputEasing),
        label = "nativeInputBorder",
    )
    val backgroundColor by animateColorAsState(
        targetValue = targetBackgroundColor,
        animationSpec = tween(motion.durationMid, easing = NaiveInputEasing),
        label = "nativeInputBackground",
    )
    // Runs from 0 to 1 and scales the alpha of the focus ring drawn in drawWithContent.
    val focusAlpha by animateFloatAsState(
        targetValue = if (focused) 1f else 0f,
        animationSpec = tween(motion.durationMid, easing = NaiveInputEasing),
        label = "nativeInputFocusAlpha",
    )
    // Per-size line height. It serves as the text style's lineHeight (the dp number reused as sp)
    // and as the row unit for every height below.
    val lineHeight = when (resolvedSize) {
        NativeSize.Tiny -> 16.dp
        NativeSize.Small -> 18.dp
        NativeSize.Medium -> 20.dp
        NativeSize.Large -> 22.dp
    }
    // Row counts are clamped to at least 1, and maxRows to at least minRows. For example, minRows
    // 3 with maxRows 2 yields a maximum of 3.
    val fixedRows = rows.coerceAtLeast(1)
    val minRowsValue = minRows.coerceAtLeast(1)
    val maxRowsValue = maxRows?.coerceAtLeast(minRowsValue)
    // 999.dp is far above any field height, so single-line round fields render as pills. Multiline
    // fields never round.
    val baseCorner = if (round && !multiline) 999.dp else metrics.radiusSmall
    val shape = nativeInputGroupShape(
        radius = baseCorner,
        inGroup = inputGroupContext != null,
        groupIndex = inputGroupIndex,
        groupCount = inputGroupCount,
    )
    val singleMinHeight = when (resolvedSize) {
        NativeSize.Tiny -> metrics.heightTiny
        NativeSize.Small -> metrics.heightSmall
        NativeSize.Medium -> metrics.heightMedium
        NativeSize.Large -> metrics.heightLarge
    }
    // For example, Medium with rows = 3 gives a fixed body of 60.dp. With autosize, minRows 2 and
    // maxRows 5, the body ranges from 40.dp to 100.dp.
    val fixedInputHeight = lineHeight * fixedRows
    val minInputHeight = lineHeight * minRowsValue
    val maxInputHeight = maxRowsValue?.let { lineHeight * it }
    val multiMinHeight = if (autosize) minInputHeight else fixedInputHeight
    val multiMaxHeight = if (autosize) maxInputHeight else fixedInputHeight
    val counterReserve = 0.dp
    // The multiline outer height adds 20.dp to the text body, because the padding modifier sits
    // inside the height modifier. For example, Medium with 3 rows gives 60 + 20 = 80.dp.
    val minHeight = if (multiline) {
        multiMinHeight + 20.dp + counterReserve
    } else {
        singleMinHeight
    }
    // Height set by dragging the resize handle. It resets to null whenever multiline, autosize,
    // rows, size or showCount changes.
    var resizedHeight by remember(multiline, autosize, rows, resolvedSize, showCount) { mutableStateOf<Dp?>(null) }
    // A fixed textarea uses the dragged height but never goes below minHeight. For example, a drag
    // to 50.dp with minHeight 80.dp stays at 80.dp. Autosize and single-line fields ignore
    // resizing.
    val currentTextareaHeight = if (multiline && !autosize) {
        maxOf(resizedHeight ?: minHeight, minHeight)
    } else {
        minHeight
    }
    // The drag handler's pointerInput restarts only when minHeight changes, so it reads the
    // current height through this instead of a stale capture.
    val latestTextareaHeight by rememberUpdatedState(currentTextareaHeight)
    // An explicit contentHorizontalPadding replaces the per-size table.
    val horizontalPadding = contentHorizontalPadding ?: when (resolvedSize) {
        NativeSize.Tiny -> 8.dp
        NativeSize.Small -> 10.dp
        NativeSize.Medium -> 12.dp
        NativeSize.Large -> 14.dp
    }
    val verticalPadding = if (multiline) {
        when (resolvedSize) {
            NativeSize.Tiny -> 8.dp
            else -> 10.dp
        }
    } else {
        when (resolvedSize) {
            NativeSize.Tiny -> 4.dp
            NativeSize.Small -> 5.dp
            NativeSize.Medium -> 7.dp
            NativeSize.Large -> 9.dp
        }
    }
    val textFontSize = when (resolvedSize) {
        NativeSize.Tiny -> 12.sp
        NativeSize.Small -> 14.sp
        NativeSize.Medium -> 14.sp
        NativeSize.Large -> 15.sp
    }
    val textColor = when {
        resolvedDisabled -> palette.textDisabled
        else -> palette.text
    }
    val inputTextStyle = TextStyle(
        color = textColor,
        fontSize = textFontSize,
        textDecoration = textDecoration,
        textAlign = textAlign,
        lineHeight = lineHeight.value.sp,
    )
    // Used only by the single-line decoration box. Justify, Left, Start and any other alignment
    // fall back to CenterStart.
    val textBoxAlignment = when (textAlign) {
        TextAlign.Center -> Alignment.Center
        TextAlign.End,
        TextAlign.Right,
        -> Alignment.CenterEnd
        else -> Alignment.CenterStart
    }
    // An explicit prefix slot wins. The Search type otherwise gets a default search icon tinted
    // textMuted.
    val prefixSlot: (@Composable () -> Unit)? = when {
        slots.prefix != null -> slots.prefix
        resolvedType == NativeInputType.Search -> {
            {
                NativeInputSearchIcon(palette.textMuted)
            }
        }
        else -> null
    }
    // Without countGraphemes the counter uses String.count, which is the number of UTF-16 chars.
    // The remember keeps the fallback function the same across compositions.
    val countValue: (String) -> Int = countGraphemes ?: remember<(String) -> Int> { String::count }
    val normalizedMaxLength = maxLength
    // The caller's value is limited before display, and a null result keeps it unchanged. Trimming
    // here does not call onValueChange, so the shown text can be shorter than the caller's value.
    val normalizedValue = applyNativeInputLimit(
        value,
        normalizedMaxLength,
        countGraphemes,
    ) ?: value
    // Remembered without a key, so only the first value seeds it. Later external changes arrive
    // through the pull effect below. TextFieldValue also carries the selection.
    val fieldValueState = remember { mutableStateOf(TextFieldValue(normalizedValue)) }
    var fieldValue by fieldValueState
    val multilineState = rememberTextFieldState(initialText = normalizedValue)
    // Raised around every programmatic write into multilineState, so the collector can tell those
    // writes from user typing.
    val syncingMultilineState = remember { mutableStateOf(false) }
    // The last text reported to the caller. The collector compares against it to skip echoes and
    // restores it when allowInput rejects an edit.
    val lastAcceptedMultilineText = remember { mutableStateOf(normalizedValue) }
    // Null until the first effect run, so the initial focus state is recorded without firing any
    // callback.
    val lastFocusState = remember { mutableStateOf<Boolean?>(null) }
    val lastInputFocusState = remember { mutableStateOf<Boolean?>(null) }
    // The text held when the editor last gained focus. It is compared on blur to decide whether
    // onChange fires.
    val focusValueSnapshot = remember { mutableStateOf(normalizedValue) }
    val currentText = if (multiline) multilineState.text.toString() else fieldValue.text
    // The clear button shows only with clearable set, non-empty text, focus or hover, and a field
    // that is neither disabled nor readOnly.
    val showClear = resolvedClearable &&
        currentText.isNotEmpty() &&
        (focused || displayedHovered) &&
        !resolvedDisabled &&
        !readOnly

    // Pull the external value into the editor when it differs from what is shown.
    LaunchedEffect(normalizedValue) {
        // Keyed on normalizedValue, so this runs on first composition and whenever the caller's
        // limited value changes. When the editor already shows that text it does nothing, so an
        // echoed edit keeps the user's cursor. The multiline path also updates
        // lastAcceptedMultilineText so the collector ignores this write.
        if (multiline) {
            if (multilineState.text.toString() != normalizedValue) {
                syncingMultilineState.value = true
                multilineState.setTextAndPlaceCursorAtEnd(normalizedValue)
                lastAcceptedMultilineText.value = normalizedValue
                syncingMultilineState.value = false
            }
        } else if (fieldValue.text != normalizedValue) {
            // An external change replaces the single-line text and moves the cursor to the end.
            fieldValue = fieldValue.copy(text = normalizedValue, selection = TextRange(normalizedValue.length))
        }
    }
    // The collector below outlives recompositions, so it reads the latest callback and counter
    // through these.
    val latestOnValueChange by rememberUpdatedState(onValueChange)
    val latestCountGraphemes by rememberUpdatedState(countGraphemes)
    // Push edits made in the multiline editor back out, honoring the input filter and length limit.
    LaunchedEffect(multiline, resolvedType, allowInput, normalizedMaxLength) {
        // Single-line fields launch no collector. Changing any key cancels the collector and
        // starts a new one.
        if (!multiline) return@LaunchedEffect
        // snapshotFlow emits each distinct text string the multiline state takes on, including
        // ones produced by this file's own writes.
        snapshotFlow { multilineState.text.toString() }
            .collect { newValue ->
                if (syncingMultilineState.value || newValue == lastAcceptedMultilineText.value) return@collect
                // If allowInput rejects an edit, the editor is reverted to the last accepted text
                // and no callback fires. If it accepts but the text is over maxLength, the trimmed
                // text is written back and reported.
                val allowed = allowInput?.invoke(newValue) ?: true
                val limited = applyNativeInputLimit(newValue, normalizedMaxLength, latestCountGraphemes) ?: newValue
                val accepted = if (allowed) limited else lastAcceptedMultilineText.value
                // The editor is rewritten only when trimming or rejection changed the text, so
                // ordinary typing keeps the cursor where it is.
                if (accepted != newValue) {
                    syncingMultilineState.value = true
                    multilineState.setTextAndPlaceCursorAtEnd(accepted)
                    syncingMultilineState.value = false
                }
                if (allowed) {
                    lastAcceptedMultilineText.value = accepted
                    latestOnValueChange(accepted)
                    formFieldState.triggerInput()
                }
            }
    }
    // Runs on each change of visual focus, so a preview state of Focused or wrapper-only focus in
    // passive mode also fires onFocus. On blur, a passive field is deactivated, so Enter is needed
    // again before the editor can be focused.
    LaunchedEffect(focused) {
        val previous = lastFocusState.value
        lastFocusState.value = focused
        if (previous == null || previous == focused) return@LaunchedEffect
        onFocusChange?.invoke(focused)
        if (focused) {
            onFocus?.invoke()
        } else {
            if (passivelyActivated) passivelyActivatedState.value = false
            onBlur?.invoke()
            formFieldState.triggerBlur()
        }
    }
    // Requesting focus waits until activation has recomposed and canFocus is true for the editor,
    // then clears the pending flag so the request is made once.
    LaunchedEffect(passivelyActivated, inputActivated, pendingInnerFocus.value, resolvedDisabled) {
        if (passivelyActivated && inputActivated && pendingInnerFocus.value && !resolvedDisabled) {
            pendingInnerFocus.value = false
            focusRequester.requestFocus()
        }
    }
    // Report a change once the field loses focus with a value different from when it gained focus.
    LaunchedEffect(focusedActual) {
        // Keyed on the editor's own focus, not on visual focus. On gain it records the text. On
        // loss after a real focus with changed text, it fires onChange and triggerChange, then
        // updates the snapshot so the same text is not reported twice.
        val previous = lastInputFocusState.value
        lastInputFocusState.value = focusedActual
        val text = if (multiline) multilineState.text.toString() else fieldValue.text
        if (focusedActual) {
            focusValueSnapshot.value = text
        } else if (previous == true && text != focusValueSnapshot.value) {
            focusValueSnapshot.value = text
            onChange?.invoke(text)
            formFieldState.triggerChange()
        }
    }
    // Gives the controller the same focus requesters, text states and sync guards the editors use,
    // so its actions act on this field's live state.
    bindNativeInputActions(
        controller, resolvedDisabled, readOnly, multiline, multilineState, onClear, onValueChange,
        formFieldState, syncingMultilineState, lastAcceptedMultilineText, fieldValueState,
        passivelyActivated, wrapperFocusRequester, focusRequester, focusManager,
    )
    // A fixed textarea's body is the outer height minus both vertical paddings. For example,
    // Medium at 80.dp gives 80 − 20 = 60.dp, and a drag to 120.dp gives 100.dp. The body never
    // drops below the fixed rows height.
    val textBodyHeight = if (multiline && !autosize) {
        (currentTextareaHeight - verticalPadding * 2 - counterReserve).coerceAtLeast(fixedInputHeight)
    } else {
        fixedInputHeight
    }
    // Single-line bodies size to content. An autosize textarea is bounded by the min and max row
    // heights. A fixed textarea uses the exact body height.
    val textBodyModifier = when {
        !multiline -> Modifier.fillMaxWidth()
        autosize && maxInputHeight != null -> Modifier.fillMaxWidth().heightIn(minInputHeight, maxInputHeight)
        autosize -> Modifier.fillMaxWidth().heightIn(min = minInputHeight)
        else -> Modifier.fillMaxWidth().height(textBodyHeight)
    }
    // Only a fixed textarea or a capped autosize textarea can scroll. Overflow means the scroll
    // state has room to move.
    val textContentScrollable = multiline && (!autosize || maxRowsValue != null)
    val hasTextareaOverflow = textContentScrollable && textScrollState.maxValue > 0
    // The scrollbar is drawn only while hovered, but the row's end padding reserves room for it
    // whenever content overflows.
    val showTextareaScrollbar = hasTextareaOverflow && displayedHovered
    // The resize handle exists only for fixed, resizable, editable textareas.
    val canResizeTextarea = multiline && !autosize && resizable && !resolvedDisabled && !readOnly
    val countTextStyle = TextStyle(
        color = if (resolvedDisabled) palette.textDisabled else palette.textMuted,
        fontSize = when (resolvedSize) {
            NativeSize.Tiny -> 10.sp
            NativeSize.Small -> 12.sp
            NativeSize.Medium -> 12.sp
            NativeSize.Large -> 13.sp
        },
        lineHeight = 18.sp,
    )
    // A single-line autosize field takes the width of its measured text.
    val singleAutosizeWidth = if (!multiline && autosize) {
        // Measures the caller's normalized value, not the editor's current text. An empty value is
        // measured as one space so the width stays above zero. The result adds both horizontal
        // paddings plus 2.dp and is never narrower than the single-line height.
        val measuredText = normalizedValue.ifEmpty { " " }
        val measuredWidth = textMeasurer.measure(measuredText, inputTextStyle, maxLines = 1).size.width
        with(density) { measuredWidth.toDp() + horizontalPadding * 2 + 2.dp }.coerceAtLeast(singleMinHeight)
    } else {
        null
    }
    val rootWidthModifier = if (singleAutosizeWidth != null) {
        Modifier.width(singleAutosizeWidth)
    } else {
        Modifier.fillMaxWidth()
    }
    // Modifier order matters here. Background, border and ring come before the height, and padding
    // comes last, so the paint covers the full outer box and the padding only insets the content.
    val commonModifier = modifier
        .then(rootWidthModifier)
        .zIndex(if (focused || displayedHovered) 1f else 0f)
        .focusRequester(wrapperFocusRequester)
        .onFocusChanged { state ->
            wrapperFocused = state.hasFocus
        }
        .then(
            if (passivelyActivated) {
                // The wrapper is focusable only in passive mode, and it uses its own interaction
                // source so its focus does not register as editor focus.
                Modifier.focusable(enabled = !resolvedDisabled, interactionSource = wrapperInteractionSource)
            } else {
                Modifier
            },
        )
        // Until a passively activated field is activated, the wrapper handles keys; Enter activates it.
        .onPreviewKeyEvent { event ->
            if (!passivelyActivated || inputActivated) {
                // Once the editor is active, keys pass through untouched to the editor's own
                // handler.
                false
            } else if (event.type == KeyEventType.KeyDown) {
                // onKeyDown gets the first chance to consume a key. Enter activates the field and
                // queues editor focus. Other keys continue on.
                when {
                    onKeyDown?.invoke(event.key) == true -> true
                    event.key == Key.Enter -> {
                        passivelyActivatedState.value = true
                        pendingInnerFocus.value = true
                        true
                    }
                    else -> false
                }
            } else if (event.type == KeyEventType.KeyUp) {
                // Key-up events go only to onKeyUp. Whatever it returns decides whether the event
                // is consumed.
                onKeyUp?.invoke(event.key) == true
            } else {
                false
            }
        }
        .onPointerEvent(PointerEventType.Enter) { hovered = true }
        .onPointerEvent(PointerEventType.Exit) { hovered = false }
        .onPointerEvent(PointerEventType.Press) {
            // A press on an inactive passive field focuses only the wrapper. The editor still
            // needs Enter.
            if (passivelyActivated && !inputActivated && !resolvedDisabled) {
                wrapperFocusRequester.requestFocus()
            }
        }
        .then(if (resolvedDisabled) Modifier.pointerHoverIcon(NativePointerIcons.Disabled) else Modifier)
        .background(backgroundColor, shape)
        .border(if (resolvedBordered) 1.dp else 0.dp, borderColor, shape)
        // Focus ring that fades in with the focus animation.
        .drawWithContent {
            // The ring is a 2.dp stroke drawn over the content with alpha 0.2 × focusAlpha, so it
            // fades with the focus animation. A round single-line field uses half its height as
            // the radius to match the pill; a 34px-tall field gets 17px.
            drawContent()
            if (resolvedBordered && focusAlpha > 0f) {
                val radius = if (round && !multiline) this.size.height / 2 else metrics.radiusSmall.toPx()
                drawRoundRect(
                    color = activeBorderColor.copy(alpha = 0.2f * focusAlpha),
                    cornerRadius = CornerRadius(radius, radius),
                    style = Stroke(width = 2.dp.toPx()),
                )
            }
        }
        .then(
            when {
                // Single-line fields take exactly the size's height. A capped autosize textarea
                // grows up to max rows plus 20.dp; for example, Medium with maxRows 5 caps at
                // 120.dp. An uncapped autosize textarea only has a floor. A fixed textarea uses
                // the current or dragged height.
                !multiline -> Modifier.height(singleMinHeight)
                autosize && multiMaxHeight != null -> Modifier
                    .defaultMinSize(minHeight = minHeight)
                    .heightIn(min = minHeight, max = multiMaxHeight + 20.dp + counterReserve)
                autosize -> Modifier.defaultMinSize(minHeight = minHeight).heightIn(min = minHeight)
                else -> Modifier.height(currentTextareaHeight)
            },
        )
        .padding(horizontal = horizontalPadding, vertical = verticalPadding)
    // Multiline content is anchored top-start so rows start at the top. Single-line content is
    // centered vertically.
    Box(
        modifier = commonModifier,
        contentAlignment = if (multiline) Alignment.TopStart else Alignment.CenterStart,
    ) {
        // The counter reads the editor's current text. Without a formatter it shows "count / max",
        // or just the count when there is no limit.
        val currentCount = countValue(currentText)
        val countText = countFormatter?.invoke(currentCount, normalizedMaxLength)
            ?: if (normalizedMaxLength != null) "$currentCount / $normalizedMaxLength" else "$currentCount"
        if (multiline) {
            // The text body is stacked with the scrollbar and counter overlays, each aligned
            // inside this box.
            Box(modifier = textBodyModifier, contentAlignment = Alignment.TopStart) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(end = if (hasTextareaOverflow) 6.dp else 0.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Prefix and suffix get 2.dp of top padding so they line up with the first
                    // text row.
                    prefixSlot?.let { prefix ->
                        Box(modifier = Modifier.padding(top = 2.dp), contentAlignment = Alignment.Center) {
                            prefix()
                        }
                    }
                    // The placeholder is drawn beneath the editor only while the text is empty.
                    // Clipping keeps scrolled text from painting outside the body.
                    Box(modifier = Modifier.weight(1f).clipToBounds(), contentAlignment = Alignment.TopStart) {
                        if (currentText.isEmpty() && resolvedPlaceholder.isNotEmpty()) {
                            Text(
                                text = resolvedPlaceholder,
                                color = palette.textDisabled,
                                fontSize = textFontSize,
                                lineHeight = lineHeight.value.sp,
                            )
                        }
                        // canFocus blocks focus until the field is activated, which makes both
                        // click and programmatic focus fail for an inactive passive field.
                        BasicTextField(
                            state = multilineState,
                            modifier = Modifier
                                .fillMaxWidth()
                                .focusRequester(focusRequester)
                                .focusProperties { canFocus = inputActivated }
                                .onPreviewKeyEvent { event ->
                                    when (event.type) {
                                        // onKeyDown runs first. Escape in passive mode deactivates
                                        // the field and returns focus to the wrapper. Enter calls
                                        // onEnter but returns false, so the editor still inserts
                                        // the newline.
                                        KeyEventType.KeyDown -> when {
                                            onKeyDown?.invoke(event.key) == true -> true
                                            passivelyActivated && event.key == Key.Escape -> {
                                                pendingInnerFocus.value = false
                                                passivelyActivatedState.value = false
                                                wrapperFocusRequester.requestFocus()
                                                true
                                            }
                                            event.key == Key.Enter -> {
                                                onEnter?.invoke()
                                                false
                                            }
                                            else -> false
                                        }
                                        KeyEventType.KeyUp -> onKeyUp?.invoke(event.key) == true
                                        else -> false
                                    }
                                },
                            enabled = !resolvedDisabled,
                            readOnly = readOnly,
                            textStyle = inputTextStyle,
                            lineLimits = if (autosize) {
                                // Autosize grows between minRows and maxRows, with no maximum when
                                // maxRows is null. A fixed textarea sets only a minimum of its
                                // rows and scrolls beyond that.
                                TextFieldLineLimits.MultiLine(minRowsValue, maxRowsValue ?: Int.MAX_VALUE)
                            } else {
                                TextFieldLineLimits.MultiLine(fixedRows, Int.MAX_VALUE)
                            },
                            interactionSource = interactionSource,
                            cursorBrush = SolidColor(caretColor),
                            scrollState = textScrollState,
                        )
                    }
                    // In multiline fields the spinner always sits before the clear button and
                    // suffix, and loadingBeforeSuffix is not consulted.
                    if (loadingDefined) {
                        NativeInputSpinnerSlot(loadingActive, palette.primary)
                    }
                    if (resolvedClearable) {
                        // Clearing is guarded like other programmatic writes and sets the accepted
                        // text to empty, so the collector does not report it a second time. It
                        // fires onValueChange and onClear but not onChange.
                        NativeFieldClearButton(inputTokens, showClear, slots.clearIcon, slots.clearIconPlaceholder) {
                            syncingMultilineState.value = true
                            multilineState.clearText()
                            syncingMultilineState.value = false
                            lastAcceptedMultilineText.value = ""
                            onValueChange("")
                            formFieldState.triggerInput()
                            onClear?.invoke()
                        }
                    }
                    slots.suffix?.let { suffix ->
                        Box(modifier = Modifier.padding(top = 2.dp), contentAlignment = Alignment.Center) {
                            suffix()
                        }
                    }
                }
                // A 4.dp scrollbar overlay at the end edge, whose visibility follows hover.
                if (hasTextareaOverflow) {
                    NativeScrollStateVerticalScrollbar(
                        textScrollState,
                        Modifier.align(Alignment.CenterEnd).fillMaxHeight(),
                        4.dp,
                        visible = showTextareaScrollbar,
                    )
                }
                // End padding keeps the counter clear of the resize handle and the scrollbar.
                // Bottom padding is the vertical padding minus 5.dp, so Medium gets 5.dp and Tiny
                // gets 3.dp.
                if (showCount) {
                    Text(
                        text = countText,
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(
                                end = (if (canResizeTextarea) 8.dp else 0.dp) + (if (hasTextareaOverflow) 3.dp else 0.dp),
                                bottom = (verticalPadding - 5.dp).coerceAtLeast(0.dp),
                            ),
                        style = countTextStyle,
                    )
                }
            }
        } else {
            // Masking applies only to the Password type while the toggle has not revealed it.
            val visualTransformation = if (resolvedType == NativeInputType.Password && !passwordVisible) {
                PasswordVisualTransformation()
            } else {
                VisualTransformation.None
            }
            // Disabled or readOnly fields drop every change. A change that only moves the
            // selection passes straight through with no callback. A rejected text change leaves
            // fieldValue untouched, so the editor keeps its old text. A trimmed change places the
            // cursor at the end of the accepted text.
            BasicTextField(
                value = fieldValue,
                onValueChange = { next ->
                    if (!resolvedDisabled && !readOnly) {
                        if (next.text == fieldValue.text) {
                            fieldValue = next
                        } else if (allowInput?.invoke(next.text) != false) {
                            val limited = applyNativeInputLimit(next.text, normalizedMaxLength, countGraphemes)
                            val accepted = limited ?: next.text
                            fieldValue = if (accepted != next.text) {
                                next.copy(text = accepted, selection = TextRange(accepted.length))
                            } else {
                                next
                            }
                            onValueChange(accepted)
                            formFieldState.triggerInput()
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
                    .focusProperties { canFocus = inputActivated }
                    .onPreviewKeyEvent { event ->
                        when (event.type) {
                            KeyEventType.KeyDown -> when {
                                onKeyDown?.invoke(event.key) == true -> true
                                passivelyActivated && event.key == Key.Escape -> {
                                    pendingInnerFocus.value = false
                                    passivelyActivatedState.value = false
                                    wrapperFocusRequester.requestFocus()
                                    true
                                }
                                event.key == Key.Enter -> {
                                    onEnter?.invoke()
                                    false
                                }
                                else -> false
                            }
                            KeyEventType.KeyUp -> onKeyUp?.invoke(event.key) == true
                            else -> false
                        }
                    },
                enabled = !resolvedDisabled,
                readOnly = readOnly,
                textStyle = inputTextStyle,
                singleLine = true,
                maxLines = 1,
                minLines = 1,
                visualTransformation = visualTransformation,
                interactionSource = interactionSource,
                cursorBrush = SolidColor(caretColor),
                decorationBox = { innerTextField ->
                    Row(
                        modifier = textBodyModifier,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        prefixSlot?.let { prefix ->
                            Box(contentAlignment = Alignment.Center) {
                                prefix()
                            }
                        }
                        // The placeholder shares this box with the inner field, so the text drawn
                        // on top covers it.
                        Box(modifier = Modifier.weight(1f), contentAlignment = textBoxAlignment) {
                            if (fieldValue.text.isEmpty() && resolvedPlaceholder.isNotEmpty()) {
                                Text(
                                    text = resolvedPlaceholder,
                                    modifier = Modifier.fillMaxWidth(),
                                    color = palette.textDisabled,
                                    fontSize = textFontSize,
                                    lineHeight = lineHeight.value.sp,
                                    textAlign = textAlign,
                                    maxLines = 1,
                                )
                            }
                            innerTextField()
                        }
                        if (resolvedClearable) {
                            // Clearing sets an empty value with the cursor at 0, then fires
                            // onValueChange and onClear but not onChange.
                            NativeFieldClearButton(inputTokens, showClear, slots.clearIcon, slots.clearIconPlaceholder) {
                                fieldValue = TextFieldValue("")
                                onValueChange("")
                                formFieldState.triggerInput()
                                onClear?.invoke()
                            }
                        }
                        // loadingBeforeSuffix puts the spinner either before or after the suffix
                        // slot. Only one of the two positions is used.
                        if (loadingDefined && loadingBeforeSuffix) {
                            NativeInputSpinnerSlot(loadingActive, palette.primary)
                        }
                        slots.suffix?.let { suffix ->
                            Box(contentAlignment = Alignment.Center) {
                                suffix()
                            }
                        }
                        if (loadingDefined && !loadingBeforeSuffix) {
                            NativeInputSpinnerSlot(loadingActive, palette.primary)
                        }
                        if (showPasswordToggle && resolvedType == NativeInputType.Password) {
                            // In MouseDown mode the password shows only while pressed.
                            PasswordToggleButton(
                                visible = passwordVisible,
                                showOn = showPasswordOn ?: NativePasswordShowOn.Click,
                                visibleIcon = passwordVisibleIcon,
                                invisibleIcon = passwordInvisibleIcon,
                                onToggle = { passwordVisible = !passwordVisible },
                                onPressChange = { pressed -> passwordVisible = pressed },
                            )
                        }
                        // The single-line counter sits inline at the end of the row and uses the
                        // input font size, not countTextStyle.
                        if (showCount) {
                            Text(
                                text = countText,
                                color = palette.textMuted,
                                fontSize = textFontSize,
                            )
                        }
                    }
                },
            )
        }
        // The handle is offset by the paddings so it sits in the outer corner over the padding. A
        // drag adds its pixel delta, converted to dp, to the latest height and clamps at
        // minHeight. For example, at density 1.5 a 15px drag on an 80.dp field sets it to 90.dp.
        if (canResizeTextarea) {
            TextareaResizeHandle(
                Modifier
                    .align(Alignment.BottomEnd)
                    .offset(x = horizontalPadding, y = verticalPadding)
                    .pointerHoverIcon(NativePointerIcons.VerticalResize)
                    .pointerInput(minHeight) {
                        detectVerticalDragGestures { change, dragAmount ->
                            change.consume()
                            val nextHeight = latestTextareaHeight + with(density) { dragAmount.toDp() }
                            resizedHeight = nextHeight.coerceAtLeast(minHeight)
                        }
                    },
                palette.textDisabled,
            )
        }
    }
}
