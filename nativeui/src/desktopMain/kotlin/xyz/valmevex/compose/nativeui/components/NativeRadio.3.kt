/*
 * Draws one radio option styled as a button, whose selection comes from an enclosing radio group,
 * from the `checked` argument, or from its own remembered state, in that order. Each instance
 * registers itself with an enclosing button track under a stable key, then reads its position back
 * to decide which corners are rounded and whether a separator is drawn against its predecessor.
 * Background, borders, focus ring and text colour each animate towards a target picked from the
 * disabled, selected, pressed, hovered and focused flags. Clicks and Space/Enter key presses all
 * go through the local `select` function, and an optional controller is handed focus and blur
 * lambdas while the button is composed.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Shared by every colour and alpha animation below so all state transitions use the same curve.
 */
private val NativeRadioEasing = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)

/**
 * Null means the button is standalone; when a group is provided it decides selection, can force
 * the disabled state and supplies a fallback size.
 */
private val LocalNativeRadioGroup: ProvidableCompositionLocal<NativeRadioGroupState?> = staticCompositionLocalOf { null }

/**
 * Null means the button is not in a track and keeps all four corners rounded.
 */
private val LocalNativeRadioButtonTrack: ProvidableCompositionLocal<NativeRadioButtonTrackContext?> = staticCompositionLocalOf { null }

/**
 * A button-styled radio item. It can be selected inside a radio group or used
 * standalone, and joins neighbouring buttons when placed in a button track.
 */
