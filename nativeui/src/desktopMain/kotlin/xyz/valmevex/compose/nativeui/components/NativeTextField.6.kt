/*
 * Lays out the inside of a text field as one row: an optional prefix, a weighted text area, then
 * optional clear, suffix, spinner, character count and password toggle controls. The caller owns
 * two MutableStates. The field value is read here to decide on the placeholder and is handed to
 * onClearClicked when clearing. The password visibility is flipped or set by the toggle callbacks.
 * The row's contents are decided entirely by the flags passed in, and this code resolves no
 * defaults except the password show-on mode.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.core.NativeFieldSlots
import xyz.valmevex.compose.nativeui.theme.NativeInputTokens
import xyz.valmevex.compose.nativeui.theme.NativePalette

// Inner content of the native text field: the prefix slot, the text box with its
// placeholder and content, the clear button, the suffix and loading slots, the count and the password toggle.
@Composable
private fun NativeTextFieldBody(
    textBodyModifier: Modifier,
    prefixSlot: (@Composable () -> Unit)?,
    textBoxAlignment: Alignment,
    resolvedClearable: Boolean,
    inputTokens: NativeInputTokens,
    showClear: Boolean,
    slots: NativeFieldSlots,
    onClear: () -> Unit,
    onValueChange: (TextFieldValue) -> Unit,
    formFieldState: NativeFormFieldState?,
    loadingBeforeSuffix: Boolean,
    loadingDefined: Boolean,
    loadingActive: Boolean,
    palette: NativePalette,
    showCount: Boolean,
    countText: String,
    showPasswordOn: NativePasswordShowOn?,
    showPasswordToggle: Boolean,
    resolvedType: NativeInputType,
    passwordVisibleIcon: (@Composable () -> Unit),
    passwordInvisibleIcon: (@Composable () -> Unit),
    resolvedPlaceholder: String,
    lineHeight: Float,
    textFontSize: TextUnit,
    textAlign: TextAlign,
    fieldValueState: MutableState<TextFieldValue>,
    passwordVisibleState: MutableState<Boolean>,
    inner: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(0.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The caller's textBodyModifier wraps the whole row, so the caller decides its outer
        // sizing and decoration.
        Box(modifier = textBodyModifier) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                prefixSlot?.let {
                    Box(contentAlignment = Alignment.Center) { it() }
                }
                // weight(1f) gives the text area all the width left over after the other row
                // children are measured, and textBoxAlignment positions both the placeholder and
                // the editor inside it.
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = textBoxAlignment
                ) {
                    // Reading the state during composition subscribes this scope to it, so the
                    // placeholder appears and disappears as the text changes.
                    val currentValue = fieldValueState.value
                    // The placeholder is drawn before inner() in the same Box, so the editor sits
                    // on top of it. It shows only when the text is empty and the placeholder is
                    // non-empty.
                    if (currentValue.text.isEmpty() && resolvedPlaceholder.isNotEmpty()) {
                        Text(
                            text = resolvedPlaceholder,
                            modifier = Modifier.fillMaxWidth(),
                            color = palette.textDisabled,
                            fontSize = textFontSize,
                            textAlign = textAlign,
                            lineHeight = lineHeight.sp
                        )
                    }
                    inner()
                }
                // resolvedClearable decides whether ClearButton is composed at all, and showClear
                // is passed through to it.
                if (resolvedClearable) {
                    ClearButton(
                        tokens = inputTokens,
                        showClear = showClear,
                        clearIcon = slots.clearIcon,
                        clearIconPlaceholder = slots.clearIconPlaceholder,
                        onClick = remember(onClear, onValueChange, formFieldState) {
                            { onClearClicked(onClear, onValueChange, formFieldState, fieldValueState) }
                        }
                    )
                }
                // With loadingBeforeSuffix false, the order is suffix then spinner. With true, the
                // order is spinner then suffix (see the mirrored block below).
                if (!loadingBeforeSuffix) {
                    slots.suffix?.let { suffix ->
                        Box(contentAlignment = Alignment.Center) { suffix() }
                    }
                }
                // The spinner slot is composed whenever loading is defined. loadingActive only
                // sets its active flag.
                if (loadingDefined) {
                    NativeInputSpinnerSlot(
                        active = loadingActive,
                        color = palette.primary
                    )
                }
                if (loadingBeforeSuffix) {
                    slots.suffix?.let { suffix ->
                        Box(contentAlignment = Alignment.Center) { suffix() }
                    }
                }
                // The count uses a fixed 12 sp size rather than textFontSize.
                if (showCount) {
                    Text(
                        text = countText,
                        color = palette.textMuted,
                        fontSize = 12.sp
                    )
                }
                // An explicit showPasswordOn takes precedence. For example, showPasswordOn null
                // with showPasswordToggle true resolves to Click, while both absent resolves to
                // null and hides the toggle.
                val passwordToggleOn: NativePasswordShowOn? =
                    showPasswordOn ?: if (showPasswordToggle) NativePasswordShowOn.Click else null
                // The toggle needs a resolved mode, the Password type and no active loading. It
                // disappears while loading is active.
                if (passwordToggleOn != null &&
                    resolvedType == NativeInputType.Password &&
                    !loadingActive
                ) {
                    val isVisible = passwordVisibleState.value
                    // This remember has no keys, so the lambda is created once. It reads the state
                    // when invoked and therefore always flips the current value.
                    val toggle = remember { {
                        passwordVisibleState.value = !passwordVisibleState.value
                    } }
                    // This forwards an explicit visibility to onPasswordVisibleChanged on the same
                    // state, alongside the flip-style toggle above.
                    val onVisibleChange = remember {
                        { visible: Boolean -> passwordVisibleState.onPasswordVisibleChanged(visible) }
                    }
                    PasswordToggleButton(
                        isVisible = isVisible,
                        passwordToggleOn = passwordToggleOn,
                        passwordVisibleIcon = passwordVisibleIcon,
                        passwordInvisibleIcon = passwordInvisibleIcon,
                        onToggle = toggle,
                        onVisibleChange = onVisibleChange
                    )
                }
            }
        }
    }
}
