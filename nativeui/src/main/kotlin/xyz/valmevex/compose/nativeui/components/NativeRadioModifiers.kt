/*
 * Builds the modifiers, selection logic and border geometry for a native-style radio control. The
 * effect modifiers register the radio's track item with an optional track context and keep it
 * updated. The focus modifiers copy focus changes into a shared boolean state and let the control
 * take focus only when it is both focusable and interactive. select decides whether a group state
 * or a local unchecked-by-default state records the new selection. The drawing helpers turn
 * per-corner Dp radii into a clamped rounded-rect path and stroke it as a border.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp

/**
 * Registers the item when it enters composition and again whenever itemKey changes. On dispose it
 * unregisters under the old key, but only if that key is non-null. A null track makes both steps
 * no-ops.
 */
private fun Modifier.registerTrackEffect(
    track: NativeRadioButtonTrackContext?,
    trackItem: NativeRadioButtonTrackItem,
    itemKey: Any?,
): Modifier = composed {
    // The effect is keyed on itemKey alone, so edits to trackItem do not re-register;
    // updateTrackEffect pushes those.
    DisposableEffect(itemKey) {
        track?.register(trackItem)
        onDispose {
            if (itemKey != null) track?.unregister(itemKey)
        }
    }
    // The returned Modifier adds no behaviour; the effect above is the only purpose.
    Modifier
}

private fun Modifier.updateTrackEffect(
    track: NativeRadioButtonTrackContext?,
    trackItem: NativeRadioButtonTrackItem,
): Modifier = composed {
    // Runs again whenever trackItem or track changes by equality and forwards the new item. There
    // is nothing to undo, so onDispose is empty.
    DisposableEffect(trackItem, track) {
        track?.update(trackItem)
        onDispose { }
    }
    Modifier
}

private fun Modifier.processFocusState(
    focused: MutableState<Boolean>,
): Modifier = onFocusChanged { focusState -> focused.writeFocused(focusState.hasFocus) }

private fun Modifier.configureFocusability(
    focusable: Boolean,
    interactive: Boolean,
): Modifier = focusProperties {
    // Both flags must hold. For example, focusable true with interactive false leaves the radio
    // out of focus traversal.
    canFocus = focusable && interactive
}

private fun Modifier.configureSemantics(
    mergedName: String?,
): Modifier = semantics {
    // A null name leaves the semantics unchanged rather than clearing an earlier value.
    mergedName?.let { nativeRadioName = it }
}

@Composable
private fun ProvideControlTextStyle(
    textColor: State<Color>,
    content: @Composable () -> Unit,
) {
    val textStyle = LocalTextStyle.current
    // Keeps the inherited style and swaps only its colour. Reading the state here makes the
    // content recompose when the colour changes.
    ProvideTextStyle(textStyle.copy(color = textColor.readTextColor()), content)
}

private fun State<Boolean>.readPressed(): Boolean = value

private fun MutableState<Boolean>.readFocused(): Boolean = value

private fun MutableState<Boolean>.writeFocused(value: Boolean) {
    this.value = value
}

private fun MutableState<Boolean>.readUncontrolledChecked(): Boolean = value

private fun MutableState<Boolean>.writeUncontrolledChecked(value: Boolean) {
    this.value = value
}

// Checks the radio when it is interactive and not yet checked; standalone radios also fire form events.
private fun select(
    interactive: Boolean,
    checkedState: Boolean,
    state: NativeRadioGroupState?,
    value: Any?,
    checked: Boolean?,
    onUpdateChecked: ((Boolean) -> Unit)?,
    onCheckedChange: ((Boolean) -> Unit)?,
    formFieldState: NativeFormFieldState,
    uncontrolledChecked: MutableState<Boolean>,
) {
    // A checked radio cannot be unchecked through select, and a non-interactive one ignores the
    // call entirely.
    if (!interactive || checkedState) return
    // A group state owns the selection. A standalone radio writes local state only when
    // uncontrolled (checked is null); a controlled one relies on the callbacks.
    if (state != null) {
        state.update(value)
    } else if (checked == null) {
        uncontrolledChecked.writeUncontrolledChecked(true)
    }
    onUpdateChecked?.invoke(true)
    onCheckedChange?.invoke(true)
    // Only standalone radios fire input and then change form events, in that order.
    if (state == null) {
        formFieldState.triggerInput()
        formFieldState.triggerChange()
    }
}

private fun State<Color>.readBackground(): Color = value

private fun State<Color>.readStaticBorderColor(): Color = value

private fun State<Color>.readStateBorderColor(): Color = value

private fun State<Float>.readButtonFocusRingAlpha(): Float = value

private fun State<Color>.readTextColor(): Color = value

// Corner radius clamped to half the smaller side, shifted by inset and spread, never negative.
internal fun DrawScope.cornerRadius(
    minDimension: Float,
    radius: Dp,
    inset: Float,
    horizontalSpread: Float,
): Float {
    // For example, 12dp at density 2 gives 24px; with minDimension 30 it clamps to 15, then inset
    // 1 and spread 0 give 14.
    val resolvedRadius = radius.toPx().coerceAtMost(minDimension / 2f)
    return (resolvedRadius - inset + horizontalSpread).coerceAtLeast(0f)
}

internal fun DrawScope.roundRectPath(
    topLeftRadius: Dp,
    topRightRadius: Dp,
    bottomRightRadius: Dp,
    bottomLeftRadius: Dp,
    minDimension: Float,
    inset: Float,
    horizontalSpread: Float = 0f,
): Path = Path().apply {
    // The spread widens the rect only horizontally; top and bottom are shifted by the inset alone.
    val left = inset - horizontalSpread
    val right = size.width - inset + horizontalSpread
    val bottom = size.height - inset
    addRoundRect(
        RoundRect(
            left = left,
            top = inset,
            right = right,
            bottom = bottom,
            topLeftCornerRadius = CornerRadius(
                cornerRadius(
                    minDimension = minDimension,
                    radius = topLeftRadius,
                    inset = inset,
                    horizontalSpread = horizontalSpread,
                ),
            ),
            topRightCornerRadius = CornerRadius(
                cornerRadius(
                    minDimension = minDimension,
                    radius = topRightRadius,
                    inset = inset,
                    horizontalSpread = horizontalSpread,
                ),
            ),
            bottomRightCornerRadius = CornerRadius(
                cornerRadius(
                    minDimension = minDimension,
                    radius = bottomRightRadius,
                    inset = inset,
                    horizontalSpread = horizontalSpread,
                ),
            ),
            bottomLeftCornerRadius = CornerRadius(
                cornerRadius(
                    minDimension = minDimension,
                    radius = bottomLeftRadius,
                    inset = inset,
                    horizontalSpread = horizontalSpread,
                ),
            ),
        ),
    )
}

private fun DrawScope.drawFullBorder(
    stroke: Float,
    topLeftRadius: Dp,
    topRightRadius: Dp,
    bottomRightRadius: Dp,
    bottomLeftRadius: Dp,
    minDimension: Float,
    color: Color,
    width: Float = stroke,
    horizontalSpread: Float = 0f,
) {
    // A fully transparent colour skips building and drawing the path.
    if (color.alpha > 0f) {
        drawPath(
            path = roundRectPath(
                topLeftRadius = topLeftRadius,
                topRightRadius = topRightRadius,
                bottomRightRadius = bottomRightRadius,
                bottomLeftRadius = bottomLeftRadius,
                minDimension = minDimension,
                inset = width / 2f,
                horizontalSpread = horizontalSpread,
            ),
            color = color,
            style = Stroke(width = width),
        )
    }
}
