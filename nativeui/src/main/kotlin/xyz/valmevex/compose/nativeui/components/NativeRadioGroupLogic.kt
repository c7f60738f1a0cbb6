/*
 * Helper logic for a radio group and its radio buttons. It covers keyboard navigation, choosing
 * between a controlled and an uncontrolled value, firing form-field events when the value or focus
 * changes, and drawing button borders, separators and the focus ring. Arrow keys become an offset
 * that is handed to the group's keyboard registry. A value change writes internal state only for
 * uncontrolled groups, then notifies the callback and the form field. Two private composables use
 * DisposableEffect to bind a controller and a keyboard item to their owners while they stay in
 * composition.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeRadioTokens

// Arrow keys move within the group on key down; Space and Enter select on key up.
internal fun nativeRadioHandleKeyEvent(
    event: KeyEvent,
    group: NativeRadioGroupState?,
    itemKey: Any,
    interactive: Boolean,
    focusable: Boolean,
    select: () -> Unit,
): Boolean {
    // Non-interactive or unfocusable items return false, so the event is left unconsumed.
    if (!interactive || !focusable) return false
    if (event.type == KeyEventType.KeyDown) {
        val offset = nativeRadioKeyboardOffset(event.key)
        if (offset != null) {
            // An item outside a group returns false, so the arrow key is not consumed.
            return group?.keyboardRegistry?.moveFrom(itemKey, offset) ?: false
        }
        // Key down for Space or Enter is consumed without selecting; selection waits for the
        // matching key up below.
        if (event.key == Key.Spacebar || event.key == Key.Enter) return true
    }
    if (event.type == KeyEventType.KeyUp && (event.key == Key.Spacebar || event.key == Key.Enter)) {
        select()
        return true
    }
    return false
}

/**
 * The explicit value wins whenever the group counts as controlled; otherwise the internal state is
 * shown.
 */
internal fun nativeRadioGroupResolvedValue(
    value: Any?,
    uncontrolledValue: Any?,
    controlled: Boolean,
): Any? =
    if (nativeRadioGroupIsControlled(value = value, controlled = controlled)) {
        value
    } else {
        uncontrolledValue
    }

/**
 * A non-null value alone makes the group controlled. Passing controlled = true lets a null value
 * still mean controlled with nothing selected, instead of falling back to internal state.
 */
internal fun nativeRadioGroupIsControlled(
    value: Any?,
    controlled: Boolean,
): Boolean = controlled || value != null

/**
 * The item's own name overrides the group's name, and null results only when both are null.
 */
internal fun nativeRadioResolvedName(
    name: String?,
    groupName: String?,
): String? = name ?: groupName

/**
 * Right and Down both step forward, and Left and Up both step back, whatever the layout direction.
 * Other keys give null, so the handler leaves them unconsumed.
 */
internal fun nativeRadioKeyboardOffset(key: Key): Int? =
    when (key) {
        Key.DirectionRight, Key.DirectionDown -> 1
        Key.DirectionLeft, Key.DirectionUp -> -1
        else -> null
    }

/**
 * Only the sign of offset matters. Example: enabled = [true, false, true], current 0, offset 1
 * steps 0→1 (disabled)→2 and returns 2; from 2 it wraps to 0. Returns -1 when the list is empty or
 * no entry is enabled.
 */
internal fun nativeRadioNextEnabledPosition(
    currentPosition: Int,
    offset: Int,
    enabled: List<Boolean>,
): Int {
    if (enabled.isEmpty() || enabled.none { it }) return -1
    val direction = if (offset >= 0) 1 else -1
    // An out-of-range current position starts at -1 going forward, so the first step lands on 0.
    // Going backward it starts at 0, so the first step wraps to the last index.
    var position = if (currentPosition in enabled.indices) currentPosition else if (direction > 0) -1 else 0
    // size steps visit every index once, and the none-check above guarantees an enabled one is
    // found.
    repeat(enabled.size) {
        position = floorMod(position + direction, enabled.size)
        if (enabled[position]) return position
    }
    return -1
}

/**
 * Kotlin's % keeps the dividend's sign: -1 % 3 is -1, and (-1 + 3) % 3 gives 2, which wraps
 * backward to the last index.
 */
