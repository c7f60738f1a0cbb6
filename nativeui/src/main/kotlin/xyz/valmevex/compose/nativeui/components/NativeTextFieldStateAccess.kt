/*
 * Wraps the text field's remembered MutableState holders in plain get/set functions and holds the
 * handlers the field wires in: focus and hover tracking, press-to-focus, the focus ring drawing,
 * multiline clearing and filtering of proposed edits. The state objects are owned by the caller
 * and passed in, so these functions share state only through them. Clearing raises the syncing
 * flag and records the empty text as last accepted before any callback runs. Filtering validates,
 * transforms and limits a proposed value, and only then writes it back and reports input.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeMetrics

// Accessors for the field's remembered values, the focus and pointer handlers,
// the focus ring drawing, the clear action and the value filter.
internal fun getSyncingMultilineState(syncingMultilineState: MutableState<Boolean>): Boolean =
    syncingMultilineState.value

internal fun setSyncingMultilineState(syncingMultilineState: MutableState<Boolean>, value: Boolean) {
    syncingMultilineState.value = value
}

internal fun getLastAcceptedMultilineText(lastAcceptedMultilineText: MutableState<String>): String =
    lastAcceptedMultilineText.value

internal fun setLastAcceptedMultilineText(lastAcceptedMultilineText: MutableState<String>, value: String) {
    lastAcceptedMultilineText.value = value
}

internal fun getLastFocusState(lastFocusState: MutableState<Boolean?>): Boolean? =
    lastFocusState.value

internal fun setLastFocusState(lastFocusState: MutableState<Boolean?>, value: Boolean?) {
    lastFocusState.value = value
}

internal fun getLastInputFocusState(lastInputFocusState: MutableState<Boolean?>): Boolean? =
    lastInputFocusState.value

internal fun setLastInputFocusState(lastInputFocusState: MutableState<Boolean?>, value: Boolean?) {
    lastInputFocusState.value = value
}

internal fun getFocusValueSnapshot(focusValueSnapshot: MutableState<String>): String =
    focusValueSnapshot.value

internal fun setFocusValueSnapshot(focusValueSnapshot: MutableState<String>, value: String) {
    focusValueSnapshot.value = value
}

/**
 * Mirrors the wrapper's isFocused into the shared flag on every focus change, whether it gains or
 * loses focus.
 */
private fun FocusState.onWrapperFocusChanged(
        wrapperFocused: MutableState<Boolean>
    ) {
        wrapperFocused.value = isFocused
    }

private fun AwaitPointerEventScope.onPointerEnter(pointerHovered: MutableState<Boolean>, event: PointerEvent) {
            pointerHovered.value = true
        }

private fun AwaitPointerEventScope.onPointerExit(pointerHovered: MutableState<Boolean>, event: PointerEvent) {
            pointerHovered.value = false
        }

private fun AwaitPointerEventScope.requestFocusOnPress(
            passivelyActivated: Boolean,
            inputActivated: Boolean,
            resolvedDisabled: Boolean,
            wrapperFocusRequester: FocusRequester,
            event: PointerEvent
        ) {
            // Focus goes to the wrapper only while the field is passively activated, input is not
            // yet activated and the field is enabled; any other press leaves focus alone.
            if (!passivelyActivated || inputActivated || resolvedDisabled) return
            wrapperFocusRequester.requestFocus()
        }

