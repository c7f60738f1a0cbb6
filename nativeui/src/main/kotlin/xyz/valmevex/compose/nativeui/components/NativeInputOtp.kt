/*
 * Renders a row of single-character text cells that together hold a one-time code as a list of
 * strings, one string per cell. The list comes from the caller's value, or from internal state
 * seeded by defaultValue when value is null. NativeInputOtp owns the shared state: the latest
 * padded value, one FocusRequester and one select-all counter per cell, and a pending focus index.
 * A LaunchedEffect turns that index into a focus request followed by a select-all. Each
 * NativeInputOtpField reports raw text, key presses and focus changes upward; the parent spreads
 * typed or pasted characters across cells, and handleInputOtpUpdate stores the result and fires
 * the callbacks.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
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
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Shared easing curve for the border, background and focus-ring animations in every cell.
 */
private val NativeInputOtpEasing = CubicBezierEasing(0.40f, 0f, 0.20f, 1f)

/**
 * Remembers one controller per call site across recompositions; NativeInputOtp sets its
 * focusOnCharAction while it is composed with that controller.
 */
@Composable
fun rememberNativeInputOtpController(): NativeInputOtpController {
    return remember {
        NativeInputOtpController()
    }
}

/**
 * OTP 输入框组件。
 *
 * 通过 `mask` 参数决定显示为文本还是密码形式。
 *
 * ```kotlin
 * var otp by remember { mutableStateOf(listOf("", "", "", "", "", "")) }
 * NativeInputOtp(
 *     length = 6,
 *     value = otp,
 *     onUpdateValue = { value, _ -> otp = value },
 * )
 * ```
 *
 * @param value 输入框值（受控）。
 * @param defaultValue 输入框默认值（非受控）。
 * @param onUpdateValue 内部数据变化回调。
 * @param modifier 修饰符。
 * @param length 输入框的长度。
 * @param block 是否充满父容器宽度。
 * @param size 尺寸。
 * @param disabled 是否禁用。
 * @param mask 是否将输入内容掩码（display：password）。
 * @param readOnly 是否为只读。
 * @param status 状态。
 * @param gap 每个 OTP 的间距。
 * @param placeholder 占位字符。
 * @param allowInput 将要输入时触发回调。
 * @param onFocus 获取焦点回调。
 * @param onBlur 失去焦点回调。
 * @param onFinish 输入完毕回调。
 * @param controller 通过 [rememberNativeInputOtpController] 生成的获取组件原子方法的控制器。
 * @param content 自定义 slot 内容。
 */