private fun floorMod(value: Int, other: Int): Int =
    ((value % other) + other) % other

@Composable
private fun bindNativeRadioControllerEffect(
    controller: NativeRadioController?,
    actions: NativeRadioControllerActions,
) {
    // Keyed on both arguments, so a new controller or new actions uninstall the old pair before
    // installing the new one.
    DisposableEffect(controller, actions) {
        controller?.install(actions)
        onDispose {
            controller?.uninstall(actions)
        }
    }
}

@Composable
private fun bindNativeRadioKeyboardItemEffect(
    registry: NativeRadioKeyboardRegistry?,
    binding: NativeRadioKeyboardItemBinding,
) {
    // Keyed on registry and binding, so replacing either unregisters the old binding first.
    DisposableEffect(registry, binding) {
        registry?.register(binding)
        onDispose { registry?.unregister(binding) }
    }
}

private fun nativeRadioGroupReadUncontrolled(uncontrolledValue: MutableState<Any?>): Any? =
    uncontrolledValue.value

private fun nativeRadioGroupWriteUncontrolled(uncontrolledValue: MutableState<Any?>, value: Any?) {
    uncontrolledValue.value = value
}

internal fun nativeRadioGroupOnValueChange(
    mergedValue: Any?,
    isControlled: Boolean,
    onUpdateValue: ((Any?) -> Unit)?,
    formFieldState: NativeFormFieldState,
    uncontrolledValue: MutableState<Any?>,
    next: Any?,
) {
    // An equal value fires no write, callback or form event, so reselecting the checked item does
    // nothing.
    if (mergedValue == next) return
    if (!isControlled) {
        nativeRadioGroupWriteUncontrolled(uncontrolledValue, next)
    }
    // The callback fires in both modes. When controlled, the shown value changes only if the
    // caller passes next back in as value.
    onUpdateValue?.invoke(next)
    // Change fires before input.
    formFieldState.triggerChange()
    formFieldState.triggerInput()
}

private fun nativeRadioGroupReadHasFocus(groupHasFocus: MutableState<Boolean>): Boolean =
    groupHasFocus.value

private fun nativeRadioGroupWriteHasFocus(groupHasFocus: MutableState<Boolean>, value: Boolean) {
    groupHasFocus.value = value
}

private fun nativeRadioGroupOnFocusChange(
    formFieldState: NativeFormFieldState,
    groupHasFocus: MutableState<Boolean>,
    state: FocusState,
) {
    // Repeated reports with the same hasFocus are ignored, so focus and blur each fire once per
    // entry into and exit from the group.
    if (nativeRadioGroupReadHasFocus(groupHasFocus) == state.hasFocus) return
    nativeRadioGroupWriteHasFocus(groupHasFocus, state.hasFocus)
    if (state.hasFocus) {
        formFieldState.triggerFocus()
    } else {
        formFieldState.triggerBlur()
    }
}

internal fun nativeRadioButtonSeparatorColor(
    previous: NativeRadioButtonTrackItem,
    current: NativeRadioButtonTrackItem,
    tokens: NativeRadioTokens,
    disabledOpacity: Float,
): Color {
    // A tie in priority keeps the previous item as the color source.
    val source =
        if (nativeRadioButtonSeparatorColorPriority(previous) < nativeRadioButtonSeparatorColorPriority(current)) {
            current
        } else {
            previous
        }
    // The disabled opacity replaces the token color's alpha rather than multiplying it.
    val opacity = if (source.disabled) disabledOpacity else 1f
    return if (source.checked) {
        tokens.buttonBorderChecked.rest.copy(alpha = opacity)
    } else {
        tokens.buttonBorder.rest.copy(alpha = opacity)
    }
}

/**
 * Inside a track, draws a fixed-color outline plus separators on inner edges. Standing alone,
 * draws a state-colored border. The focus ring is drawn in both cases.
 */
