/*
 * Lays out grouped input items in a full-width row whose neighbours overlap by one dp, and pairs
 * each group item's entry into and exit from composition with register and unregister calls on an
 * optional NativeInputGroupContext. The remaining functions are thin getters and setters over
 * Compose State holders for text-field flags, colours, heights and the field value. Reading
 * `.value` inside composition subscribes the caller, so each setter's write triggers recomposition
 * of those readers.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativePalette

/**
 * Children are placed left to right and centred vertically. The content lambda has no RowScope
 * receiver, so children cannot use Row-only modifiers such as weight.
 */
@Composable
private fun NativeInputGroupRow(
  modifier: Modifier,
  content: @Composable () -> Unit,
) {
  Row(
    modifier = modifier.fillMaxWidth(),
    // Negative spacing lets neighbouring items share a single border line.
    horizontalArrangement = Arrangement.spacedBy((-1).dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    content()
  }
}

/**
 * The same key object is passed to register now and to unregister on dispose, so each registration
 * is undone when the effect leaves composition. A null context makes both calls no-ops.
 */
private fun DisposableEffectScope.nativeInputGroupLabelEffect(
  groupContext: NativeInputGroupContext?,
  groupItemKey: Any,
): DisposableEffectResult {
  groupContext?.register(groupItemKey)
  return onDispose { groupContext?.unregister(groupItemKey) }
}

/**
 * Each getter only returns the holder's current value. Called during composition, the read makes
 * the caller recompose when that value changes.
 */
internal fun nativeTextFieldFocusedActual(focusedActualDelegate: State<Boolean>): Boolean =
  focusedActualDelegate.value

private fun nativeTextFieldPointerHovered(pointerHoveredDelegate: MutableState<Boolean>): Boolean =
  pointerHoveredDelegate.value

/**
 * Writing the same Boolean again does not trigger recomposition under Compose's default
 * structural-equality policy.
 */
private fun setNativeTextFieldPointerHovered(pointerHoveredDelegate: MutableState<Boolean>, value: Boolean) {
  pointerHoveredDelegate.value = value
}

private fun nativeTextFieldWrapperFocused(wrapperFocusedDelegate: MutableState<Boolean>): Boolean =
  wrapperFocusedDelegate.value

private fun setNativeTextFieldWrapperFocused(wrapperFocusedDelegate: MutableState<Boolean>, value: Boolean) {
  wrapperFocusedDelegate.value = value
}

private fun nativeTextFieldPassivelyActivated(passivelyActivatedStateDelegate: MutableState<Boolean>): Boolean =
  passivelyActivatedStateDelegate.value

internal fun setNativeTextFieldPassivelyActivated(passivelyActivatedStateDelegate: MutableState<Boolean>, value: Boolean) {
  passivelyActivatedStateDelegate.value = value
}

internal fun nativeTextFieldPendingInnerFocus(pendingInnerFocusDelegate: MutableState<Boolean>): Boolean =
  pendingInnerFocusDelegate.value

internal fun setNativeTextFieldPendingInnerFocus(pendingInnerFocusDelegate: MutableState<Boolean>, value: Boolean) {
  pendingInnerFocusDelegate.value = value
}

/**
 * Follows the same register-then-unregister pairing as the label effect, with the key captured by
 * the onDispose lambda.
 */
private fun DisposableEffectScope.nativeTextFieldInputGroupEffect(
  inputGroupContext: NativeInputGroupContext?,
  inputGroupItemKey: Any,
): DisposableEffectResult {
  inputGroupContext?.register(inputGroupItemKey)
  return onDispose { inputGroupContext?.unregister(inputGroupItemKey) }
}

private fun nativeTextFieldPasswordVisible(passwordVisibleDelegate: MutableState<Boolean>): Boolean =
  passwordVisibleDelegate.value

internal fun setNativeTextFieldPasswordVisible(passwordVisibleDelegate: MutableState<Boolean>, value: Boolean) {
  passwordVisibleDelegate.value = value
}

private fun nativeTextFieldBorderColor(borderColorDelegate: State<Color>): Color =
  borderColorDelegate.value

private fun nativeTextFieldBackgroundColor(backgroundColorDelegate: State<Color>): Color =
  backgroundColorDelegate.value

private fun nativeTextFieldFocusAlpha(focusAlphaDelegate: State<Float>): Float =
  focusAlphaDelegate.value

/**
 * Null is a permitted value and is returned unchanged, so callers must handle the missing height
 * themselves.
 */
private fun nativeTextFieldResizedHeight(resizedHeightDelegate: MutableState<Dp?>): Dp? =
  resizedHeightDelegate.value

internal fun setNativeTextFieldResizedHeight(resizedHeightDelegate: MutableState<Dp?>, value: Dp?) {
  resizedHeightDelegate.value = value
}

internal fun nativeTextFieldLatestTextareaHeight(latestTextareaHeightDelegate: State<Dp>): Dp =
  latestTextareaHeightDelegate.value

/**
 * Tints the search icon with the palette's muted text colour.
 */
@Composable
private fun NativeTextFieldSearchIcon(palette: NativePalette) {
  NativeInputSearchIcon(palette.textMuted)
}

internal fun nativeTextFieldFieldValue(fieldValueDelegate: MutableState<TextFieldValue>): TextFieldValue =
  fieldValueDelegate.value

/**
 * A TextFieldValue carries the selection and composition range along with the text, so this write
 * replaces all three at once.
 */
internal fun setNativeTextFieldFieldValue(fieldValueDelegate: MutableState<TextFieldValue>, value: TextFieldValue) {
  fieldValueDelegate.value = value
}