@Composable
fun NativeInputOtp(
    value: List<String>? = null,
    defaultValue: List<String> = emptyList(),
    onUpdateValue: ((List<String>, NativeInputOtpUpdateMeta) -> Unit)? = null,
    modifier: Modifier = Modifier,
    length: Int = 6,
    block: Boolean = false,
    size: NativeSize? = null,
    disabled: Boolean? = null,
    mask: Boolean = false,
    readOnly: Boolean = false,
    status: NativeStatus? = null,
    gap: Dp? = null,
    placeholder: String = "",
    allowInput: ((value: String, index: Int, otpList: List<String>) -> Boolean)? = null,
    onFocus: ((index: Int) -> Unit)? = null,
    onBlur: ((index: Int) -> Unit)? = null,
    onFinish: ((List<String>) -> Unit)? = null,
    controller: NativeInputOtpController? = null,
    content: (@Composable RowScope.(NativeInputOtpDefaultSlotScope) -> Unit)? = null,
) {
    // A negative length is treated as zero, which renders no cells, no focus targets and no
    // select-all counters.
    val safeLength = length.coerceAtLeast(0)
    // Written by every accepted edit through handleInputOtpUpdate, even when value is non-null,
    // but only read when value is null.
    var uncontrolledValue by remember { mutableStateOf(defaultValue) }
    val mergedValue = value ?: uncontrolledValue
    // The size falls back from the explicit argument to the theme's inputOtp default, then the
    // input default, then Medium; disabled and status are resolved by the same call.
    val inputFormState = rememberNativeFormFieldState(
        size = size,
        disabled = disabled,
        status = status,
        defaultSize = NativeThemeDefaults.componentDefaults.inputOtp?.size
            ?: NativeThemeDefaults.componentDefaults.input?.size
            ?: NativeSize.Medium,
    )
    val resolvedSize = inputFormState.size
    val resolvedDisabled = inputFormState.disabled
    val resolvedStatus = inputFormState.status
    // Without an explicit gap, nativeInputOtpGap gives 8dp for every size.
    val resolvedGap = gap ?: nativeInputOtpGap(resolvedSize)
    // Pads or trims to exactly one entry per cell, e.g. length 4 with ["1","2"] gives
    // ["1","2","",""], and a six-item list is cut to its first four.
    val perItemValue = mergedValue.justifyNativeInputOtpValue(safeLength)
    // Event callbacks read this instead of the perItemValue they captured, so two edits that
    // arrive before the next recomposition build on each other rather than on a stale snapshot.
    val latestValue = remember { mutableStateOf(perItemValue) }
    // One FocusRequester per cell, kept in a remembered list so each cell keeps its requester
    // across recompositions.
    val focusRequesters = remember { mutableStateListOf<FocusRequester>() }
    // Per-cell counters; each increment makes that cell select its whole text. The list starts
    // with a single 0 that the resize loops below adjust.
    val selectAllSignals = remember { mutableStateListOf(0) }
    // Index of the cell to focus next, or null when no move is pending; written only through
    // focusOnChar.
    val pendingFocusIndex = remember { mutableStateOf<Int?>(null) }
    var focusedIndices by remember { mutableStateOf(setOf<Int>()) }
    // Tracks whether the group as a whole counts as focused, so onFocus and onBlur fire once per
    // entry into and exit from the row, not once per cell.
    val componentFocused = remember { mutableStateOf(false) }
    // Snapshot of focusedIndices that the delayed blur coroutine can read after later
    // recompositions.
    val latestFocusedIndices = remember { mutableStateOf(focusedIndices) }
    val scope = rememberCoroutineScope()

    // Both lists are resized during composition to match the cell count; removing from the end
    // keeps the existing cells' requesters and counters at their indices.
    while (focusRequesters.size < safeLength) {
        focusRequesters.add(FocusRequester())
    }
    while (focusRequesters.size > safeLength) {
        focusRequesters.removeAt(focusRequesters.lastIndex)
    }

    while (selectAllSignals.size < safeLength) {
        selectAllSignals.add(0)
    }
    while (selectAllSignals.size > safeLength) {
        selectAllSignals.removeAt(selectAllSignals.lastIndex)
    }

    // Runs after each successful composition, so latestValue is reset to the value the parent
    // actually rendered; in controlled mode an edit that the parent did not adopt is discarded
    // here.
    SideEffect {
        latestValue.value = perItemValue
        latestFocusedIndices.value = focusedIndices
    }

    // Re-registers the controller action whenever the controller or length changes, so the range
    // check uses the current cell count; disposing clears the action so a stale row is no longer
    // reachable.
    DisposableEffect(controller, safeLength) {
        controller?.focusOnCharAction = { index ->
            pendingFocusIndex.focusOnChar(safeLength, index)
        }

        onDispose {
            controller?.focusOnCharAction = null
        }
    }

    // Keyed on the pending index. It yields once before requesting focus and once more before
    // bumping the cell's select-all counter, then resets the index to null so that the same index
    // can be requested again and restart this effect.
    LaunchedEffect(pendingFocusIndex.value) {
        val index = pendingFocusIndex.value ?: return@LaunchedEffect
        delay(0)
        focusRequesters.getOrNull(index)?.requestFocus()
        delay(0)
        // Guards against the cell count shrinking between the request and this point.
        if (index in selectAllSignals.indices) {
            selectAllSignals[index] = selectAllSignals[index] + 1
        }
        pendingFocusIndex.value = null
    }

    // In block mode the row fills the available width, and each cell below takes an equal weight
    // instead of a fixed width.
    Row(
        modifier = modifier then if (block) Modifier.fillMaxWidth() else Modifier,
        horizontalArrangement = Arrangement.spacedBy(resolvedGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // key(index) ties each cell's remembered field state, hover, focus and selection to its
        // position.
        repeat(safeLength) { index ->
            key(index) {
                val inputModifier = if (block) {
                    Modifier.weight(1f)
                } else {
                    Modifier.width(nativeInputOtpWidth(resolvedSize))
                }
                val slotValue = perItemValue[index]
                // The field is wrapped in a lambda so custom content can place it with its own
                // modifier; that modifier is applied before the cell's width or weight.
                val slotContent: @Composable (Modifier) -> Unit = { slotModifier ->
                    NativeInputOtpField(
                        value = slotValue,
                        mask = mask,
                        size = resolvedSize,
                        status = resolvedStatus,
                        disabled = resolvedDisabled,
                        readOnly = readOnly,
                        focusRequester = focusRequesters[index],
                        selectAllSignal = selectAllSignals[index],
                        placeholder = placeholder,
                        onFocusChange = { focused ->
                            if (focused) {
                                // Moving focus from one cell to another sees previousFocused as
                                // true, so onFocus and triggerFocus run only when focus enters the
                                // row from outside.
                                val previousFocused = componentFocused.value
                                componentFocused.value = true
                                focusedIndices = focusedIndices + index
                                if (!previousFocused) {
                                    onFocus?.invoke(index)
                                    inputFormState.triggerFocus()
                                }
                            } else {
                                // On focus loss the index is removed, then the check waits 24 ms.
                                // If another cell gained focus in the meantime,
                                // latestFocusedIndices is non-empty and no blur is reported.
                                // Otherwise onBlur receives the index of the cell that lost focus.
                                focusedIndices = focusedIndices - index
                                scope.launch {
                                    delay(24)
                                    if (componentFocused.value && latestFocusedIndices.value.isEmpty()) {
                                        componentFocused.value = false
                                        onBlur?.invoke(index)
                                        inputFormState.triggerBlur()
                                    }
                                }
                            }
                        },
                        onKeyDown = { key ->
                            if (resolvedDisabled) {
                                // When disabled, keys are not consumed and pass through to the
                                // text field.
                                false
                            } else {
                                when {
                                    // Backspace clears the current cell even if it is already
                                    // empty, then moves focus back one cell; at index 0 the move
                                    // to -1 is dropped by focusOnChar. The key is consumed in
                                    // every case, including read-only, so the text field never
                                    // handles it itself.
                                    key == Key.Backspace -> {
                                        if (!readOnly &&
                                            index in latestValue.value.indices) {
                                            // Builds on latestValue, not the composed snapshot, so
                                            // rapid repeated deletes see each other's results.
                                            val next = latestValue.value.toMutableList()
                                            next[index] = ""
                                            handleInputOtpUpdate(
                                                perItemValue = perItemValue,
                                                nextValue = next,
                                                safeLength = safeLength,
                                                onUpdateValue = onUpdateValue,
                                                onFinish = onFinish,
                                                meta = NativeInputOtpUpdateMeta(
                                                    diff = "",
                                                    index = index,
                                                    source = NativeInputOtpUpdateSource.Delete,
                                                ),
                                                latestValue = latestValue,
                                                uncontrolledValue = { next -> uncontrolledValue = next },
                                                formFieldState = inputFormState,
                                            )
                                            pendingFocusIndex.focusOnChar(safeLength, index - 1)
                                        }
                                        true
                                    }
                                    // Arrow keys only move focus and are always consumed; at the
                                    // first or last cell the out-of-range target is ignored and
                                    // focus stays put.
                                    key == Key.DirectionLeft -> {
                                        pendingFocusIndex.focusOnChar(safeLength, index - 1)
                                        true
                                    }
                                    key == Key.DirectionRight -> {
                                        pendingFocusIndex.focusOnChar(safeLength, index + 1)
                                        true
                                    }
                                    else -> false
                                }
                            }
                        },
                        onValueChange = { raw ->
                            val baseValue = latestValue.value
                            if (readOnly || resolvedDisabled || index !in baseValue.indices) {
                                // Returning false tells the field not to adopt the new text, so it
                                // keeps showing the old character.
                                false
                            } else if (raw == baseValue[index]) {
                                // Text equal to the stored cell content is accepted without an
                                // update or any callback.
                                true
                            } else if (raw.length > 1) {
                                // Paste path for text longer than one character. The first
                                // occurrence of the current cell content is stripped to find what
                                // is new, e.g. cell "3" with raw "3456" gives "456". If the cell
                                // is empty, the whole raw text is used.
                                val diff = baseValue.getOrElse(index) { "" }
                                    .takeIf { it.isNotEmpty() }
                                    ?.let { raw.replaceFirst(it, "") }
                                    ?.takeIf { it.isNotEmpty() }
                                    ?: raw

                                if (diff.isEmpty()) {
                                    false
                                } else {
                                    // cursor starts at the edited cell and advances only for
                                    // accepted characters. A character rejected by allowInput is
                                    // skipped without using a cell. Copying stops after the last
                                    // cell, e.g. with length 6, index 4 and diff "789", cells 4
                                    // and 5 get 7 and 8 and the 9 is dropped.
                                    var cursor = index
                                    var appended = ""
                                    val next = baseValue.toMutableList()

                                    for (ch in diff.toList()) {
                                        if (cursor >= next.size) {
                                            break
                                        }
                                        val text = ch.toString()
                                        // allowInput receives the partly filled list, so it can
                                        // see characters already placed earlier in this same
                                        // paste.
                                        if (allowInput == null ||
                                            allowInput(text, cursor, next)
                                        ) {
                                            next[cursor] = text
                                            appended += text
                                            cursor += 1
                                        }
                                    }

                                    // If every character was rejected, nothing changes and the
                                    // field keeps its text.
                                    if (appended.isEmpty()) {
                                        false
                                    } else {
                                        // Focus goes to the cell after the last one filled; when
                                        // the paste reached the end, cursor equals the length, the
                                        // request is ignored and focus stays.
                                        pendingFocusIndex.focusOnChar(
                                            safeLength = safeLength,
                                            index = cursor,
                                        )
                                        // The reported meta index is the cursor after the paste,
                                        // one past the last filled cell, not the cell where the
                                        // paste began.
                                        handleInputOtpUpdate(
                                            perItemValue = perItemValue,
                                            nextValue = next,
                                            safeLength = safeLength,
                                            onUpdateValue = onUpdateValue,
                                            onFinish = onFinish,
                                            meta = NativeInputOtpUpdateMeta(
                                                diff = appended,
                                                index = cursor,
                                                source = NativeInputOtpUpdateSource.Paste,
                                            ),
                                            latestValue = latestValue,
                                            uncontrolledValue = { next -> uncontrolledValue = next },
                                            formFieldState = inputFormState,
                                        )
                                    }
                                }
                            } else {
                                // Single-character path, reached when raw has at most one
                                // character, so diff ends up as raw itself: a new character
                                // replaces the cell's old one, and an empty raw text clears the
                                // cell.
                                val diff = raw.replaceFirst(
                                    baseValue.getOrElse(index) { "" },
                                    "",
                                ).lastOrNull()?.toString() ?: raw.lastOrNull()?.toString() ?: ""

                                val next = baseValue.toMutableList()
                                // allowInput is also asked about an empty diff, so it can veto
                                // clearing a cell through text input.
                                if (allowInput == null ||
                                    allowInput(diff, index, next)
                                ) {
                                    next[index] = diff
                                    val accepted = handleInputOtpUpdate(
                                        perItemValue = perItemValue,
                                        nextValue = next,
                                        safeLength = safeLength,
                                        onUpdateValue = onUpdateValue,
                                        onFinish = onFinish,
                                        meta = NativeInputOtpUpdateMeta(
                                            diff = diff,
                                            index = index,
                                            source = NativeInputOtpUpdateSource.Input,
                                        ),
                                        latestValue = latestValue,
                                        uncontrolledValue = { next -> uncontrolledValue = next },
                                        formFieldState = inputFormState,
                                    )
                                    // Focus advances after any accepted single-character edit,
                                    // including one that cleared the cell; from the last cell the
                                    // move is ignored.
                                    pendingFocusIndex.focusOnChar(safeLength, index + 1)
                                    accepted
                                } else {
                                    false
                                }
                            }
                        },
                        modifier = slotModifier then inputModifier,
                    )
                }

                // Without custom content the default field is placed directly; custom content
                // instead receives the cell's state and can place the default field through
                // defaultInput.
                if (content == null) {
                    slotContent(Modifier)
                } else {
                    content(
                        this@Row,
                        NativeInputOtpDefaultSlotScope(
                            index = index,
                            value = slotValue,
                            masked = mask,
                            size = resolvedSize,
                            placeholder = placeholder,
                            disabled = resolvedDisabled,
                            readOnly = readOnly,
                            status = resolvedStatus,
                            defaultInput = slotContent,
                        ),
                    )
                }
            }
        }
    }
}

/**
 * One cell of the row. It keeps its own TextFieldValue so caret and selection stay local, while
 * the text follows the parent's value. onValueChange reports whether the parent accepted the raw
 * text, and onKeyDown whether a key was consumed.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun NativeInputOtpField(
    value: String,
    onValueChange: (String) -> Boolean,
    modifier: Modifier,
    placeholder: String,
    mask: Boolean,
    size: NativeSize,
    status: NativeStatus,
    disabled: Boolean,
    readOnly: Boolean,
    focusRequester: FocusRequester,
    selectAllSignal: Int,
    onKeyDown: (Key) -> Boolean,
    onFocusChange: (Boolean) -> Unit,
) {
    NativeFormIsolatedContent {
        val palette = NativeThemeDefaults.palette
        val metrics = NativeThemeDefaults.metrics
        val motion = NativeThemeDefaults.motion
        val inputTokens = NativeThemeDefaults.semantic.input

        var hovered by remember { mutableStateOf(false) }
        var focused by remember { mutableStateOf(false) }
        // Seeded once from the first value; later changes from the parent arrive through the
        // LaunchedEffect below, not through this initializer.
        val fieldValue = remember { mutableStateOf(TextFieldValue(text = value)) }

        // Warning and Error colour the focused border and focus ring; any other status uses the
        // primary hover colour.
        val activeBorderColor = when (status) {
            NativeStatus.Warning -> palette.warning
            NativeStatus.Error -> palette.error
            else -> palette.primaryHover
        }

        val stateColor = when (status) {
            NativeStatus.Warning -> palette.warning
            NativeStatus.Error -> palette.error
            else -> inputTokens.border
        }

        val caretColor = when (status) {
            NativeStatus.Warning -> palette.warning
            NativeStatus.Error -> palette.error
            else -> palette.primary
        }

        // Border priority is disabled, then focused, then a warning or error status, then hover,
        // then the default colour. A focused cell therefore shows activeBorderColor, which is the
        // same status colour in the warning and error cases.
        val borderColor by animateColorAsState(
            targetValue = when {
                disabled -> inputTokens.borderDisabled
                focused -> activeBorderColor
                status == NativeStatus.Warning || status == NativeStatus.Error -> {
                    stateColor
                }
                hovered -> inputTokens.borderHover
                else -> inputTokens.border
            },
            animationSpec = tween(
                durationMillis = motion.durationMid,
                easing = NativeInputOtpEasing,
            ),
            label = "nativeInputOtpBorder",
        )

        // The hover background applies only while the cell is not focused.
        val backgroundColor by animateColorAsState(
            targetValue = when {
                disabled -> inputTokens.backgroundDisabled
                hovered && !focused -> inputTokens.backgroundHover
                else -> inputTokens.background
            },
            animationSpec = tween(
                durationMillis = motion.durationMid,
                easing = NativeInputOtpEasing,
            ),
            label = "nativeInputOtpBackground",
        )

        // Animated from 0 to 1 on focus; the ring below is drawn only while this is above zero and
        // fades with it.
        val focusAlpha by animateFloatAsState(
            targetValue = if (focused) 1f else 0f,
            animationSpec = tween(
                durationMillis = motion.durationMid,
                easing = NativeInputOtpEasing,
            ),
            label = "nativeInputOtpFocus",
        )

        val fieldHeight = when (size) {
            NativeSize.Tiny -> metrics.heightTiny
            NativeSize.Small -> metrics.heightSmall
            NativeSize.Medium -> metrics.heightMedium
            NativeSize.Large -> metrics.heightLarge
        }

        // The dp value is reused as an sp line height, e.g. Medium gives 20.sp.
        val textLineHeight = when (size) {
            NativeSize.Tiny -> 16.dp
            NativeSize.Small -> 18.dp
            NativeSize.Medium -> 20.dp
            NativeSize.Large -> 22.dp
        }
        val textFontSize = when (size) {
            NativeSize.Tiny -> 12.sp
            NativeSize.Small -> 14.sp
            NativeSize.Medium -> 14.sp
            NativeSize.Large -> 15.sp
        }
        val textStyle = TextStyle(
            color = if (disabled) palette.textDisabled else palette.text,
            fontSize = textFontSize,
            textAlign = TextAlign.Center,
            lineHeight = textLineHeight.value.sp,
        )

        val shape = RoundedCornerShape(metrics.radiusSmall)
        val cursorBrush = SolidColor(caretColor)
        // With mask on, characters are shown through the password transformation while the stored
        // text is unchanged.
        val visualTransformation = if (mask) {
            PasswordVisualTransformation()
        } else {
            VisualTransformation.None
        }

        // Keep the local field text in sync with the value coming from the parent.
        LaunchedEffect(value) {
            // Comparing only the text keeps the caret and selection when the parent echoes back
            // the text this field already shows; a real change places the caret at the end.
            if (fieldValue.value.text != value) {
                fieldValue.value = TextFieldValue(text = value, selection = TextRange(value.length))
            }
        }

        // Each new signal selects the whole content of this cell.
        LaunchedEffect(selectAllSignal) {
            // The initial value 0 is skipped, so a cell does not select its text when it first
            // appears.
            if (selectAllSignal > 0) {
                val current = fieldValue.value
                fieldValue.value = current.copy(selection = TextRange(0, current.text.length))
            }
        }

        // Key presses are seen in onPreviewKeyEvent before the text field gets them; only KeyDown
        // events reach onKeyDown, and a true result consumes the event.
        BasicTextField(
            value = fieldValue.value,
            onValueChange = { nextFieldValue ->
                if (!disabled) {
                    // The selection is clamped into the new text's bounds before it is stored.
                    val coercedNext = nextFieldValue.copy(
                        selection = TextRange(
                            nextFieldValue.selection.start.coerceIn(0, nextFieldValue.text.length),
                            nextFieldValue.selection.end.coerceIn(0, nextFieldValue.text.length),
                        ),
                    )
                    // Selection-only or caret-only changes keep the same text and are applied
                    // locally without asking the parent.
                    if (coercedNext.text == fieldValue.value.text) {
                        fieldValue.value = coercedNext
                    } else if (!readOnly) {
                        // Text changes go to the parent first. The field adopts them only if they
                        // were accepted and are at most one character long; a multi-character
                        // paste is never shown raw, and the cell waits for its new value from the
                        // parent. If the parent rejects the change, the old text stays.
                        val accepted = onValueChange(nextFieldValue.text)
                        if (accepted && nextFieldValue.text.length <= 1) {
                            fieldValue.value = coercedNext
                        }
                    }
                }
            },
            enabled = !disabled,
            readOnly = readOnly,
            singleLine = true,
            maxLines = 1,
            minLines = 1,
            textStyle = textStyle,
            visualTransformation = visualTransformation,
            cursorBrush = cursorBrush,
            modifier = modifier
                .height(fieldHeight)
                .focusRequester(focusRequester)
                .onFocusChanged { focusState ->
                    if (focused != focusState.isFocused) {
                        // Only real transitions are reported, so repeated focus events with the
                        // same state do not reach onFocusChange.
                        focused = focusState.isFocused
                        onFocusChange(focusState.isFocused)
                    }
                }
                .onPreviewKeyEvent { event ->
                    event.type == KeyEventType.KeyDown && onKeyDown(event.key)
                }
                .onPointerEvent(PointerEventType.Enter) { hovered = true }
                .onPointerEvent(PointerEventType.Exit) { hovered = false }
                .then(
                    if (disabled) {
                        // A disabled cell shows the disabled pointer icon while hovered.
                        Modifier.pointerHoverIcon(NativePointerIcons.Disabled)
                    } else {
                        Modifier
                    },
                )
                .background(backgroundColor, shape)
                .border(1.dp, borderColor, shape)
                .drawWithContent {
                    // The content is drawn first, so the ring lies on top of the background and
                    // border.
                    drawContent()
                    if (focusAlpha > 0f) {
                        val strokeWidth = 2.dp.toPx()
                        // The stroke is centred on a rect offset by half its width and grown by
                        // its full width, so it lies entirely outside the cell. For example, a 4
                        // px stroke gives an inset of -2 px, and the stroke then covers -4 px to 0
                        // px on the left edge.
                        val inset = -strokeWidth / 2f
                        // The corner radius grows by half the stroke width, so the ring follows
                        // the cell's rounded corners at the offset edge.
                        val ringRadius = (metrics.radiusSmall.toPx() - inset)
                            .coerceAtLeast(0f)
                        drawRoundRect(
                            color = activeBorderColor.copy(alpha = 0.20f * focusAlpha),
                            topLeft = Offset(x = inset, y = inset),
                            size = Size(
                                width = this.size.width + strokeWidth,
                                height = this.size.height + strokeWidth,
                            ),
                            cornerRadius = CornerRadius(ringRadius),
                            style = Stroke(width = strokeWidth),
                        )
                    }
                },
        ) { innerTextField ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(fieldHeight),
                contentAlignment = Alignment.Center,
            ) {
                // The placeholder is shown only for an empty cell with a non-empty placeholder; it
                // is drawn in the same centred Box, beneath the inner text field.
                if (fieldValue.value.text.isEmpty() && placeholder.isNotEmpty()) {
                    Text(
                        text = placeholder,
                        color = palette.textDisabled,
                        fontSize = textFontSize,
                        lineHeight = textLineHeight.value.sp,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                innerTextField()
            }
        }
    }
}

/**
 * A null list or any list is padded with "" or trimmed from the end to exactly the given length; a
 * length of zero or less gives an empty list.
 */
private fun List<String>?.justifyNativeInputOtpValue(length: Int): List<String> {
    if (length <= 0) {
        return emptyList()
    }
    val next = this?.toMutableList() ?: ArrayList()
    while (next.size > length) {
        next.removeAt(next.lastIndex)
    }
    while (next.size < length) {
        next += ""
    }
    return next
}

/**
 * Fixed cell width used outside block mode; Tiny and Small share 24dp.
 */
private fun nativeInputOtpWidth(size: NativeSize): Dp {
    return when (size) {
        NativeSize.Tiny -> 24.dp
        NativeSize.Small -> 24.dp
        NativeSize.Medium -> 30.dp
        NativeSize.Large -> 36.dp
    }
}

/**
 * Every size currently maps to the same 8dp gap.
 */
private fun nativeInputOtpGap(size: NativeSize): Dp {
    return when (size) {
        NativeSize.Tiny,
        NativeSize.Small,
        NativeSize.Medium,
        NativeSize.Large,
        -> 8.dp
    }
}

/**
 * Sets the pending focus index only for a valid cell, e.g. with six cells -1 and 6 are ignored.
 * Writing the index already pending does not change the state, so no new focus effect starts.
 */
internal fun MutableState<Int?>.focusOnChar(
    safeLength: Int,
    index: Int,
) {
    if (index !in 0 until safeLength) {
        return
    }
    value = index
}

/**
 * Pads the edited list, then compares it with the list as last composed. If they are equal, it
 * only refreshes latestValue and fires triggerInput. Otherwise it stores the list, updates the
 * uncontrolled state and reports it with meta. onFinish fires when every cell is non-empty, e.g. 4
 * of 4 filled; input and change events follow.
 */
private fun handleInputOtpUpdate(
    perItemValue: List<String>,
    nextValue: List<String>,
    safeLength: Int,
    onUpdateValue: ((List<String>, NativeInputOtpUpdateMeta) -> Unit)?,
    onFinish: ((List<String>) -> Unit)?,
    meta: NativeInputOtpUpdateMeta,
    latestValue: MutableState<List<String>>,
    uncontrolledValue: (List<String>) -> Unit,
    formFieldState: NativeFormFieldState,
): Boolean {
    val justified = nextValue.justifyNativeInputOtpValue(safeLength)
    if (justified == perItemValue) {
        latestValue.value = justified
        formFieldState.triggerInput()
        return true
    }

    latestValue.value = justified
    uncontrolledValue(justified)
    onUpdateValue?.invoke(justified, meta)

    // Checked on every change, so editing a cell of an already full code fires onFinish again.
    if (justified.count { it.isNotEmpty() } == safeLength) {
        onFinish?.invoke(justified)
    }
    formFieldState.triggerInput()
    formFieldState.triggerChange()
    return true
}
