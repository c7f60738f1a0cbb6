package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize

/**
 * Radio component with an indicator and a label.
 *
 * State is either controlled via [checked] or kept internally when [checked] is null. When used
 * inside a radio group, selection is delegated to the group.
 *
 * @param checked Controlled checked state, or null for uncontrolled usage
 * @param defaultChecked Initial state for uncontrolled usage
 * @param disabled Whether selection is disabled
 * @param label Optional label text shown by the default [content]
 * @param name Optional form field name
 * @param size Component size
 * @param value Value attached to this option when rendered inside a group
 * @param focusable Whether the radio can take focus
 * @param controller Optional controller used to focus or blur the radio
 * @param modifier Compose [Modifier] applied to the radio
 * @param onUpdateChecked Called with the new checked state on selection
 * @param onCheckedChange Called with the new checked state on selection
 * @param content Label content rendered to the right of the indicator
 */
@Composable
fun NativeRadio(
    checked: Boolean? = null,
    defaultChecked: Boolean = false,
    disabled: Boolean? = null,
    label: String? = null,
    name: String? = null,
    size: NativeSize? = null,
    value: Any? = null,
    focusable: Boolean = true,
    controller: NativeRadioController? = null,
    modifier: Modifier = Modifier,
    onUpdateChecked: ((Boolean) -> Unit)? = null,
    onCheckedChange: ((Boolean) -> Unit)? = null,
    content: @Composable () -> Unit = { if (label != null) Text(label) },
) {
    val theme = LocalNativeTheme.current
    val group = LocalNativeRadioGroupState.current
    val formFieldState = rememberNativeFormFieldState(name)
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    var focused by remember { mutableStateOf(false) }
    // Only read on first composition; a later change to defaultChecked does not reset the internal
    // state.
    var uncontrolledChecked by remember { mutableStateOf(defaultChecked) }
    // A null disabled counts as enabled.
    val interactive = disabled != true
    // Inside a group, checked means the group's value equals this option's value, and [checked] is
    // ignored. Two options with equal values both show as checked. Outside a group, a non-null
    // [checked] overrides the internal state.
    val checkedState = if (group != null) group.value == value else checked ?: uncontrolledChecked

    // Keyed on focusable and interactive so the installed actions see current values. onDispose
    // clears them so the controller holds no actions once this radio leaves composition.
    DisposableEffect(controller, focusable, interactive) {
        controller?.setFocusAction {
            if (focusable && interactive) {
                focusRequester.requestFocus()
            }
        }
        controller?.setBlurAction {
            // This clears focus wherever it currently is, not only on this radio.
            focusManager.clearFocus(force = true)
        }
        onDispose {
            controller?.setFocusAction(null)
            controller?.setBlurAction(null)
        }
    }

    val labelColor by animateColorAsState(
        targetValue = if (interactive) theme.color.labelLight else theme.color.textMuted,
    )
    val focusRingAlpha by animateFloatAsState(
        targetValue = if (focused && focusable) 1f else 0f,
    )
    val dotScale by animateFloatAsState(
        targetValue = if (checkedState) 1f else 0f,
    )

    Row(
        modifier = modifier
            .semantics {
                role = Role.RadioButton
            }
            .onFocusChanged {
                // hasFocus is also true while a child of the row holds focus.
                focused = it.hasFocus
                group?.onItemFocusChanged?.invoke(it.hasFocus)
            }
            .focusRequester(focusRequester)
            .focusable(enabled = focusable && interactive, interactionSource = interactionSource)
            .hoverable(interactionSource, enabled = interactive)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = interactive,
            ) {
                // A click only ever selects. Clicking an already checked radio does nothing, and
                // the callbacks are only invoked with true.
                if (!checkedState) {
                    if (group != null) {
                        group.update(value)
                    } else if (checked == null) {
                        uncontrolledChecked = true
                    }
                    onUpdateChecked?.invoke(true)
                    onCheckedChange?.invoke(true)
                    // Inside a group the form field events are not triggered here.
                    if (group == null) {
                        formFieldState.triggerInput()
                        formFieldState.triggerChange()
                    }
                }
            },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 2dp ring and the 1dp outline share the 16dp circle; the ring is only visible while
        // focused, since its alpha follows focusRingAlpha.
        Box(
            modifier = Modifier
                .size(16.dp)
                .border(2.dp, theme.color.primary500.copy(alpha = focusRingAlpha), CircleShape)
                .background(theme.color.fillInput, CircleShape)
                .border(
                    1.dp,
                    when {
                        // A disabled radio never shows the checked or hover colour; it falls back
                        // to the default border.
                        checkedState && interactive -> theme.color.primary500
                        hovered && interactive -> theme.color.gray500
                        else -> theme.color.border300
                    },
                    CircleShape,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The dot scales from 0 to 1, so it grows to 8dp when checked, half the 16dp outer
            // circle.
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .scale(dotScale)
                    .background(theme.color.primary500, CircleShape),
            )
        }

        Box(
            modifier = Modifier.padding(start = 8.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // Content inherits the animated label colour unless it sets its own colour.
            ProvideTextStyle(LocalTextStyle.current.copy(color = labelColor)) {
                content()
            }
        }
    }
}