@Composable
public fun NativeRadioButton(checked: Boolean? = null, defaultChecked: Boolean = false, disabled: Boolean? = null, label: String? = null, name: String? = null, size: NativeSize? = null, value: Any? = "on", focusable: Boolean = true, controller: NativeRadioController? = null, modifier: Modifier = Modifier, onUpdateChecked: ((Boolean) -> Unit)? = null, onCheckedChange: ((Boolean) -> Unit)? = null, content: (@Composable () -> Unit)? = null) {
    val motion = NativeThemeDefaults.motion
    val tokens = NativeThemeDefaults.semantic.radio
    val group = LocalNativeRadioGroup.current
    val track = LocalNativeRadioButtonTrack.current
    val componentDefaults = NativeThemeDefaults.componentDefaults.radio
    val defaultSize = componentDefaults?.size ?: NativeSize.Medium
    val fieldState = rememberNativeFormFieldState(size, disabled, null, defaultSize)
    // Size precedence is the explicit argument, then the group, then the form field state; for
    // example, size null inside a group of Small resolves to Small.
    val effectiveSize = size ?: group?.size ?: fieldState.size
    val spec = nativeRadioSpec(effectiveSize)
    val disabledAlpha = if (NativeThemeDefaults.palette.isDark) 0.38f else 0.5f
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    val pressed by interactionSource.collectIsPressedAsState()
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    var focused by remember { mutableStateOf(false) }
    // Keyed on `defaultChecked`, so passing a different default discards the current uncontrolled
    // selection and starts again from the new value.
    val localChecked = remember(defaultChecked) { mutableStateOf(defaultChecked) }
    // Any one source is enough to disable the button; the group or field state cannot re-enable a
    // button whose `disabled` argument is true.
    val resolvedDisabled = disabled == true || group?.disabled == true || fieldState.disabled
    val interactive = !resolvedDisabled
    // Inside a group, `checked` and the local state are ignored and selection is an equality test
    // of `value` against the group's value.
    val selected = when {
        group != null -> group.value == value
        checked != null -> checked
        else -> localChecked.value
    }
    // Gives this button one identity for its whole time in composition, so the track can find and
    // remove it even as `frameItem` is rebuilt.
    val frameKey = remember { Any() }
    val frameItem = NativeRadioButtonTrackItem(frameKey, selected, resolvedDisabled)
    // Registers when the button enters a track and unregisters on leaving it or when the track
    // instance changes.
    DisposableEffect(track, frameKey) {
        track?.add(frameItem)
        onDispose { track?.remove(frameKey) }
    }
    // `frameItem` is rebuilt on every composition, and this effect runs again whenever it no
    // longer equals the previous one, keeping the track's copy of selected and disabled current.
    DisposableEffect(track, frameItem) { track?.update(frameItem); onDispose {} }
    // Re-attaches whenever a key changes, so the focus lambda sees the current `focusable` and
    // `interactive` values; when disabled or not focusable, a controller focus request does
    // nothing.
    DisposableEffect(controller, focusable, interactive, focusRequester, focusManager) {
        controller?.attach(
            focus = { if (focusable && interactive) focusRequester.requestFocus() },
            blur = { focusManager.clearFocus() },
        )
        onDispose { controller?.detach() }
    }
    // -1 when there is no track or the key is not registered, which keeps `joined` false.
    val itemIndex = track?.indexOf(frameKey) ?: -1
    val itemCount = track?.count ?: 0
    // A lone button in a track is not treated as joined. With three items, index 1 is neither
    // first nor last, so it gets square corners on every side.
    val joined = track != null && itemCount > 1 && itemIndex >= 0
    val first = joined && itemIndex == 0
    val last = joined && itemIndex == itemCount - 1
    val previous = if (joined) track?.itemAt(itemIndex - 1) else null
    // Null when the button is not joined or has no previous item, in which case no separator
    // colour is passed to the border.
    val separator = previous?.let { nativeRadioButtonSeparatorColor(it, frameItem, tokens, disabledAlpha) }
    // Inside a joined track only the outer corners of the first and last buttons are rounded.
    val startRadius = if (!joined) spec.buttonRadius else if (first) spec.buttonRadius else 0.dp
    val endRadius = if (!joined) spec.buttonRadius else if (last) spec.buttonRadius else 0.dp
    val endBottomRadius = if (!joined) spec.buttonRadius else if (last) spec.buttonRadius else 0.dp
    val startBottomRadius = if (!joined) spec.buttonRadius else if (first) spec.buttonRadius else 0.dp
    // Arguments are in top-start, top-end, bottom-end, bottom-start order, which is why the two
    // end values sit in the middle.
    val buttonShape = RoundedCornerShape(startRadius, endRadius, endBottomRadius, startBottomRadius)
    // Raises the active button above its neighbours so its border and focus ring draw over the
    // edges they share in a joined track.
    val zIndex = if (focused || pressed) 4f else if (hovered) 3f else if (selected) 2f else 1f
    // Disabled cases come first, so hover and press never change the background of a disabled
    // button.
    val backgroundTarget = when {
        resolvedDisabled && selected -> tokens.buttonBackgroundChecked.rest
        resolvedDisabled -> tokens.buttonBackground.rest
        selected && pressed -> tokens.buttonBackgroundChecked.pressed
        selected && hovered -> tokens.buttonBackgroundChecked.hover
        selected -> tokens.buttonBackgroundChecked.rest
        pressed -> tokens.buttonBackground.pressed
        hovered -> tokens.buttonBackground.hover
        else -> tokens.buttonBackground.rest
    }
    val containerColor by animateColorAsState(
        targetValue = backgroundTarget,
        animationSpec = tween(durationMillis = motion.durationMid, easing = NativeRadioEasing),
        label = "nativeRadioButtonBackground",
    )
    // Outline that follows only the selected and disabled states; hover and focus are drawn by the
    // separate state border.
    val staticBorderTarget = when {
        resolvedDisabled && selected -> tokens.buttonBorderChecked.rest.copy(alpha = disabledAlpha)
        resolvedDisabled -> tokens.buttonBorder.rest.copy(alpha = disabledAlpha)
        selected -> tokens.buttonBorderChecked.rest
        else -> tokens.buttonBorder.rest
    }
    val staticBorderColor by animateColorAsState(
        targetValue = staticBorderTarget,
        animationSpec = tween(durationMillis = motion.durationMid, easing = NativeRadioEasing),
        label = "nativeRadioButtonStaticBorder",
    )
    // Overlay border: focus reuses the checked border colour, and the hover/press border appears
    // only in the dark palette.
    val stateBorderTarget = when {
        !interactive -> Color.Transparent
        focused -> tokens.buttonBorderChecked.rest
        NativeThemeDefaults.palette.isDark && (hovered || pressed) -> tokens.buttonBorder.hover
        else -> Color.Transparent
    }
    val stateBorderColor by animateColorAsState(
        targetValue = stateBorderTarget,
        animationSpec = tween(durationMillis = motion.durationMid, easing = NativeRadioEasing),
        label = "nativeRadioButtonStateBorder",
    )
    // Uses the faster duration and fades out while pressed, so clicking a focused button briefly
    // hides the ring.
    val focusBorderAlpha by animateFloatAsState(
        targetValue = if (focused && interactive && !pressed) 1f else 0f,
        animationSpec = tween(durationMillis = motion.durationFast, easing = NativeRadioEasing),
        label = "nativeRadioButtonFocusRing",
    )
    val contentColor by animateColorAsState(
        targetValue = when {
            resolvedDisabled && selected -> tokens.buttonTextChecked.rest.copy(alpha = disabledAlpha)
            resolvedDisabled -> tokens.buttonText.rest.copy(alpha = disabledAlpha)
            selected && pressed -> tokens.buttonTextChecked.pressed
            selected && hovered -> tokens.buttonTextChecked.hover
            selected -> tokens.buttonTextChecked.rest
            pressed -> tokens.buttonText.pressed
            hovered -> tokens.buttonText.hover
            else -> tokens.buttonText.rest
        },
        animationSpec = tween(durationMillis = motion.durationMid, easing = NativeRadioEasing),
        label = "nativeRadioButtonText",
    )
    // Only ever sets selection to true; it returns early when already selected, so callbacks never
    // fire for a click on the current choice.
    fun select() {
        if (!interactive || selected) return
        // In a group, the group handles the change and the button's own callbacks are not called.
        if (group != null) {
            group.select(value)
            return
        }
        // When `checked` is given, the local state is left untouched and the caller must feed the
        // new value back through `checked`.
        if (checked == null) localChecked.value = true
        onUpdateChecked?.invoke(true)
        onCheckedChange?.invoke(true)
    }
    // Space or Enter on key-down selects and consumes the event, other keys pass on, and focus
    // changes are reported to the group. The background is applied before the border modifier and
    // padding, so it fills the full shape.
    Box(modifier = modifier.zIndex(zIndex).wrapContentWidth(Alignment.Start).pointerHoverIcon(nativeClickablePointerIcon(interactive)).semantics {
        role = Role.RadioButton
    }.onFocusChanged { state -> focused = state.isFocused; group?.noteFocused?.invoke() }.onPreviewKeyEvent { keyEvent ->
        if (!interactive || !focusable) false else if (keyEvent.type == KeyEventType.KeyDown && (keyEvent.key == Key.Spacebar || keyEvent.key == Key.Enter)) {select(); true} else false
    }.focusRequester(focusRequester).focusable(interactive && focusable, interactionSource).hoverable(interactionSource, enabled = true).focusProperties { canFocus = false }.clickable(interactionSource = interactionSource, indication = null, enabled = interactive) { select() }.defaultMinSize(minHeight = spec.buttonHeight).background(color = containerColor, shape = buttonShape).then(nativeRadioButtonBorderModifier(joined, first, last, staticBorderColor, stateBorderColor, tokens.focusRing, focusBorderAlpha, separator, startRadius, endRadius, endBottomRadius, startBottomRadius)).padding(horizontal = spec.buttonHorizontalPadding, vertical = 0.dp), contentAlignment = Alignment.Center) {
        // Custom content takes precedence over `label` and receives the animated colour through
        // `LocalContentColor`; with neither, the button renders empty.
        if (content != null) CompositionLocalProvider(LocalContentColor provides contentColor) { content() }
        else if (label != null) Text(text = label, color = contentColor, fontSize = spec.textSizeSp.sp, fontWeight = FontWeight.Normal)
    }
}

/**
 * Of these dimensions, this file reads only the button height, padding, radius and text size.
 */
private data class NativeRadioSpec(val itemSize: Dp, val gap: Dp, val borderWidth: Dp, val dotSize: Dp, val buttonHeight: Dp, val buttonHorizontalPadding: Dp, val buttonRadius: Dp, val textSizeSp: Int)