@Suppress("LongParameterList")
internal fun nativeRadioButtonBorderModifier(
    inTrack: Boolean,
    isFirst: Boolean,
    isLast: Boolean,
    staticBorderColor: Color,
    stateBorderColor: Color,
    focusRingColor: Color,
    focusRingAlpha: Float,
    separatorColor: Color?,
    topStartRadiusDp: Dp,
    topEndRadiusDp: Dp,
    bottomEndRadiusDp: Dp,
    bottomStartRadiusDp: Dp,
): Modifier =
    Modifier.drawBehind {
        val topStartRadius = topStartRadiusDp.toPx()
        val topEndRadius = topEndRadiusDp.toPx()
        val bottomEndRadius = bottomEndRadiusDp.toPx()
        val bottomStartRadius = bottomStartRadiusDp.toPx()
        val strokeWidth = 1.dp.toPx()
        if (inTrack) {
            // Radii are clamped to at least the stroke width. Example: a 0 radius with a 1 px
            // stroke makes separators start at y = 2 px.
            val topStart = CornerRadius(topStartRadius.coerceAtLeast(strokeWidth), topStartRadius.coerceAtLeast(strokeWidth))
            val topEnd = CornerRadius(topEndRadius.coerceAtLeast(strokeWidth), topEndRadius.coerceAtLeast(strokeWidth))
            val bottomEnd = CornerRadius(bottomEndRadius.coerceAtLeast(strokeWidth), bottomEndRadius.coerceAtLeast(strokeWidth))
            val bottomStart = CornerRadius(bottomStartRadius.coerceAtLeast(strokeWidth), bottomStartRadius.coerceAtLeast(strokeWidth))
            // The half-stroke inset keeps the centered stroke fully inside the bounds.
            val left = strokeWidth / 2f
            val top = strokeWidth / 2f
            val right = size.width - strokeWidth / 2f
            val bottom = size.height - strokeWidth / 2f
            translate(left, top) {
                drawOutline(
                    outline = RoundedCornerShape(topStart.x, topEnd.x, bottomEnd.x, bottomStart.x)
                        .createOutline(Size(right - left, bottom - top), layoutDirection, this),
                    color = staticBorderColor,
                    style = Stroke(width = strokeWidth),
                )
            }
            // The start-side separator at x = 0 runs from below the top corner to above the bottom
            // corner, and is skipped on the first item or when no color is given.
            if (!isFirst && separatorColor != null) {
                drawLine(
                    color = separatorColor,
                    start = Offset(0f, topStart.y + strokeWidth),
                    end = Offset(0f, (size.height - bottomStart.y).coerceAtLeast(0f)),
                    strokeWidth = strokeWidth,
                )
            }
            // Mirrors the separator on the x = width edge for every item except the last.
            if (!isLast && separatorColor != null) {
                drawLine(
                    color = separatorColor,
                    start = Offset(size.width, topEnd.y + strokeWidth),
                    end = Offset(size.width, (size.height - bottomEnd.y).coerceAtLeast(0f)),
                    strokeWidth = strokeWidth,
                )
            }
        } else {
            // The top-start radius is used for all four corners here.
            drawRoundRect(
                color = stateBorderColor,
                topLeft = Offset(0f, 0f),
                size = size,
                cornerRadius = CornerRadius(topStartRadius, topStartRadius),
                style = Stroke(width = strokeWidth),
            )
        }
        // The ring sits 2 dp outside the bounds on each side. At density 1 a 100×40 box gets a
        // 104×44 ring at (-2, -2).
        if (focusRingAlpha > 0f) {
            val ringWidth = 2.dp.toPx()
            val ringInset = 2.dp.toPx()
            val ringRadius = 6.dp.toPx()
            drawRoundRect(
                color = focusRingColor.copy(alpha = focusRingAlpha),
                topLeft = Offset(-ringInset, -ringInset),
                size = Size(size.width + ringInset * 2f, size.height + ringInset * 2f),
                cornerRadius = CornerRadius(ringRadius, ringRadius),
                style = Stroke(width = ringWidth),
            )
        }
    }

/**
 * Measures from the left when the edge is start in LTR or end in RTL, otherwise from the right.
 * Example: width 100 and inset 8 give 8 for start in LTR and 92 for start in RTL.
 */
internal fun nativeRadioButtonEdgeX(
    width: Float,
    layoutDirection: LayoutDirection,
    start: Boolean,
    inset: Float,
): Float =
    if ((layoutDirection == LayoutDirection.Ltr) == start) {
        inset
    } else {
        width - inset
    }