/**
 * Radio option rendered as a button.
 *
 * State is either controlled via [checked] or kept internally when [checked] is null. When used
 * inside a radio group, selection is delegated to the group, and the button registers itself with
 * the surrounding button track, if any.
 *
 * @param checked Controlled checked state, or null for uncontrolled usage
 * @param defaultChecked Initial state for uncontrolled usage
 * @param disabled Whether selection is disabled
 * @param name Optional form field name
 * @param size Component size
 * @param value Value attached to this option when rendered inside a group
 * @param focusable Whether the button can take focus
 * @param controller Optional controller used to focus or blur the button
 * @param modifier Compose [Modifier] applied to the button
 * @param onUpdateChecked Called with the new checked state on selection
 * @param onCheckedChange Called with the new checked state on selection
 * @param content Button content
 */
@Composable
fun NativeRadioButton(
    checked: Boolean? = null,
    defaultChecked: Boolean = false,
    disabled: Boolean? = null,
    name: String? = null,
    size: NativeSize? = null,
    value: Any? = null,
    focusable: Boolean = true,
    controller: NativeRadioController? = null,
    modifier: Modifier = Modifier,
    onUpdateChecked: ((Boolean) -> Unit)? = null,
    onCheckedChange: ((Boolean) -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    val theme = LocalNativeTheme.current
    val group = LocalNativeRadioGroupState.current
    val track = LocalNativeRadioButtonTrackContext.current
    val formFieldState = rememberNativeFormFieldState(name)
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    val pressed by interactionSource.collectIsPressedAsState()
    var focused by remember { mutableStateOf(false) }
    var uncontrolledChecked by remember { mutableStateOf(defaultChecked) }
    val interactive = disabled != true
    val checkedState = if (group != null) group.value == value else checked ?: uncontrolledChecked
    // Stays the same object across recompositions, so the track can tell this button apart even
    // though trackItem is rebuilt each time.
    val itemKey = remember { Any() }
    val trackItem = NativeRadioButtonTrackItem(key = itemKey, checked = checkedState)

    // Registers the button with the track for its whole lifetime
    DisposableEffect(track, itemKey) {
        track?.register(trackItem)
        onDispose {
            track?.unregister(itemKey)
        }
    }

    // Re-runs whenever trackItem changes to push the current checked state to the track.
    // Unregistering is left to the effect above, so onDispose is empty.
    DisposableEffect(track, trackItem) {
        track?.update(trackItem)
        onDispose { }
    }

    DisposableEffect(controller, focusable, interactive) {
        controller?.setFocusAction {
            if (focusable && interactive) {
                focusRequester.requestFocus()
            }
        }
        controller?.setBlurAction {
            focusManager.clearFocus(force = true)
        }
        onDispose {
            controller?.setFocusAction(null)
            controller?.setBlurAction(null)
        }
    }

    // Shared selection path with the same rules as NativeRadio: only selects, never unchecks, and
    // does nothing when disabled or already checked.
    fun select() {
        if (interactive && !checkedState) {
            if (group != null) {
                group.update(value)
            } else if (checked == null) {
                uncontrolledChecked = true
            }
            onUpdateChecked?.invoke(true)
            onCheckedChange?.invoke(true)
            if (group == null) {
                formFieldState.triggerInput()
                formFieldState.triggerChange()
            }
        }
    }

    val background by animateColorAsState(
        targetValue = if (checkedState) theme.color.primary500 else theme.color.fillInput,
    )
    val staticBorderColor by animateColorAsState(
        targetValue = if (hovered && interactive) theme.color.gray500 else theme.color.border300,
    )
    // Fully opaque while checked, or while pressed on an enabled button, so the primary outline
    // appears before selection completes.
    val stateBorderColor by animateColorAsState(
        targetValue = theme.color.primary500.copy(
            alpha = if (checkedState || (pressed && interactive)) 1f else 0f,
        ),
    )
    val buttonFocusRingAlpha by animateFloatAsState(
        targetValue = if (focused && focusable) 1f else 0f,
    )
    val textColor by animateColorAsState(
        targetValue = when {
            !interactive -> theme.color.textMuted
            // Checked buttons sit on the primary background, so the text switches to the dark fill
            // colour.
            checkedState -> theme.color.fillDark
            else -> theme.color.labelLight
        },
    )

    // One shape for the focus ring, background and both borders keeps their corners aligned.
    val shape = RoundedCornerShape(4.dp)
    Box(
        modifier = modifier
            .semantics {
                role = Role.RadioButton
            }
            .onFocusChanged {
                focused = it.hasFocus
                group?.onItemFocusChanged?.invoke(it.hasFocus)
            }
            .focusRequester(focusRequester)
            .focusable(enabled = focusable && interactive, interactionSource = interactionSource)
            .hoverable(interactionSource, enabled = interactive)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = interactive,
            ) {
                select()
            }
            .border(2.dp, theme.color.primary500.copy(alpha = buttonFocusRingAlpha), shape)
            .background(background, shape)
            .border(1.dp, staticBorderColor, shape)
            .border(1.dp, stateBorderColor, shape)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        ProvideTextStyle(LocalTextStyle.current.copy(color = textColor)) {
            content()
        }
    }
}
