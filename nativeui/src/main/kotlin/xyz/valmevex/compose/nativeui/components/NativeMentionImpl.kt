/*
 * Renders a mention input. It is a single-line field or a textarea that passes its text and caret
 * selection, together with the shared menu state holders, to deriveMenu, and it shows a popup of
 * options filtered by the active pattern. The value is either controlled through value or kept in
 * uncontrolledValue. It reaches the editor through fieldValue (single line) or multilineState
 * (textarea), and edits are reported through onUpdateValue. Key handlers move the highlighted
 * pendingIndex, pick an option through selectOption or close the menu through setShowMenu. The
 * popup is mounted, animated in and unmounted in a fixed order, while theme tokens and the
 * resolved size set colors, paddings, row heights and the menu width.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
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
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Shared by the focus and hover alpha animations, so both border fades follow the same curve.
 */
private val NativeMentionInputEasing = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)

/** Options whose value or label contains the typed pattern, ignoring case. */
internal fun nativeMentionFilter(pattern: String, option: NativeMentionOption): Boolean =
    option.value.contains(pattern, ignoreCase = true) || option.label.contains(pattern, ignoreCase = true)

/**
 * Composes the field, its border overlays, the optional textarea resize handle and the popup menu.
 * A null value means the text lives in uncontrolledValue, seeded once from defaultValue. The
 * separator is kept only when it is exactly one character, and each prefix is cut to its first
 * character. When a controller is given, it gets focus and blur actions that call back into this
 * composition.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativeMentionImpl(
    options: List<NativeMentionOption> = emptyList(),
    modifier: Modifier = Modifier,
    autosize: NativeMentionAutosize? = null,
    type: NativeMentionType = NativeMentionType.Text,
    separator: String = " ",
    bordered: Boolean? = null,
    disabled: Boolean? = null,
    value: String? = null,
    defaultValue: String = "",
    loading: Boolean = false,
    prefixes: List<String> = listOf("@"),
    placeholder: String = "",
    placement: NativeMentionPlacement = NativeMentionPlacement.BottomStart,
    menuMaxHeight: Dp = 224.dp,
    menuScrollConfig: NativeMentionMenuScrollConfig = NativeMentionMenuScrollConfig(),
    size: NativeSize? = null,
    renderLabel: (@Composable (NativeMentionRenderState) -> Unit)? = null,
    status: NativeStatus? = null,
    filter: (String, NativeMentionOption) -> Boolean = ::nativeMentionFilter,
    onUpdateShow: ((Boolean) -> Unit)? = null,
    onUpdateValue: ((String) -> Unit)? = null,
    onSearch: ((pattern: String, prefix: String) -> Unit)? = null,
    onSelect: ((option: NativeMentionOption, prefix: String) -> Unit)? = null,
    onFocus: ((NativeMentionFocusEvent) -> Unit)? = null,
    onBlur: ((NativeMentionFocusEvent) -> Unit)? = null,
    empty: (@Composable () -> Unit)? = null,
    controller: NativeMentionController? = null
) {
    val palette = NativeThemeDefaults.palette
    val metrics = NativeThemeDefaults.metrics
    val motion = NativeThemeDefaults.motion
    val inputTokens = NativeThemeDefaults.semantic.input
    val selectTokens = NativeThemeDefaults.semantic.select
    val inputDefaults = NativeThemeDefaults.componentDefaults.input
    val locale = NativeThemeDefaults.locale
    // Resolves size, disabled and status from the arguments, falling back to the input defaults'
    // size or Medium; focus and blur are later reported to it through triggerFocus and
    // triggerBlur.
    val formFieldState = rememberNativeFormFieldState(
        size,
        disabled,
        status,
        inputDefaults?.size ?: NativeSize.Medium
    )
    val resolvedDisabled = formFieldState.disabled
    val resolvedSize = formFieldState.size
    val resolvedStatus = formFieldState.status
    // Precedence is the explicit argument, then the theme's input default, then true.
    val resolvedBordered = bordered ?: inputDefaults?.bordered ?: true
    val density = LocalDensity.current
    val focusManager = LocalFocusManager.current
    val textMeasurer = rememberTextMeasurer()
    val interactionSource = remember { MutableInteractionSource() }
    // Both text field variants share this interaction source, so one focus flag covers whichever
    // editor is shown.
    val focusedActual = interactionSource.collectIsFocusedAsState()
    val focusRequester = remember { FocusRequester() }
    var pointerHovered by remember { mutableStateOf(false) }
    // Seeded once from defaultValue; remember has no key, so a later defaultValue does not replace
    // text already held here.
    val uncontrolledValue = remember { mutableStateOf(defaultValue) }
    // A non-null controlled value always wins over the internal copy.
    val mergedValue = value ?: uncontrolledValue.value
    // Read by the long-lived textarea collector, which would otherwise compare against a stale
    // value.
    val latestMergedValue by rememberUpdatedState(mergedValue)
    // Seeded once; later changes to mergedValue are pushed in by the LaunchedEffect keyed on
    // mergedValue.
    val multilineState = rememberTextFieldState(mergedValue)
    // Set just before a programmatic edit of multilineState, so the collector treats the next
    // emission as a sync rather than a user edit and does not report it back through
    // onUpdateValue.
    val syncingMultilineState = remember { mutableStateOf(false) }
    // The single-line editor's value; the caret starts after the last character, so "hi" starts
    // with selection 2.
    val fieldValue = remember {
        mutableStateOf(TextFieldValue(mergedValue, TextRange(mergedValue.length)))
    }
    // Holds the mention context whose pattern drives filteredOptions; null means no pattern, so
    // the filter receives "".
    val activeContext = remember { mutableStateOf<NativeMentionContext?>(null) }
    val showMenu = remember { mutableStateOf(false) }
    val lastSearchKey = remember { mutableStateOf<String?>(null) }
    // Index into filteredOptions of the highlighted option; -1 means nothing is highlighted, so
    // Enter only closes the menu.
    val pendingIndex = remember { mutableIntStateOf(-1) }
    // A counter rather than a flag: each increment is a fresh request for the menu to scroll to
    // the pending option.
    val pendingScrollSignal = remember { mutableLongStateOf(0L) }
    // Mounting is kept apart from the visible flag so the exit animation can finish before the
    // popup is removed.
    var menuMounted by remember { mutableStateOf(false) }
    var menuAnimatingIn by remember { mutableStateOf(false) }
    // Latest text layout from either editor, passed to deriveMenu with the paddings and
    // anchorRect.
    val textLayoutResult = remember { mutableStateOf<TextLayoutResult?>(null) }
    // Anchor for the popup position provider; a null value is treated as IntRect.Zero when the
    // provider is built.
    val anchorRect = remember { mutableStateOf<IntRect?>(IntRect.Zero) }
    var wrapperWidthPx by remember { mutableStateOf(0) }
    // A separator such as "," is kept; "" or ", " fall back to a single space.
    val sanitizedSeparator = separator.takeIf { it.length == 1 } ?: " "
    // Each prefix keeps only its first character, so "@@" becomes "@"; an empty list falls back to
    // listOf("@").
    val sanitizedPrefixes = prefixes.map { it.take(1) }.ifEmpty { listOf("@") }
    val multiline = type == NativeMentionType.Textarea
    val autosizeEnabled = autosize != null
    // Reads whichever holder the current mode edits, so later code can use one text regardless of
    // type.
    val currentText = if (multiline) multilineState.text.toString() else fieldValue.value.text
    // While disabled, focus and hover are both treated as false, so neither colors nor overlays
    // react.
    val focused = !resolvedDisabled && focusedActual.value
    val hovered = !resolvedDisabled && pointerHovered
    val statusColor = when (resolvedStatus) {
        NativeStatus.Default -> inputTokens.border
        NativeStatus.Success -> palette.success
        NativeStatus.Warning -> palette.warning
        NativeStatus.Error -> palette.error
    }
    val activeBorderColor = if (resolvedStatus == NativeStatus.Default) palette.primary else statusColor
    val caretColor = if (resolvedStatus == NativeStatus.Default) palette.primary else statusColor
    // Priority order: disabled, then focused, then a non-default status, then hover, then the
    // plain border; an Error field that is hovered keeps the error color.
    val borderColor = when {
        resolvedDisabled -> inputTokens.borderDisabled
        focused -> activeBorderColor
        resolvedStatus != NativeStatus.Default -> statusColor
        hovered -> inputTokens.borderHover
        else -> inputTokens.border
    }
    // The hover background applies only while not focused, so a focused field keeps the normal
    // background under the pointer.
    val backgroundColor = when {
        resolvedDisabled -> inputTokens.backgroundDisabled
        hovered && !focused -> inputTokens.backgroundHover
        else -> inputTokens.background
    }
    // Drives the focus stroke drawn over the static border; it fades from 0 to 1 over durationMid
    // instead of switching at once.
    val focusAlpha by animateFloatAsState(
        if (focused) 1.0f else 0.0f,
        tween(durationMillis = motion.durationMid, easing = NativeMentionInputEasing),
        label = "nativeMentionFocusAlpha"
    )
    // The hover stroke is wanted only for a hovered, unfocused field in Default status, so a
    // status color is never covered by the hover color.
    val hoverAlpha by animateFloatAsState(
        if (hovered && !focused && resolvedStatus == NativeStatus.Default) 1.0f else 0.0f,
        tween(durationMillis = motion.durationMid, easing = NativeMentionInputEasing),
        label = "nativeMentionHoverAlpha"
    )
    // Text line height per size; it also sets the textarea row height, so Medium rows are 20dp
    // each.
    val lineHeight = when (resolvedSize) {
        NativeSize.Tiny -> 16.dp
        NativeSize.Small -> 18.dp
        NativeSize.Medium -> 20.dp
        NativeSize.Large -> 22.dp
    }
    val singleMinHeight = when (resolvedSize) {
        NativeSize.Tiny -> metrics.heightTiny
        NativeSize.Small -> metrics.heightSmall
        NativeSize.Medium -> metrics.heightMedium
        NativeSize.Large -> metrics.heightLarge
    }
    val defaultTextareaRows = 3
    val autosizeMinRows = 1
    // Explicit autosize.minRows wins, else 1 row with autosize and 3 without, never below 1;
    // autosize with minRows 0 gives 1.
    val minRowsValue = (autosize?.minRows ?: if (autosizeEnabled) autosizeMinRows else defaultTextareaRows)
        .coerceAtLeast(1)
    // Never below minRowsValue; null when autosize is off or has no maxRows, meaning the autosize
    // height has no upper bound.
    val maxRowsValue = autosize?.maxRows?.coerceAtLeast(minRowsValue)
    val fixedInputHeight = lineHeight * defaultTextareaRows
    val minInputHeight = if (autosizeEnabled) lineHeight * minRowsValue else fixedInputHeight
    // For Medium with autosize minRows 2 and maxRows 5, the input spans 40dp to 100dp; without
    // autosize both limits are 3 rows, 60dp.
    val maxInputHeight: Dp? = if (autosizeEnabled) {
        maxRowsValue?.let { lineHeight * it }
    } else {
        fixedInputHeight
    }
    // The textarea adds 20dp for top and bottom padding, so a fixed Medium textarea starts at 60 +
    // 20 = 80dp, while a single line uses the theme's control height.
    val minHeight = if (multiline) minInputHeight + 20.dp else singleMinHeight
    val horizontalPadding = when (resolvedSize) {
        NativeSize.Tiny -> 8.dp
        NativeSize.Small -> 10.dp
        NativeSize.Medium -> 12.dp
        NativeSize.Large -> 14.dp
    }
    // Single-line paddings grow with size to center the text in the theme height; textareas use a
    // flat 10dp, 8dp for Tiny.
    val verticalPadding = if (multiline) {
        if (resolvedSize == NativeSize.Tiny) 8.dp else 10.dp
    } else {
        when (resolvedSize) {
            NativeSize.Tiny -> 3.dp
            NativeSize.Small -> 5.dp
            NativeSize.Medium -> 9.dp
            NativeSize.Large -> 11.dp
        }
    }
    // The dragged height; resetting to null whenever mode, autosize or size changes discards a
    // drag made for a different layout.
    var resizedHeight by remember(multiline, autosizeEnabled, resolvedSize) { mutableStateOf<Dp?>(null) }
    // Only a fixed textarea uses the dragged height, and never below minHeight: dragging to 50dp
    // with an 80dp minimum leaves 80dp.
    val currentTextareaHeight = if (multiline && !autosizeEnabled) {
        (resizedHeight ?: minHeight).coerceAtLeast(minHeight)
    } else {
        minHeight
    }
    // The drag detector is keyed only on minHeight, so it reads the current height through this at
    // each drag start.
    val latestTextareaHeight by rememberUpdatedState(currentTextareaHeight)
    // Outer height minus both paddings, never below three rows: 120dp Medium gives 100dp of text,
    // and 80dp gives 60dp.
    val textBodyHeight = if (multiline && !autosizeEnabled) {
        (currentTextareaHeight - verticalPadding * 2).coerceAtLeast(fixedInputHeight)
    } else {
        fixedInputHeight
    }
    // The handle is offered only for an enabled textarea without autosize, since autosize controls
    // its own height.
    val canResizeTextarea = multiline && !autosizeEnabled && !resolvedDisabled
    val textFontSize = when (resolvedSize) {
        NativeSize.Tiny -> 12.sp
        NativeSize.Small -> 14.sp
        NativeSize.Medium -> 14.sp
        NativeSize.Large -> 15.sp
    }
    val optionHeight = metrics.heightMedium
    val menuFontSize = selectTokens.menuFontSizeMedium
    val menuTextStyle = TextStyle(fontSize = menuFontSize, lineHeight = 20.sp)
    val shape = RoundedCornerShape(metrics.radiusSmall)
    val menuShape = RoundedCornerShape(6.dp)
    val menuTransformOrigin = mentionMenuTransformOrigin(placement)
    // Rebuilt whenever the placement or anchor rectangle changes, so the popup follows the caret
    // anchor.
    val menuPositionProvider = remember(placement, anchorRect.value) {
        NativeMentionPopupPositionProvider(placement, anchorRect.value ?: IntRect.Zero, 6, 8)
    }
    // Recomputed when options or the active pattern change; with no active context the pattern is
    // "", which with the default filter keeps every option.
    val filteredOptions = remember(options, activeContext.value?.pattern) {
        val pattern = activeContext.value?.pattern ?: ""
        options.filter { filter(pattern, it) }
    }
    // Menu width follows the longest label, with extra room when options render custom content.
    val menuWidth = remember(filteredOptions, renderLabel, density) {
        val longestLabelPx = filteredOptions.maxOfOrNull { option ->
            textMeasurer.measure(option.label, menuTextStyle).size.width
        } ?: 0
        val customRenderReservePx = with(density) {
            if (renderLabel != null || filteredOptions.any { it.render != null }) 84.dp.roundToPx() else 0
        }
        // Longest label plus reserve plus 28dp, clamped to 146dp to 260dp. At density 1, a 100px
        // label gives 128 and is raised to 146dp; the same label with custom rendering gives
        // 212dp.
        with(density) {
            (longestLabelPx + customRenderReservePx + 28.dp.roundToPx())
                .coerceIn(146.dp.roundToPx(), 260.dp.roundToPx())
                .toDp()
        }
    }
    // Pushes a changed mergedValue into the active editor and re-derives the menu for the new
    // text. Each branch runs only when the editor text differs, so a value that just echoes an
    // edit back does nothing.
    LaunchedEffect(mergedValue) {
        if (multiline) {
            if (mergedValue != multilineState.text.toString()) {
                // The caret is clamped to the new text: caret 10 with a four-character value
                // becomes 4.
                val cursor = multilineState.selection.end.coerceIn(0, mergedValue.length)
                // Must be set before the edit so the collector's resulting emission is swallowed
                // instead of reported to onUpdateValue.
                syncingMultilineState.value = true
                multilineState.edit {
                    replace(0, length, mergedValue)
                    selection = TextRange(cursor)
                }
                // Called with the new text and clamped caret directly, since the collector's own
                // deriveMenu call runs later.
                deriveMenu(
                    currentText, resolvedDisabled, sanitizedSeparator, sanitizedPrefixes, onSearch,
                    multiline, multilineState, fieldValue, focusedActual, onUpdateShow, showMenu,
                    activeContext, lastSearchKey, pendingIndex, pendingScrollSignal, density,
                    textLayoutResult, horizontalPadding, verticalPadding, anchorRect,
                    mergedValue, TextRange(cursor)
                )
            }
        } else if (mergedValue != fieldValue.value.text) {
            // Stored before deriveMenu so the menu is derived from the same value the field will
            // show.
            val nextFieldValue = nativeTextFieldValueWithPreservedSelection(fieldValue.value, mergedValue)
            fieldValue.value = nextFieldValue
            deriveMenu(
                currentText, resolvedDisabled, sanitizedSeparator, sanitizedPrefixes, onSearch,
                multiline, multilineState, fieldValue, focusedActual, onUpdateShow, showMenu,
                activeContext, lastSearchKey, pendingIndex, pendingScrollSignal, density,
                textLayoutResult, horizontalPadding, verticalPadding, anchorRect,
                nextFieldValue.text, nextFieldValue.selection
            )
        }
    }
    // The textarea collector below outlives recompositions, so it reads the latest mode,
    // callbacks, prefixes and separator through these.
    val latestValue by rememberUpdatedState(value)
    val latestOnUpdateValue by rememberUpdatedState(onUpdateValue)
    // The lambda is rebuilt each composition and captures the current arguments; the collector
    // calls it through this holder.
    val latestDeriveMenu by rememberUpdatedState { text: String, selection: TextRange ->
        deriveMenu(
            currentText, resolvedDisabled, sanitizedSeparator, sanitizedPrefixes, onSearch,
            multiline, multilineState, fieldValue, focusedActual, onUpdateShow, showMenu,
            activeContext, lastSearchKey, pendingIndex, pendingScrollSignal, density,
            textLayoutResult, horizontalPadding, verticalPadding, anchorRect,
            text, selection
        )
    }
    // Runs only in textarea mode and restarts when the mode changes. It emits on text or selection
    // changes, so moving the caret alone also re-derives the menu.
    LaunchedEffect(multiline) {
        if (!multiline) {
            return@LaunchedEffect
        }
        snapshotFlow { multilineState.text.toString() to multilineState.selection }
            .collect { (text, selection) ->
                if (syncingMultilineState.value) {
                    syncingMultilineState.value = false
                } else if (text != latestMergedValue) {
                    // A controlled parent owns the text, so only the uncontrolled copy is written
                    // here.
                    if (latestValue == null) {
                        uncontrolledValue.value = text
                    }
                    latestOnUpdateValue?.invoke(text)
                }
                // Runs for every emission, including swallowed sync emissions, so the menu always
                // matches the current caret.
                latestDeriveMenu(text, selection)
            }
    }
    // Reruns when the menu opens or its list changes, so the highlight always points into the
    // current list.
    LaunchedEffect(showMenu.value, filteredOptions) {
        if (showMenu.value) {
            // Highlights the first enabled option: for [disabled, enabled] this is 1, and it is -1
            // when all are disabled or the list is empty.
            val nextPending = filteredOptions.indexOfFirst { !it.disabled }
            pendingIndex.intValue = nextPending.coerceAtLeast(-1)
            // Asks the menu to scroll the new highlight into view, even when the index did not
            // change.
            pendingScrollSignal.longValue += 1L
        }
    }
    // Opening mounts the popup and then starts the enter animation a frame later. Closing stops
    // the animation, waits durationFast for the exit, and then unmounts. Because the effect is
    // keyed on showMenu, reopening during the wait cancels the pending unmount.
    LaunchedEffect(showMenu.value) {
        if (showMenu.value) {
            menuMounted = true
            // Wait one frame so the menu is mounted before its enter animation starts.
            withFrameNanos { }
            menuAnimatingIn = true
            return@LaunchedEffect
        }
        menuAnimatingIn = false
        delay(motion.durationFast.toLong())
        // Checked again after the delay so a menu reopened meanwhile is not removed.
        if (!showMenu.value) {
            menuMounted = false
        }
    }
    // Reinstalled whenever the controller or disabled state changes, so focusAction sees the
    // current disabled value.
    LaunchedEffect(controller, resolvedDisabled) {
        controller?.focusAction = {
            if (!resolvedDisabled) {
                focusRequester.requestFocus()
            }
        }
        // Closes the menu before clearing focus; force = true clears focus even if a focused node
        // would otherwise keep it.
        controller?.blurAction = {
            setShowMenu(onUpdateShow, showMenu, activeContext, lastSearchKey, pendingIndex, pendingScrollSignal, false)
            focusManager.clearFocus(force = true)
        }
    }
    // Resets both actions to no-ops when the controller changes or this leaves composition, so the
    // old controller no longer calls into this field.
    DisposableEffect(controller) {
        onDispose {
            controller?.focusAction = { }
            controller?.blurAction = { }
        }
    }
    // Hover is tracked on the outer box, so it also covers the resize handle placed inside it.
    Box(
        modifier = modifier
            .onSizeChanged { wrapperWidthPx = it.width }
            .onPointerEvent(PointerEventType.Enter) { pointerHovered = true }
            .onPointerEvent(PointerEventType.Exit) { pointerHovered = false }
    ) {
        // The visible field: background, static border, focus-on-release, animated overlays and
        // the height rules for each mode.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(backgroundColor, shape)
                .border(if (resolvedBordered) 1.dp else 0.dp, borderColor, shape)
                .onPointerEvent(PointerEventType.Release) {
                    // A release anywhere in the box, padding included, focuses the editor and
                    // re-derives the menu from the current caret.
                    if (!resolvedDisabled) {
                        focusRequester.requestFocus()
                        deriveMenu(
                            currentText, resolvedDisabled, sanitizedSeparator, sanitizedPrefixes, onSearch,
                            multiline, multilineState, fieldValue, focusedActual, onUpdateShow, showMenu,
                            activeContext, lastSearchKey, pendingIndex, pendingScrollSignal, density,
                            textLayoutResult, horizontalPadding, verticalPadding, anchorRect,
                            currentText, activeSelection(multiline, multilineState, fieldValue)
                        )
                    }
                }
                .drawWithContent {
                    // Content is drawn first, so the animated strokes sit on top of the static
                    // border and fade over it.
                    drawContent()
                    val cornerRadius = CornerRadius(metrics.radiusSmall.toPx())
                    val strokeWidth = 1.dp.toPx()
                    // Matches the hoverAlpha condition; the status check also stops a fading hover
                    // stroke from showing once a status applies.
                    if (resolvedStatus == NativeStatus.Default && hoverAlpha > 0f) {
                        drawRoundRect(
                            color = inputTokens.borderHover,
                            cornerRadius = cornerRadius,
                            style = Stroke(strokeWidth),
                            alpha = hoverAlpha
                        )
                    }
                    // Drawn after the hover stroke, so the focus color wins while both are fading.
                    if (focusAlpha > 0f) {
                        drawRoundRect(
                            color = activeBorderColor,
                            cornerRadius = cornerRadius,
                            style = Stroke(strokeWidth),
                            alpha = focusAlpha
                        )
                    }
                }
                .defaultMinSize(minHeight = minHeight)
                .then(
                    if (multiline && autosizeEnabled) {
                        // Autosize textarea: at least minHeight, at most the row limit plus 20dp
                        // of padding, or no upper bound when maxRows is absent.
                        Modifier.heightIn(minHeight, maxInputHeight?.let { it + 20.dp } ?: Dp.Unspecified)
                    } else if (multiline) {
                        // A fixed textarea takes the exact clamped height, which the resize handle
                        // changes.
                        Modifier.height(currentTextareaHeight)
                    } else {
                        // A single line sets no extra height beyond defaultMinSize.
                        Modifier
                    }
                )
                .padding(horizontalPadding, verticalPadding),
            contentAlignment = if (multiline) Alignment.TopStart else Alignment.CenterStart
        ) {
            if (multiline) {
                // State-based editor: edits are not delivered by a callback but reach the
                // snapshotFlow collector above.
                BasicTextField(
                    state = multilineState,
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(
                            if (autosizeEnabled) {
                                Modifier.heightIn(minInputHeight, maxInputHeight ?: Dp.Unspecified)
                            } else {
                                Modifier.height(textBodyHeight)
                            }
                        )
                        .focusRequester(focusRequester)
                        .onPreviewKeyEvent { event ->
                            if (event.type != KeyEventType.KeyDown) {
                                return@onPreviewKeyEvent false
                            }
                            when (event.key) {
                                // The result of movePending decides whether the arrow key is
                                // consumed or moves the caret.
                                Key.DirectionUp ->
                                    movePending(filteredOptions, showMenu, pendingIndex, pendingScrollSignal, -1)

                                Key.DirectionDown ->
                                    movePending(filteredOptions, showMenu, pendingIndex, pendingScrollSignal, 1)

                                // While the menu is shown, Enter is always consumed, so no newline
                                // is inserted; with the menu hidden it returns false and the
                                // textarea gets a newline.
                                Key.Enter, Key.NumPadEnter -> if (showMenu.value) {
                                    // getOrNull turns a pendingIndex of -1, or an index past the
                                    // list, into null, which closes the menu instead of selecting.
                                    val option = filteredOptions.getOrNull(pendingIndex.intValue)
                                    if (option != null) {
                                        selectOption(
                                            currentText, sanitizedSeparator, multiline, multilineState, onSelect,
                                            focusRequester, activeContext, syncingMultilineState, fieldValue, value,
                                            onUpdateValue, formFieldState, uncontrolledValue, onUpdateShow, showMenu,
                                            lastSearchKey, pendingIndex, pendingScrollSignal, option
                                        )
                                    } else {
                                        setShowMenu(
                                            onUpdateShow, showMenu, activeContext, lastSearchKey,
                                            pendingIndex, pendingScrollSignal, false
                                        )
                                    }
                                    true
                                } else {
                                    false
                                }

                                // Escape is consumed only when it closes an open menu; otherwise
                                // it passes on.
                                Key.Escape -> if (showMenu.value) {
                                    setShowMenu(
                                        onUpdateShow, showMenu, activeContext, lastSearchKey,
                                        pendingIndex, pendingScrollSignal, false
                                    )
                                    true
                                } else {
                                    false
                                }

                                else -> false
                            }
                        }
                        .onPointerEvent(PointerEventType.Release) {
                            // Reads the caret straight from multilineState after the click has
                            // placed it, so the menu follows the clicked position.
                            deriveMenu(
                                currentText, resolvedDisabled, sanitizedSeparator, sanitizedPrefixes, onSearch,
                                multiline, multilineState, fieldValue, focusedActual, onUpdateShow, showMenu,
                                activeContext, lastSearchKey, pendingIndex, pendingScrollSignal, density,
                                textLayoutResult, horizontalPadding, verticalPadding, anchorRect,
                                multilineState.text.toString(), multilineState.selection
                            )
                        },
                    enabled = !resolvedDisabled,
                    textStyle = TextStyle(
                        color = if (resolvedDisabled) palette.textDisabled else palette.text,
                        fontSize = textFontSize,
                        lineHeight = lineHeight.value.sp
                    ),
                    lineLimits = if (autosizeEnabled) {
                        // Autosize allows minRowsValue up to maxRowsValue rows, using
                        // Int.MAX_VALUE when no maximum is set.
                        TextFieldLineLimits.MultiLine(minRowsValue, maxRowsValue ?: Int.MAX_VALUE)
                    } else {
                        // Without autosize, the textarea is fixed at exactly three rows.
                        TextFieldLineLimits.MultiLine(defaultTextareaRows, defaultTextareaRows)
                    },
                    onTextLayout = { getResult -> textLayoutResult.value = getResult() },
                    interactionSource = interactionSource,
                    cursorBrush = SolidColor(caretColor),
                    decorator = TextFieldDecorator { innerTextField ->
                        Box {
                            // Drawn under the inner field only while the text is empty and a
                            // placeholder is set, in the disabled text color.
                            if (currentText.isEmpty() && placeholder.isNotEmpty()) {
                                BasicText(
                                    text = placeholder,
                                    style = TextStyle(
                                        color = palette.textDisabled,
                                        fontSize = textFontSize,
                                        lineHeight = lineHeight.value.sp
                                    )
                                )
                            }
                            innerTextField()
                        }
                    }
                )
            } else {
                // Controlled by fieldValue, so this composable decides which edits stick and when
                // the menu is re-derived.
                BasicTextField(
                    value = fieldValue.value,
                    onValueChange = { next ->
                        if (!resolvedDisabled) {
                            // Computed before fieldValue is replaced; a caret move with the same
                            // text updates the selection and the menu but does not call
                            // onUpdateValue.
                            val textChanged = next.text != fieldValue.value.text
                            fieldValue.value = next
                            if (textChanged) {
                                // Only the uncontrolled copy is written; a controlled parent must
                                // pass the new text back through value.
                                if (value == null) {
                                    uncontrolledValue.value = next.text
                                }
                                onUpdateValue?.invoke(next.text)
                            }
                            // Given the new value's text and selection rather than fieldValue, so
                            // the caret position just typed is used.
                            deriveMenu(
                                currentText, resolvedDisabled, sanitizedSeparator, sanitizedPrefixes, onSearch,
                                multiline, multilineState, fieldValue, focusedActual, onUpdateShow, showMenu,
                                activeContext, lastSearchKey, pendingIndex, pendingScrollSignal, density,
                                textLayoutResult, horizontalPadding, verticalPadding, anchorRect,
                                next.text, next.selection
                            )
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester)
                        .onPreviewKeyEvent { event ->
                            if (event.type != KeyEventType.KeyDown) {
                                return@onPreviewKeyEvent false
                            }
                            when (event.key) {
                                Key.DirectionUp ->
                                    movePending(filteredOptions, showMenu, pendingIndex, pendingScrollSignal, -1)

                                Key.DirectionDown ->
                                    movePending(filteredOptions, showMenu, pendingIndex, pendingScrollSignal, 1)

                                // As in the textarea, Enter is consumed only while the menu is
                                // shown; otherwise the single-line field handles it as usual.
                                Key.Enter, Key.NumPadEnter -> if (showMenu.value) {
                                    val option = filteredOptions.getOrNull(pendingIndex.intValue)
                                    if (option != null) {
                                        selectOption(
                                            currentText, sanitizedSeparator, multiline, multilineState, onSelect,
                                            focusRequester, activeContext, syncingMultilineState, fieldValue, value,
                                            onUpdateValue, formFieldState, uncontrolledValue, onUpdateShow, showMenu,
                                            lastSearchKey, pendingIndex, pendingScrollSignal, option
                                        )
                                    } else {
                                        setShowMenu(
                                            onUpdateShow, showMenu, activeContext, lastSearchKey,
                                            pendingIndex, pendingScrollSignal, false
                                        )
                                    }
                                    true
                                } else {
                                    false
                                }

                                Key.Escape -> if (showMenu.value) {
                                    setShowMenu(
                                        onUpdateShow, showMenu, activeContext, lastSearchKey,
                                        pendingIndex, pendingScrollSignal, false
                                    )
                                    true
                                } else {
                                    false
                                }

                                else -> false
                            }
                        }
                        .onPointerEvent(PointerEventType.Release) {
                            // Reads fieldValue after the click has moved the caret, so the menu
                            // follows the clicked position.
                            deriveMenu(
                                currentText, resolvedDisabled, sanitizedSeparator, sanitizedPrefixes, onSearch,
                                multiline, multilineState, fieldValue, focusedActual, onUpdateShow, showMenu,
                                activeContext, lastSearchKey, pendingIndex, pendingScrollSignal, density,
                                textLayoutResult, horizontalPadding, verticalPadding, anchorRect,
                                fieldValue.value.text, fieldValue.value.selection
                            )
                        },
                    enabled = !resolvedDisabled,
                    textStyle = TextStyle(
                        color = if (resolvedDisabled) palette.textDisabled else palette.text,
                        fontSize = textFontSize,
                        lineHeight = lineHeight.value.sp
                    ),
                    singleLine = true,
                    maxLines = 1,
                    minLines = 1,
                    onTextLayout = { textLayoutResult.value = it },
                    interactionSource = interactionSource,
                    cursorBrush = SolidColor(caretColor),
                    decorationBox = { innerTextField ->
                        Box {
                            // Checks fieldValue directly because this editor owns its text; shown
                            // only when empty and a placeholder is set.
                            if (fieldValue.value.text.isEmpty() && placeholder.isNotEmpty()) {
                                BasicText(
                                    text = placeholder,
                                    style = TextStyle(
                                        color = palette.textDisabled,
                                        fontSize = textFontSize,
                                        lineHeight = lineHeight.value.sp
                                    )
                                )
                            }
                            innerTextField()
                        }
                    }
                )
            }
        }
        // Reruns on each focus change, reporting it to the caller and to the form field state.
        LaunchedEffect(focusedActual.value) {
            if (focusedActual.value) {
                onFocus?.invoke(NativeMentionFocusEvent(currentText, type))
                formFieldState.triggerFocus()
                // On focus gain the menu is derived at the current caret, so focusing with the
                // caret right after a prefix can show the menu straight away.
                deriveMenu(
                    currentText, resolvedDisabled, sanitizedSeparator, sanitizedPrefixes, onSearch,
                    multiline, multilineState, fieldValue, focusedActual, onUpdateShow, showMenu,
                    activeContext, lastSearchKey, pendingIndex, pendingScrollSignal, density,
                    textLayoutResult, horizontalPadding, verticalPadding, anchorRect,
                    currentText, activeSelection(multiline, multilineState, fieldValue)
                )
            } else {
                // On focus loss the menu is always closed after the blur is reported.
                onBlur?.invoke(NativeMentionFocusEvent(currentText, type))
                formFieldState.triggerBlur()
                setShowMenu(onUpdateShow, showMenu, activeContext, lastSearchKey, pendingIndex, pendingScrollSignal, false)
            }
        }
        // Placed in the outer box over the field's bottom-right corner, outside the inner padding.
        if (canResizeTextarea) {
            NativeMentionResizeHandle(
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 2.dp, bottom = 2.dp)
                    .pointerHoverIcon(NativePointerIcons.VerticalResize)
                    .pointerInput(minHeight) {
                        // Per-gesture values: the drag is added to the height at drag start rather
                        // than to the live height, so clamping does not drift.
                        var startHeightPx = 0f
                        var accumulatedDragY = 0f
                        // Starting at 80dp and dragging 40px down at density 1 gives 120dp;
                        // dragging 60px up from 80dp gives 20dp, which is raised back to
                        // minHeight.
                        detectDragGestures(
                            onDragStart = {
                                startHeightPx = with(density) { latestTextareaHeight.toPx() }
                                accumulatedDragY = 0f
                            },
                            onDrag = { change, dragAmount ->
                                change.consume()
                                accumulatedDragY += dragAmount.y
                                resizedHeight = with(density) { (startHeightPx + accumulatedDragY).toDp() }
                                    .coerceAtLeast(minHeight)
                            }
                        )
                    },
                palette.textDisabled
            )
        }
        // The popup stays in composition while menuMounted is true, which lasts through the exit
        // animation after showMenu turns false.
        if (menuMounted) {
            // Keying on placement creates a new popup layer when the placement changes, instead of
            // reusing one positioned for the old side.
            key(placement) {
                // menuAnimatingIn is the visible flag and durationFast the exit time, matching the
                // unmount delay above; a dismiss request closes the menu through the same
                // setShowMenu path as Escape.
                NativePopupLayer(
                    menuAnimatingIn,
                    menuPositionProvider,
                    exitDurationMillis = motion.durationFast,
                    onDismissRequest = {
                        setShowMenu(
                            onUpdateShow, showMenu, activeContext, lastSearchKey,
                            pendingIndex, pendingScrollSignal, false
                        )
                    }
                ) { overlayMotion ->
                    NativeMentionMenuContent(
                        menuWidth, menuTransformOrigin, menuShape, selectTokens, loading, filteredOptions,
                        optionHeight, menuFontSize, menuMaxHeight, menuScrollConfig, renderLabel, currentText,
                        sanitizedSeparator, multiline, multilineState, value, onUpdateValue, formFieldState,
                        onSelect, onUpdateShow, palette, empty, locale, pendingIndex, pendingScrollSignal,
                        focusRequester, activeContext, syncingMultilineState, fieldValue, uncontrolledValue,
                        showMenu, lastSearchKey, overlayMotion
                    )
                }
            }
        }
    }
}