private fun ContentDrawScope.drawFocusRing(
            round: Boolean,
            multiline: Boolean,
            metrics: NativeMetrics,
            resolvedBordered: Boolean,
            activeBorderColor: Color,
            focusAlpha: State<Float>
        ) {
            drawContent()
            // A round single-line field gets a pill shape: a height of 36px gives a 18px corner.
            // Multiline fields always use the theme's small radius.
            val cornerPx = if (round && !multiline) size.height / 2f else metrics.radiusSmall.toPx()
            // drawContent runs before this early return, so the content is drawn even when the
            // ring is hidden.
            if (focusAlpha.value <= 0f || !resolvedBordered) return

            val strokePx = 2.dp.toPx()
            // The ring fades with the animated focus alpha, topping out at 20% of the border
            // colour: a focusAlpha of 0.5 gives an alpha of 0.10.
            val ringColor = activeBorderColor.copy(alpha = 0.20f * focusAlpha.value)
            // With a 4px stroke the rect starts at -2 and is 4px larger; the centred stroke then
            // covers -4..0, so the ring sits wholly outside the content bounds. Adding 2px to the
            // corner keeps it concentric.
            val inset = -strokePx / 2f
            drawRoundRect(
                color = ringColor,
                topLeft = Offset(inset, inset),
                size = Size(size.width + strokePx, size.height + strokePx),
                cornerRadius = CornerRadius(
                    (cornerPx - inset).coerceAtLeast(0f),
                    (cornerPx - inset).coerceAtLeast(0f),
                ),
                style = Stroke(width = strokePx),
            )
        }

/**
 * The field can take focus only after input is activated.
 */
private fun FocusProperties.setCanFocusFromInput(inputActivated: Boolean) {
                    this.canFocus = inputActivated
                }

private fun clearMultilineText(
        multilineState: TextFieldState,
        onClear: (() -> Unit)?,
        onValueChange: (String) -> Unit,
        formFieldState: NativeFormFieldState,
        syncingMultilineState: MutableState<Boolean>,
        lastAcceptedMultilineText: MutableState<String>
    ) {
        // The flag is raised before the edit, so anything that reads it during the edit sees it
        // set.
        setSyncingMultilineState(syncingMultilineState, true)
        multilineState.edit {
            replace(0, length, "")
            selection = TextRange.Zero
        }
        // The empty text is recorded as last accepted before the callbacks run, so they see a
        // consistent value.
        setLastAcceptedMultilineText(lastAcceptedMultilineText, "")
        onClear?.invoke()
        onValueChange("")
        // Clearing fires both input and change events, while filtering fires only input.
        formFieldState.triggerInput()
        formFieldState.triggerChange()
    }

private fun FocusProperties.setFieldCanFocusFromInput(inputActivated: Boolean) {
                this.canFocus = inputActivated
            }

private fun filterFieldValue(
        resolvedDisabled: Boolean,
        readOnly: Boolean,
        resolvedType: NativeInputType,
        allowInput: ((String) -> Boolean)?,
        effectiveMaxLength: Int?,
        countGraphemes: (String) -> Int,
        onValueChange: (String) -> Unit,
        formFieldState: NativeFormFieldState,
        fieldValue: MutableState<TextFieldValue>,
        nextFieldValue: TextFieldValue
    ) {
        // The edit is dropped and fieldValue is not written, so the shown value stays as it was.
        if (resolvedDisabled || readOnly) return
        val nextRawValue = nextFieldValue.text
        val transformed = when (resolvedType) {
            // The pattern accepts an optional minus sign, digits and one optional dot with digits:
            // "", "-", "12.", "-.5" and "." pass, while "1e5" or "1.2.3" drop the edit.
            NativeInputType.Number -> if (
                nextRawValue.isEmpty() ||
                nextRawValue == "-" ||
                nextRawValue.matches(Regex("^-?\\d*(\\.\\d*)?$"))
            ) {
                nextRawValue
            } else {
                return
            }
            // Only leading whitespace is removed: "  ab " becomes "ab ".
            NativeInputType.Trim -> nextRawValue.trimStart()
            else -> nextRawValue
        }
        // A null allowInput accepts every value.
        if (allowInput?.invoke(transformed) == false) return
        // A null result from the limit rejects the edit entirely.
        val finalValue = applyNativeInputLimit(transformed, effectiveMaxLength, countGraphemes) ?: return
        // The selection is clamped because the final text can be shorter than the proposed one: "
        // ab" with the cursor at 4 becomes "ab" with the cursor at 2.
        fieldValue.value = nextFieldValue.copy(
            text = finalValue,
            selection = TextRange(
                nextFieldValue.selection.start.coerceIn(0, finalValue.length),
                nextFieldValue.selection.end.coerceIn(0, finalValue.length),
            ),
        )
        onValueChange(finalValue)
        formFieldState.triggerInput()
    }
