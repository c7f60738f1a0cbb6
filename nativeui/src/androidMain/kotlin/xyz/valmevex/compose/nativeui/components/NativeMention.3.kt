/*
 * Renders a text input, either single-line or a textarea, that opens a popup menu of options while
 * the caret sits in a mention context detected from the text, the separator and the prefixes. A
 * picked option is spliced into the text, by click or by the keyboard. The shown text comes from
 * either the caller's value or an internal copy and is pushed into a TextFieldState. A snapshot
 * collector sends each user edit back out through onUpdateValue and passes each text or caret
 * change to deriveMenu, which sets the menu's context, search callback, anchor and visibility. The
 * popup is staged through showMenu, menuMounted and menuAnimatingIn so it mounts before animating
 * in and unmounts only after its exit delay, and a controller binding lets outside code focus or
 * blur the field.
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
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus
import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Drives both the focus-ring and hover-ring fades below; these control points give a curve that
 * starts briskly and settles slowly.
 */
private val NativeMentionInputEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

/**
 * Every parameter has a default, so a caller overrides only what it needs. defaultValue seeds the
 * internal text only on first composition, because it is read inside remember; later changes to it
 * are not picked up.
 */
@Composable
private fun NativeMentionImpl(
    options: List<NativeMentionOption> = emptyList(),
    modifier: Modifier = Modifier,
    autosize: NativeMentionAutosize? = null,
    type: NativeMentionType = NativeMentionType.Text,
    separator: String = " ",
    bordered: Boolean? = null,
    disabled: Boolean? = null,
    value: String? = null,
    defaultValue: String = "",
    controlled: Boolean = false,
    loading: Boolean = false,
    prefixes: List<String> = listOf("@"),
    placeholder: String = "",
    placement: NativeMentionPlacement = NativeMentionPlacement.BottomStart,
    menuMaxHeight: Dp = 224.dp,
    menuScrollConfig: NativeMentionMenuScrollConfig = NativeMentionMenuScrollConfig(),
    size: NativeSize? = null,
    renderLabel: (@Composable (NativeMentionRenderState) -> Unit)? = null,
    status: NativeStatus? = null,
    filter: (pattern: String, option: NativeMentionOption) -> Boolean = { _, _ -> true },
    onUpdateShow: ((Boolean) -> Unit)? = null,
    onUpdateValue: ((String) -> Unit)? = null,
    onSearch: ((pattern: String, prefix: String) -> Unit)? = null,
    onSelect: ((NativeMentionOption, prefix: String) -> Unit)? = null,
    onFocus: ((NativeMentionFocusEvent) -> Unit)? = null,
    onBlur: ((NativeMentionFocusEvent) -> Unit)? = null,
    empty: (@Composable () -> Unit)? = null,
    controller: NativeMentionController? = null,
) {
    val palette = NativeThemeDefaults.palette
    val metrics = NativeThemeDefaults.metrics
    val motion = NativeThemeDefaults.motion
    val inputTokens = NativeThemeDefaults.semantic.input
    val selectTokens = NativeThemeDefaults.semantic.select
    val inputDefaults = NativeThemeDefaults.componentDefaults.input
    val locale = NativeThemeDefaults.locale
    // Size, disabled and status are resolved through the shared form-field state, with the input
    // component's default size and then Medium as the size fallback; the same object is later told
    // about each change, focus and blur.
    val formFieldState = rememberNativeFormFieldState(
        size = size,
        disabled = disabled,
        status = status,
        fallbackSize = inputDefaults?.size ?: NativeSize.Medium,
    )
    val resolvedDisabled = formFieldState.disabled
    val resolvedSize = formFieldState.size
    val resolvedStatus = formFieldState.status
    // An explicit argument wins, then the input component default, and a border is drawn when
    // neither is set.
    val resolvedBordered = bordered ?: inputDefaults?.bordered ?: true
    val density = LocalDensity.current
    val focusManager = LocalFocusManager.current
    val textMeasurer = rememberTextMeasurer()
    val interactionSource = remember { MutableInteractionSource() }
    // Raw focus from the text field's interaction source; the menu logic and the focus events use
    // this value, while styling uses the disabled-masked focused below.
    val focusedActual by interactionSource.collectIsFocusedAsState()
    val focusRequester = remember { FocusRequester() }
    // Each mode keeps its own scroll state and, further down, its own TextFieldState, so switching
    // type swaps to a separate state rather than reusing the other mode's caret and scroll.
    val singleLineScrollState = rememberScrollState()
    val multilineScrollState = rememberScrollState()
    val binding = remember { NativeMentionControllerBinding() }
    var pointerHovered by remember { mutableStateOf(false) }
    var uncontrolledValue by remember { mutableStateOf(defaultValue) }
    // mergedValue is the text the field is synced to by the effect further down; both helpers
    // decide it from value, controlled and, for the merged text, uncontrolledValue.
    val isControlled = nativeMentionIsControlled(value, controlled)
    val mergedValue = nativeMentionResolvedValue(value, uncontrolledValue, controlled)
    // The initial text is taken only when the state is first remembered; later changes to
    // mergedValue reach the field through the syncing effect, not through this call.
    val singleLineState = rememberTextFieldState(mergedValue)
    val multilineState = rememberTextFieldState(mergedValue)
    val multiline = type == NativeMentionType.Textarea
    val textState = if (multiline) multilineState else singleLineState
    val textScrollState = if (multiline) multilineScrollState else singleLineScrollState
    // Set just before each edit the component makes itself, so the collector skips reporting that
    // emission as a user edit; it is keyed on textState so switching type starts with the flag
    // cleared.
    var syncingTextState by remember(textState) { mutableStateOf(false) }
    var activeContext by remember { mutableStateOf<NativeMentionContext?>(null) }
    var showMenu by remember { mutableStateOf(false) }
    // The (pattern, prefix) pair last reported to onSearch, used to avoid repeating the same
    // search; clearing it when the menu hides makes a reopen with the same pattern search again.
    var lastSearchKey by remember { mutableStateOf<Pair<String, String>?>(null) }
    // Index into filteredOptions, not into the enabled list, of the highlighted option; -1 means
    // nothing is highlighted.
    var pendingIndex by remember { mutableIntStateOf(-1) }
    // A counter, not a value: bumping it restarts the menu's scroll-into-view effect even when the
    // highlighted index itself did not change.
    var pendingScrollSignal by remember { mutableLongStateOf(0L) }
    var menuMounted by remember { mutableStateOf(false) }
    var menuAnimatingIn by remember { mutableStateOf(false) }
    var textLayoutResult by remember { mutableStateOf<TextLayoutResult?>(null) }
    var anchorRect by remember { mutableStateOf(IntRect.Zero) }
    // Null until the focus effect first runs, so the first call to nativeMentionFocusTransition
    // can tell a starting state from a real change.
    var lastFocusState by remember { mutableStateOf<Boolean?>(null) }
    // An empty separator falls back to one space. Prefixes drop empty and repeated entries, so
    // listOf("@", "", "#", "@") becomes ["@", "#"], and a list with no usable entry becomes ["@"].
    val sanitizedSeparator = separator.ifEmpty { " " }
    val sanitizedPrefixes = prefixes.filter(String::isNotEmpty).distinct().ifEmpty { listOf("@") }
    val autosizeEnabled = autosize != null
    val currentText = textState.text.toString()
    val focused = !resolvedDisabled && focusedActual
    val hovered = !resolvedDisabled && pointerHovered

    val statusColor = when (resolvedStatus) {
        NativeStatus.Default -> inputTokens.border
        NativeStatus.Success -> palette.success
        NativeStatus.Warning -> palette.warning
        NativeStatus.Error -> palette.error
    }
    // With a non-default status the focus ring and caret keep the status colour instead of
    // switching to primary.
    val activeBorderColor = if (resolvedStatus == NativeStatus.Default) palette.primary else statusColor
    val caretColor = if (resolvedStatus == NativeStatus.Default) palette.primary else statusColor
    // The order sets priority: disabled beats focus, focus beats status, status beats hover, so an
    // Error field shows the error colour while hovered but the status-coloured active border while
    // focused.
    val borderColor = when {
        resolvedDisabled -> inputTokens.borderDisabled
        focused -> activeBorderColor
        resolvedStatus != NativeStatus.Default -> statusColor
        hovered -> inputTokens.borderHover
        else -> inputTokens.border
    }
    val backgroundColor = when {
        resolvedDisabled -> inputTokens.backgroundDisabled
        // The hover background is skipped while focused, so clicking into a hovered field returns
        // it to the normal background.
        hovered && !focused -> inputTokens.backgroundHover
        else -> inputTokens.background
    }
    val focusAlpha by animateFloatAsState(
        targetValue = if (focused) 1f else 0f,
        animationSpec = tween(motion.durationMid, easing = NativeMentionInputEasing),
        label = "nativeMentionFocusAlpha",
    )
    // Hover emphasis fades in only for a default-status field that is not focused; the draw step
    // checks the status again before using it.
    val hoverAlpha by animateFloatAsState(
        targetValue = if (hovered && !focused && resolvedStatus == NativeStatus.Default) 1f else 0f,
        animationSpec = tween(motion.durationMid, easing = NativeMentionInputEasing),
        label = "nativeMentionHoverAlpha",
    )
    val textLineHeight = when (resolvedSize) {
        NativeSize.Tiny -> 16.sp
        NativeSize.Small -> 18.sp
        NativeSize.Medium -> 20.sp
        NativeSize.Large -> 22.sp
    }
    // The sp line height is turned into dp here so it can be multiplied by row counts for the
    // height maths below.
    val lineHeightDp = nativeMentionLineHeightDp(textLineHeight, density)
    val singleMinHeight = when (resolvedSize) {
        NativeSize.Tiny -> metrics.heightTiny
        NativeSize.Small -> metrics.heightSmall
        NativeSize.Medium -> metrics.heightMedium
        NativeSize.Large -> metrics.heightLarge
    }
    // Without autosize the textarea is three rows. With autosize, minRows defaults to 1 and is
    // raised to at least 1, and maxRows is raised to at least minRows, so minRows 4 with maxRows 2
    // gives 4 and 4.
    val defaultTextareaRows = 3
    val autosizeMinRows = 1
    val minRowsValue = (autosize?.minRows ?: if (autosizeEnabled) autosizeMinRows else defaultTextareaRows).coerceAtLeast(1)
    val maxRowsValue = autosize?.maxRows?.coerceAtLeast(minRowsValue)
    val horizontalPadding = when (resolvedSize) {
        NativeSize.Tiny -> 8.dp
        NativeSize.Small -> 10.dp
        NativeSize.Medium -> 12.dp
        NativeSize.Large -> 14.dp
    }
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
    // Worked case, taking lineHeightDp as 20dp: a fixed textarea is 60dp of text, and with 10dp
    // vertical padding its minHeight is 80dp. A Medium single-line field takes the larger of
    // metrics.heightMedium and 20 + 2 × 9 = 38dp.
    val fixedInputHeight = lineHeightDp * defaultTextareaRows
    val minInputHeight = if (autosizeEnabled) lineHeightDp * minRowsValue else fixedInputHeight
    // Null when autosize has no maxRows, which leaves the autosize height unbounded above; without
    // autosize both bounds equal the fixed three-row height.
    val maxInputHeight = if (autosizeEnabled) maxRowsValue?.let { lineHeightDp * it } else fixedInputHeight
    val minHeight = if (multiline) minInputHeight + verticalPadding * 2 else maxOf(singleMinHeight, lineHeightDp + verticalPadding * 2)
    // Height set by dragging the resize handle; it is forgotten whenever the mode, the autosize
    // setting or the size changes, so a stale drag height never carries over.
    var resizedHeight by remember(multiline, autosizeEnabled, resolvedSize) { mutableStateOf<Dp?>(null) }
    // Only a fixed textarea uses the dragged height, and never below minHeight; the other modes
    // always use minHeight.
    val currentTextareaHeight = if (multiline && !autosizeEnabled) (resizedHeight ?: minHeight).coerceAtLeast(minHeight) else minHeight
    // Lets the drag handler, whose pointerInput block is not restarted on each height change, read
    // the height in effect when a drag starts.
    val latestTextareaHeight by rememberUpdatedState(currentTextareaHeight)
    // Height for the inner text field: the outer height minus both paddings, but never under three
    // rows, so dragging to 150dp with 10dp padding gives 130dp.
    val textBodyHeight = if (multiline && !autosizeEnabled) (currentTextareaHeight - verticalPadding * 2).coerceAtLeast(fixedInputHeight) else fixedInputHeight
    val canResizeTextarea = multiline && !autosizeEnabled && !resolvedDisabled
    val textFontSize = when (resolvedSize) {
        NativeSize.Tiny -> 12.sp
        NativeSize.Small -> 14.sp
        NativeSize.Medium -> 14.sp
        NativeSize.Large -> 15.sp
    }
    // Every menu row uses this one fixed height, which the scroll-into-view arithmetic in the menu
    // relies on.
    val optionHeight = metrics.heightMedium
    val menuFontSize = selectTokens.menuFontSizeMedium
    val menuTextStyle = TextStyle(fontSize = menuFontSize, lineHeight = 20.sp)
    val shape = RoundedCornerShape(metrics.radiusSmall)
    val menuShape = RoundedCornerShape(6.dp)
    val menuTransformOrigin = mentionMenuTransformOrigin(placement)
    // Rebuilt whenever the caret anchor moves, so the popup follows the caret; the 6dp gap and 8dp
    // viewport margin are converted to pixels at the current density.
    val menuPositionProvider = remember(placement, anchorRect, density) {
        NativeMentionPopupPositionProvider(
            placement = placement,
            anchorRect = anchorRect,
            anchorGap = with(density) { 6.dp.roundToPx() },
            viewportMargin = with(density) { 8.dp.roundToPx() },
        )
    }
    // Re-filters when the pattern changes; with no active context the pattern is empty, and the
    // default filter keeps every option.
    val filteredOptions = remember(options, activeContext?.pattern, filter) {
        val pattern = activeContext?.pattern.orEmpty()
        options.filter { filter(pattern, it) }
    }
    // Every option is measured once here rather than just the filtered ones, so narrowing the
    // filter only looks widths up.
    val optionLabelWidths = remember(options, menuTextStyle, textMeasurer) {
        options.associateWith { option ->
            textMeasurer.measure(option.label, style = menuTextStyle).size.width
        }
    }
    // Worked case at density 2 with a 150px longest label and no custom content: 150 + 56 = 206px,
    // raised to the 292px lower bound, giving a 146dp menu. The result always lies between 146dp
    // and 260dp.
    val menuWidth = remember(filteredOptions, renderLabel, density, optionLabelWidths) {
        val longestLabelPx = filteredOptions.maxOfOrNull { optionLabelWidths[it] ?: 0 } ?: 0
        // Options with custom content get extra room next to the measured label.
        val customRenderReservePx = with(density) {
            if (renderLabel != null || filteredOptions.any { it.render != null }) 84.dp.roundToPx() else 0
        }
        with(density) {
            (longestLabelPx + customRenderReservePx + 28.dp.roundToPx())
                .coerceIn(146.dp.roundToPx(), 260.dp.roundToPx())
                .toDp()
        }
    }
    // Positions of the non-disabled options in filteredOptions; for [A, B disabled, C] it is [0,
    // 2], and the map below turns that into 0→0, 2→1 so a highlighted index can be found in the
    // enabled list.
    val enabledOptionIndices = remember(filteredOptions) {
        filteredOptions.mapIndexedNotNull { index, option -> if (option.disabled) null else index }
    }
    val enabledOptionPositions = remember(enabledOptionIndices) {
        enabledOptionIndices.mapIndexed { position, optionIndex -> optionIndex to position }.toMap()
    }
    // The menu's height cap comes from the helper, given both the configured 224dp default and a
    // height derived from the select tokens' option count and vertical padding.
    val resolvedMenuMaxHeight = nativeMentionResolvedMenuMaxHeight(
        configuredMaxHeight = menuMaxHeight,
        defaultMaxHeight = optionHeight * selectTokens.menuMaxOptionCount + selectTokens.menuVerticalPadding * 2,
    )
    // A negative configured width is clamped to zero, which also turns the scrollbar and its
    // reserved padding off.
    val resolvedScrollbarWidth = menuScrollConfig.width.coerceAtLeast(0.dp)

    // Hiding always clears the context, search key and highlight, even when the menu is already
    // hidden; onUpdateShow fires only on a real change, and opening bumps the scroll signal so the
    // highlight is scrolled into view.
    fun setShowMenu(show: Boolean) {
        if (!show) {
            activeContext = null
            lastSearchKey = null
            pendingIndex = -1
        }
        if (showMenu == show) return
        showMenu = show
        if (show) {
            pendingScrollSignal += 1L
        }
        onUpdateShow?.invoke(show)
    }

    fun activeSelection(): TextRange = textState.selection

    // Places the menu anchor at the caret, in coordinates of the input box.
    fun updateMenuAnchor() {
        // Before the first text layout there is nothing to measure, so the previous anchor is
        // kept.
        val layout = textLayoutResult ?: return
        // The caret is clamped to both the current text and the laid-out text, since the stored
        // layout can still describe the text before the latest edit.
        val caret = textState.selection.end.coerceIn(0, minOf(currentText.length, layout.layoutInput.text.length))
        val caretRect = layout.getCursorRect(caret)
        val scrollPx = textScrollState.value.toFloat()
        val paddingXPx = with(density) { horizontalPadding.toPx() }
        val paddingYPx = with(density) { verticalPadding.toPx() }
        // A single-line field scrolls sideways and a textarea scrolls vertically, so the scroll
        // offset is taken off x or y respectively; a caret at 120px with 24px padding and 40px of
        // horizontal scroll anchors at 104px.
        val offsetX = if (multiline) paddingXPx else paddingXPx - scrollPx
        val offsetY = if (multiline) paddingYPx - scrollPx else paddingYPx
        anchorRect = IntRect(
            left = (caretRect.left + offsetX).roundToInt(),
            top = (caretRect.top + offsetY).roundToInt(),
            right = (caretRect.right + offsetX).roundToInt(),
            bottom = (caretRect.bottom + offsetY).roundToInt(),
        )
    }

    // Uses raw focus rather than the styled focused value; a disabled or unfocused field always
    // hides the menu.
    fun deriveMenu(text: String, selection: TextRange) {
        if (resolvedDisabled || !focusedActual) {
            setShowMenu(false)
            return
        }
        val nextContext = detectNativeMentionContext(
            text = text,
            selection = selection,
            separator = sanitizedSeparator,
            prefixes = sanitizedPrefixes,
        )
        // No mention context at the caret closes the menu, which also clears the highlight and
        // search key.
        if (nextContext == null) {
            setShowMenu(false)
            return
        }
        // The context is stored before the anchor is updated and the menu shown, so
        // filteredOptions is computed from the new pattern when the menu composes.
        activeContext = nextContext
        val nextKey = nextContext.pattern to nextContext.prefix
        if (lastSearchKey != nextKey) {
            lastSearchKey = nextKey
            onSearch?.invoke(nextContext.pattern, nextContext.prefix)
        }
        updateMenuAnchor()
        setShowMenu(true)
    }

    // Moves the highlighted option among the enabled ones, wrapping around.
    fun movePending(delta: Int): Boolean {
        // Returning false lets the arrow key reach the text field when the menu is hidden or has
        // no enabled options.
        if (!showMenu || enabledOptionIndices.isEmpty()) return false
        // A highlight of -1, or one pointing at an option that is now disabled, has no position,
        // so Down starts at the first enabled option and Up at the last.
        val currentPosition = enabledOptionPositions[pendingIndex]
        val nextPosition = if (currentPosition == null) {
            if (delta > 0) 0 else enabledOptionIndices.lastIndex
        } else {
            (currentPosition + delta).mod(enabledOptionIndices.size)
        }
        pendingIndex = enabledOptionIndices[nextPosition]
        pendingScrollSignal += 1L
        return true
    }

    fun selectOption(option: NativeMentionOption) {
        val context = activeContext
        // A selection with no active context, for example after the menu was already cleared, only
        // closes the menu.
        if (context == null) {
            setShowMenu(false)
            return
        }
        // Both ends are clamped into the current text and end is kept at or after start. Replacing
        // 4 until 6 in "hi @an" with value "ann" and separator " " gives "hi @ann " with the caret
        // at 8.
        val start = context.startIndex.coerceIn(0, currentText.length)
        val end = context.currentIndex.coerceIn(start, currentText.length)
        val insertion = option.value + sanitizedSeparator
        val nextValue = currentText.replaceRange(start, end, insertion)
        val cursor = start + insertion.length
        // Flags this edit as the component's own, so the collector does not report it again;
        // onUpdateValue is called directly just below instead.
        syncingTextState = true
        textState.edit {
            replace(0, length, nextValue)
            selection = TextRange(cursor)
        }
        if (!isControlled) {
            uncontrolledValue = nextValue
        }
        onUpdateValue?.invoke(nextValue)
        formFieldState.triggerChange()
        onSelect?.invoke(option, context.prefix)
        setShowMenu(false)
        // Focus is requested again so the field stays focused after a click on a menu row.
        focusRequester.requestFocus()
    }

    // While controlled, the internal copy mirrors the shown value, so a later switch to
    // uncontrolled starts from the text last displayed.
    LaunchedEffect(isControlled, mergedValue) {
        if (isControlled) {
            uncontrolledValue = mergedValue
        }
    }

    // Pushes an outside value into the field when they differ. The caret end is kept but clamped
    // to the new length, so a caret at 10 becomes 4 for a four-character value; the flag stops the
    // collector from echoing the change back, and the menu is re-derived for the new text.
    LaunchedEffect(mergedValue, currentText, textState, isControlled) {
        if (mergedValue != currentText) {
            val cursor = textState.selection.end.coerceIn(0, mergedValue.length)
            syncingTextState = true
            textState.edit {
                replace(0, length, mergedValue)
                this.selection = TextRange(cursor)
            }
            deriveMenu(mergedValue, TextRange(cursor))
        }
    }

    // The collector below outlives recompositions, so it reads the latest mode, callbacks,
    // prefixes and separator through these.
    val latestIsControlled by rememberUpdatedState(isControlled)
    val latestOnUpdateValue by rememberUpdatedState(onUpdateValue)
    val latestDeriveMenu by rememberUpdatedState(::deriveMenu)
    // Runs once per TextFieldState; lastValue starts at the initial merged text, so an emission
    // carrying that same text is not reported as a change.
    LaunchedEffect(textState) {
        var lastValue = mergedValue
        snapshotFlow { textState.text.toString() to textState.selection }
            .collect { (nextValue, nextSelection) ->
                if (syncingTextState) {
                    syncingTextState = false
                    lastValue = nextValue
                } else if (nextValue != lastValue) {
                    lastValue = nextValue
                    if (!latestIsControlled) {
                        uncontrolledValue = nextValue
                    }
                    latestOnUpdateValue?.invoke(nextValue)
                    formFieldState.triggerChange()
                }
                // Runs for caret-only moves as well as edits, so moving the caret into or out of a
                // mention opens or closes the menu.
                latestDeriveMenu(nextValue, nextSelection)
            }
    }

    // Keeps the anchor on the caret while the text scrolls under an open menu.
    LaunchedEffect(showMenu, textScrollState) {
        snapshotFlow { textScrollState.value }
            .collect {
                if (showMenu) {
                    updateMenuAnchor()
                }
            }
    }

    // Each opening and each change to the filtered list resets the highlight to the first enabled
    // option, or to -1 when none is enabled.
    LaunchedEffect(showMenu, filteredOptions) {
        if (showMenu) {
            pendingIndex = enabledOptionIndices.firstOrNull() ?: -1
            pendingScrollSignal += 1L
        }
    }

    LaunchedEffect(showMenu) {
        if (showMenu) {
            menuMounted = true
            // Mount first, then start the entrance animation on the next frame.
            withFrameNanos { }
            menuAnimatingIn = true
            return@LaunchedEffect
        }
        // On hide the popup gets its exit animation first and is unmounted only after
        // durationFast, and only if the menu is still hidden by then.
        menuAnimatingIn = false
        delay(motion.durationFast.toLong())
        if (!showMenu) {
            menuMounted = false
        }
    }

    // Stable per controller and binding; it forwards to the binding, whose lambdas are replaced
    // after each composition below so they see the latest disabled state and menu function.
    val actions = remember(controller, binding) {
        NativeMentionControllerActions(
            focus = binding::focus,
            blur = binding::blur,
        )
    }
    SideEffect {
        binding.bind(
            focus = {
                if (!resolvedDisabled) {
                    focusRequester.requestFocus()
                }
            },
            blur = {
                setShowMenu(false)
                focusManager.clearFocus()
            },
        )
        // Attaching runs after every successful composition as well as in the disposable effect
        // below, which detaches the actions when the controller or the actions change or the
        // component leaves.
        controller?.attach(actions)
    }
    DisposableEffect(controller, actions) {
        controller?.attach(actions)

        onDispose {
            controller?.detach(actions)
        }
    }

    // The outer box only tracks pointer hover; it also hosts the resize handle and the popup on
    // top of the field.
    Box(
        modifier = modifier
            .nativeOnPointerEvent(PointerEventType.Enter) {
                pointerHovered = true
            }
            .nativeOnPointerEvent(PointerEventType.Exit) {
                pointerHovered = false
            },
        contentAlignment = Alignment.TopStart,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(backgroundColor, shape)
                .border(if (resolvedBordered) 1.dp else 0.dp, borderColor, shape)
                .nativeOnPointerEvent(PointerEventType.Release) {
                    if (!resolvedDisabled) {
                        focusRequester.requestFocus()
                        deriveMenu(currentText, activeSelection())
                    }
                }
                .drawWithContent {
                    drawContent()
                    val radius = metrics.radiusSmall.toPx()
                    if (focusAlpha > 0f) {
                        drawRoundRect(
                            color = activeBorderColor.copy(alpha = 0.2f * focusAlpha),
                            cornerRadius = CornerRadius(radius),
                            style = Stroke(width = 2.dp.toPx()),
                        )
                    }
                    if (hoverAlpha > 0f && resolvedStatus == NativeStatus.Default) {
                        drawRoundRect(
                            color = inputTokens.borderHover.copy(alpha = hoverAlpha),
                            cornerRadius = CornerRadius(radius),
                            style = Stroke(width = 1.dp.toPx()),
                        )
                    }
                }
                .defaultMinSize(minHeight = minHeight)
                .then(
                    if (multiline && autosizeEnabled) {
                        Modifier.heightIn(
                            min = minHeight,
                            max = maxInputHeight?.let { it + verticalPadding * 2 } ?: Dp.Unspecified,
                        )
                    } else if (multiline) {
                        Modifier.height(currentTextareaHeight)
                    } else {
                        Modifier
                    }
                )
                .padding(horizontal = horizontalPadding, vertical = verticalPadding),
            contentAlignment = if (multiline) Alignment.TopStart else Alignment.CenterStart,
        ) {
            if (multiline) {
                BasicTextField(
                    state = textState,
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(
                            if (autosizeEnabled) {
                                // The inner field's bounds mirror the outer ones minus padding:
                                // row-based for autosize, the computed body height otherwise.
                                Modifier.heightIn(minInputHeight, maxInputHeight ?: Dp.Unspecified)
                            } else {
                                Modifier.height(textBodyHeight)
                            }
                        )
                        .focusRequester(focusRequester)
                        .onPreviewKeyEvent { event ->
                            if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                            when (event.key) {
                                Key.DirectionUp -> movePending(-1)
                                Key.DirectionDown -> movePending(1)
                                Key.Enter, Key.NumPadEnter -> {
                                    if (showMenu) {
                                        // With nothing highlighted, Enter just closes the menu
                                        // instead of inserting an option.
                                        val option = filteredOptions.getOrNull(pendingIndex)
                                        if (option != null) {
                                            selectOption(option)
                                        } else {
                                            setShowMenu(false)
                                        }
                                        true
                                    } else {
                                        false
                                    }
                                }
                                Key.Escape -> {
                                    if (showMenu) {
                                        setShowMenu(false)
                                        true
                                    } else {
                                        false
                                    }
                                }
                                else -> false
                            }
                        }
                        .nativeOnPointerEvent(PointerEventType.Release) {
                            deriveMenu(currentText, activeSelection())
                        },
                    enabled = !resolvedDisabled,
                    lineLimits = if (autosizeEnabled) {
                        TextFieldLineLimits.MultiLine(minRowsValue, maxRowsValue ?: Int.MAX_VALUE)
                    } else {
                        TextFieldLineLimits.MultiLine(defaultTextareaRows, defaultTextareaRows)
                    },
                    textStyle = TextStyle(
                        color = if (resolvedDisabled) palette.textDisabled else palette.text,
                        fontSize = textFontSize,
                        lineHeight = textLineHeight,
                    ),
                    onTextLayout = { getResult ->
                        textLayoutResult = getResult()
                        updateMenuAnchor()
                    },
                    interactionSource = interactionSource,
                    cursorBrush = SolidColor(caretColor),
                    decorator = TextFieldDecorator { innerTextField ->
                        Box {
                            // The placeholder is drawn under the inner text field and only while
                            // the text is empty.
                            if (currentText.isEmpty() && placeholder.isNotEmpty()) {
                                BasicText(
                                    text = placeholder,
                                    style = TextStyle(
                                        color = palette.textQuaternary,
                                        fontSize = textFontSize,
                                        lineHeight = textLineHeight,
                                    ),
                                )
                            }
                            innerTextField()
                        }
                    },
                    scrollState = textScrollState,
                )
            } else {
                // The single-line field repeats the textarea's key and pointer handling, differing
                // in its line limit and its one-line placeholder.
                BasicTextField(
                    state = textState,
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester)
                        .onPreviewKeyEvent { event ->
                            if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                            when (event.key) {
                                Key.DirectionUp -> movePending(-1)
                                Key.DirectionDown -> movePending(1)
                                Key.Enter, Key.NumPadEnter -> {
                                    if (showMenu) {
                                        val option = filteredOptions.getOrNull(pendingIndex)
                                        if (option != null) {
                                            selectOption(option)
                                        } else {
                                            setShowMenu(false)
                                        }
                                        true
                                    } else {
                                        false
                                    }
                                }
                                Key.Escape -> {
                                    if (showMenu) {
                                        setShowMenu(false)
                                        true
                                    } else {
                                        false
                                    }
                                }
                                else -> false
                            }
                        }
                        .nativeOnPointerEvent(PointerEventType.Release) {
                            deriveMenu(currentText, activeSelection())
                        },
                    enabled = !resolvedDisabled,
                    lineLimits = TextFieldLineLimits.SingleLine,
                    textStyle = TextStyle(
                        color = if (resolvedDisabled) palette.textDisabled else palette.text,
                        fontSize = textFontSize,
                        lineHeight = textLineHeight,
                    ),
                    onTextLayout = { getResult ->
                        textLayoutResult = getResult()
                        updateMenuAnchor()
                    },
                    interactionSource = interactionSource,
                    cursorBrush = SolidColor(caretColor),
                    decorator = TextFieldDecorator { innerTextField ->
                        Box {
                            if (currentText.isEmpty() && placeholder.isNotEmpty()) {
                                BasicText(
                                    text = placeholder,
                                    style = TextStyle(
                                        color = palette.textQuaternary,
                                        fontSize = textFontSize,
                                        lineHeight = textLineHeight,
                                    ),
                                    maxLines = 1,
                                )
                            }
                            innerTextField()
                        }
                    },
                    scrollState = textScrollState,
                )
            }
        }

        // On focus the onFocus callback and form-field focus run and the menu is derived for the
        // current caret; on blur onBlur and form-field blur run and the menu closes.
        LaunchedEffect(focusedActual) {
            val previous = lastFocusState
            lastFocusState = focusedActual
            when (nativeMentionFocusTransition(previous, focusedActual)) {
                NativeMentionFocusTransition.None -> return@LaunchedEffect
                NativeMentionFocusTransition.Focus -> {
                    onFocus?.invoke(NativeMentionFocusEvent(currentText, type))
                    formFieldState.triggerFocus()
                    deriveMenu(currentText, activeSelection())
                }
                NativeMentionFocusTransition.Blur -> {
                    onBlur?.invoke(NativeMentionFocusEvent(currentText, type))
                    formFieldState.triggerBlur()
                    setShowMenu(false)
                }
            }
        }

        // The handle appears only for an enabled, fixed-height textarea, since autosize controls
        // its own height.
        if (canResizeTextarea) {
            NativeMentionResizeHandle(
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 2.dp, bottom = 2.dp)
                    .pointerHoverIcon(NativePointerIcons.VerticalResize)
                    .pointerInput(minHeight) {
                        var startHeightPx = 0f
                        var accumulatedDragY = 0f
                        detectDragGestures(
                            onDragStart = {
                                startHeightPx = with(density) { latestTextareaHeight.toPx() }
                                accumulatedDragY = 0f
                            },
                            onDrag = { change, dragAmount ->
                                change.consume()
                                accumulatedDragY += dragAmount.y
                                with(density) {
                                    resizedHeight = (startHeightPx + accumulatedDragY).toDp().coerceAtLeast(minHeight)
                                }
                            },
                        )
                    },
                palette.textDisabled,
            )
        }

        // The popup exists only while mounted; keying on placement rebuilds the popup layer when
        // placement changes.
        if (menuMounted) {
            key(placement) {
                NativePopupLayer(
                    visible = menuAnimatingIn,
                    positionProvider = menuPositionProvider,
                    durationMillis = motion.durationFast,
                    onDismissRequest = { setShowMenu(false) },
                ) { overlayMotion ->
                    Box(
                        modifier = Modifier
                            .width(menuWidth)
                            .graphicsLayer {
                                // The popup layer's animated scale and alpha are applied around
                                // the origin chosen for the placement.
                                transformOrigin = menuTransformOrigin
                                scaleX = overlayMotion.scale
                                scaleY = overlayMotion.scale
                                alpha = overlayMotion.alpha
                            }
                            .shadow(8.dp, menuShape, clip = false)
                            .background(palette.background, menuShape)
                            .border(1.dp, palette.borderSecondary, menuShape),
                    ) {
                        val contentModifier = Modifier
                            .padding(vertical = selectTokens.menuVerticalPadding)
                            .fillMaxWidth()

                        // Loading takes precedence, so neither options nor the empty content show
                        // while it is set.
                        when {
                            loading -> {
                                MentionMenuMessage(
                                    text = locale.loading,
                                    textColor = palette.textSecondary,
                                    fontSize = menuFontSize,
                                )
                            }

                            filteredOptions.isEmpty() -> {
                                if (empty != null) {
                                    Box(
                                        modifier = contentModifier.heightIn(min = optionHeight),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        empty()
                                    }
                                } else {
                                    MentionMenuMessage(
                                        text = locale.noData,
                                        textColor = palette.textSecondary,
                                        fontSize = menuFontSize,
                                    )
                                }
                            }

                            else -> {
                                val verticalScrollState = rememberScrollState()
                                val menuDensity = LocalDensity.current
                                // Keeps the highlighted option inside the visible part of the menu.
                                LaunchedEffect(pendingScrollSignal) {
                                    val index = pendingIndex
                                    if (index >= 0) {
                                        // With 40px rows, index 5 spans 200 to 240px; in a 160px
                                        // viewport scrolled to 0 the menu scrolls to 80px, and an
                                        // item above the viewport is scrolled to its top.
                                        val itemTopPx = with(menuDensity) { (optionHeight * index).roundToPx() }
                                        val itemBottomPx = itemTopPx + with(menuDensity) { optionHeight.roundToPx() }
                                        val viewportPx = verticalScrollState.viewportSize
                                        when {
                                            itemTopPx < verticalScrollState.value ->
                                                verticalScrollState.scrollTo(itemTopPx)
                                            itemBottomPx > verticalScrollState.value + viewportPx ->
                                                verticalScrollState.scrollTo(itemBottomPx - viewportPx)
                                        }
                                    }
                                }
                                val scrollColumnModifier = contentModifier
                                    .heightIn(max = resolvedMenuMaxHeight)
                                    .verticalScroll(verticalScrollState)
                                // End padding reserves the scrollbar's width so row content is not
                                // drawn under it.
                                Column(
                                    modifier = if (resolvedScrollbarWidth > 0.dp) {
                                        scrollColumnModifier.padding(end = resolvedScrollbarWidth)
                                    } else {
                                        scrollColumnModifier
                                    },
                                ) {
                                    filteredOptions.forEachIndexed { index, option ->
                                        val active = index == pendingIndex
                                        val disabledOption = option.disabled
                                        val optionBackgroundColor = when {
                                            disabledOption -> Color.Transparent
                                            active -> palette.fillSecondary
                                            else -> Color.Transparent
                                        }
                                        val textColor = when {
                                            disabledOption -> palette.textDisabled
                                            active -> palette.textSecondary
                                            else -> palette.text
                                        }
                                        Box(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .height(optionHeight)
                                                .background(optionBackgroundColor)
                                                .nativeClickable(enabled = !disabledOption) {
                                                    selectOption(option)
                                                }
                                                .padding(horizontal = selectTokens.menuItemHorizontalPadding),
                                            contentAlignment = Alignment.CenterStart,
                                        ) {
                                            // renderLabel overrides an option's own render, which
                                            // in turn overrides the plain label text.
                                            if (renderLabel != null) {
                                                renderLabel(
                                                    NativeMentionRenderState(
                                                        active = active,
                                                        disabled = disabledOption,
                                                        selected = active,
                                                        parent = option.value,
                                                    ),
                                                )
                                            } else if (option.render != null) {
                                                option.render.invoke(
                                                    NativeMentionRenderState(
                                                        active = active,
                                                        disabled = disabledOption,
                                                        selected = active,
                                                        parent = option.value,
                                                    ),
                                                )
                                            } else {
                                                BasicText(
                                                    text = option.label,
                                                    style = TextStyle(
                                                        color = textColor,
                                                        fontSize = menuFontSize,
                                                        fontWeight = if (active && !disabledOption) FontWeight.Medium else FontWeight.Normal,
                                                        lineHeight = 20.sp,
                                                    ),
                                                    maxLines = 1,
                                                    overflow = TextOverflow.Ellipsis,
                                                )
                                            }
                                        }
                                    }
                                }
                                // The scrollbar sits at the top end inside the vertical padding,
                                // its height capped at the menu's maximum minus both paddings.
                                if (resolvedScrollbarWidth > 0.dp) {
                                    NativeMentionMenuVerticalScrollbar(
                                        scrollState = verticalScrollState,
                                        trackColor = palette.fillTertiary,
                                        thumbColor = palette.grayColor8,
                                        thumbActiveColor = palette.grayColor7,
                                        thumbWidth = 4.dp,
                                        modifier = Modifier
                                            .align(Alignment.TopEnd)
                                            .padding(top = selectTokens.menuVerticalPadding, end = 2.dp)
                                            .width(resolvedScrollbarWidth)
                                            .heightIn(max = resolvedMenuMaxHeight - selectTokens.menuVerticalPadding * 2)
                                            .nativeClickable(enabled = false) {},
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
