/*
 * Draws a desktop radio button: a round dot with an animated inner mark, an optional focus ring,
 * and an optional text label or custom content beside it. The checked state comes from an
 * enclosing group when LocalNativeRadioGroup provides one, by comparing the group value with this
 * radio's value. Otherwise it comes from the checked parameter, falling back to internal state
 * seeded by defaultChecked. Clicks and Space/Enter key presses both go through the local select
 * function, which reports the selection to the group or the callbacks and then asks the form field
 * state to commit. Colors, focus ring alpha and dot scale follow hover, press, focus, checked and
 * disabled state, and all of them animate with one shared easing curve.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Uses the same control points as Compose's FastOutSlowInEasing and is shared by every tween
 * below, so colors, ring and dot move on one curve.
 */
private val NativeRadioEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

/**
 * A null default means a radio composed outside any group runs standalone on its own
 * checked/defaultChecked; being static, a new provided group state recomposes the whole subtree
 * below the provider.
 */
private val LocalNativeRadioGroup: ProvidableCompositionLocal<NativeRadioGroupState?> =
    staticCompositionLocalOf { null }

@Composable
fun NativeRadio(
    checked: Boolean? = null,
    defaultChecked: Boolean = false,
    disabled: Boolean? = null,
    label: String? = null,
    name: String? = null,
    size: NativeSize? = null,
    value: Any = "on",
    focusable: Boolean = true,
    controller: NativeRadioController? = null,
    modifier: Modifier = Modifier,
    onUpdateChecked: ((Boolean) -> Unit)? = null,
    onCheckedChange: ((Boolean) -> Unit)? = null,
    content: (@Composable () -> Unit)? = null
) {
    val motion = NativeThemeDefaults.motion
    val radioTokens = NativeThemeDefaults.semantic.radio
    val group = LocalNativeRadioGroup.current
    val resolvedRadioDefaults = NativeThemeDefaults.componentDefaults.radio
    val formFieldState = rememberNativeFormFieldState(
        size = size,
        disabled = disabled,
        invalid = null,
        defaultSize = resolvedRadioDefaults?.size ?: NativeSize.Medium
    )
    // Size precedence is the explicit size, then the group's size, then the form field size, which
    // itself defaults to the theme's radio size or Medium; e.g. size null with a Small group gives
    // Small.
    val resolvedSize = size ?: group?.size ?: formFieldState.size
    val spec = nativeRadioSpec(size = resolvedSize)
    val interactionSource = remember { MutableInteractionSource() }
    val hovered = interactionSource.collectIsHoveredAsState()
    val pressed = interactionSource.collectIsPressedAsState()
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    var focused by remember { mutableStateOf(false) }
    // Keyed on defaultChecked, so changing that argument discards any internally selected state
    // and restarts from the new default.
    var uncontrolledChecked by remember(defaultChecked) { mutableStateOf(defaultChecked) }
    // Any one of the three sources disables the radio; passing disabled = false cannot re-enable a
    // radio whose group or form field is disabled.
    val isDisabled = disabled == true || group?.disabled == true || formFieldState.disabled
    val isInteractive = !isDisabled
    // Inside a group, checked and uncontrolledChecked are ignored; two radios left on the default
    // value "on" would both show checked when the group value is "on".
    val isChecked = if (group != null) {
        group.value == value
    } else {
        checked ?: uncontrolledChecked
    }

    // Selection only ever moves toward checked; no path here reports false, so clicking an already
    // checked radio keeps it checked and still fires the callbacks and the commit. In a group,
    // only the group callbacks run; onUpdateChecked and onCheckedChange are never invoked there.
    fun select() {
        if (!isInteractive) return

        group?.onValueChange?.invoke(value)
        if (group == null) {
            if (checked == null) {
                uncontrolledChecked = true
            }
            onUpdateChecked?.invoke(true)
            onCheckedChange?.invoke(true)
            formFieldState.requestCommit()
        } else {
            group.onAnyUserInteraction?.invoke()
            formFieldState.requestCommit()
        }

        if (!isChecked && group == null && checked == null) {
            uncontrolledChecked = true
        }
    }

    // The effect is torn down and rerun whenever any key changes, and the helper receives the
    // DisposableEffectScope so it can register its own cleanup.
    DisposableEffect(controller, focusable, isInteractive, focusRequester, focusManager) {
        nativeRadioEffect(controller, focusable, isInteractive, focusRequester, focusManager, this)
    }

    // Branch order is the priority: disabled wins over everything, checked variants come before
    // unchecked ones, and within each, pressed beats hovered.
    val animatedDotBackground by animateColorAsState(
        targetValue = when {
            isDisabled -> radioTokens.dotBackgroundDisabled
            isChecked && pressed.value -> radioTokens.dotBackgroundChecked.pressed
            isChecked && hovered.value -> radioTokens.dotBackgroundChecked.hover
            isChecked -> radioTokens.dotBackgroundChecked.rest
            pressed.value -> radioTokens.dotBackground.pressed
            hovered.value -> radioTokens.dotBackground.hover
            else -> radioTokens.dotBackground.rest
        },
        animationSpec = tween(durationMillis = motion.durationMid, easing = NativeRadioEasing),
        label = "nativeRadioDotBackground"
    )
    val animatedDotBorder by animateColorAsState(
        targetValue = when {
            isDisabled -> radioTokens.dotBorderDisabled
            isChecked && pressed.value -> radioTokens.dotBorderChecked.pressed
            isChecked && hovered.value -> radioTokens.dotBorderChecked.hover
            isChecked -> radioTokens.dotBorderChecked.rest
            pressed.value -> radioTokens.dotBorder.pressed
            // A focused but unchecked radio borrows the checked rest border; it sits below pressed
            // and above hovered, so a press overrides focus while focus overrides hover.
            focused -> radioTokens.dotBorderChecked.rest
            hovered.value -> radioTokens.dotBorder.hover
            else -> radioTokens.dotBorder.rest
        },
        animationSpec = tween(durationMillis = motion.durationMid, easing = NativeRadioEasing),
        label = "nativeRadioDotBorder"
    )
    val animatedLabelColor by animateColorAsState(
        targetValue = if (isDisabled) radioTokens.labelDisabled else radioTokens.label,
        animationSpec = tween(durationMillis = motion.durationMid, easing = NativeRadioEasing),
        label = "nativeRadioLabelColor"
    )
    // The ring is shown only while focused, enabled and not pressed, and it fades faster than the
    // other animations because it uses durationFast.
    val animatedFocusRingAlpha by animateFloatAsState(
        targetValue = if (focused && isInteractive && !pressed.value) 1f else 0f,
        animationSpec = tween(durationMillis = motion.durationFast, easing = NativeRadioEasing),
        label = "nativeRadioFocusRingAlpha"
    )
    // This 0..1 value drives both the scale and the alpha of the inner dot; e.g. at 0.5 the dot is
    // drawn at 0.9 scale with half opacity.
    val animatedDotScale by animateFloatAsState(
        targetValue = if (isChecked) 1f else 0f,
        animationSpec = tween(durationMillis = motion.durationMid, easing = NativeRadioEasing),
        label = "nativeRadioDotScale"
    )

    Row(
        modifier = modifier
            .pointerHoverIcon(nativeClickablePointerIcon(isInteractive))
            .semantics(mergeDescendants = false) {
                applyRadioSemantics(this)
            }
            .onFocusChanged { state ->
                focused = state.isFocused
                onRadioFocusChanged(group, focused, state)
            }
            .onPreviewKeyEvent { event ->
                if (!isInteractive || !focusable) {
                    return@onPreviewKeyEvent false
                }

                // Only key-down of Space or Enter selects, and returning true consumes it so later
                // handlers do not also act on the key.
                if (event.type == KeyEventType.KeyDown &&
                    (event.key.keyCode == Key.Spacebar.keyCode || event.key.keyCode == Key.Enter.keyCode)
                ) {
                    select()
                    return@onPreviewKeyEvent true
                }

                false
            }
            .focusRequester(focusRequester)
            .focusable(enabled = focusable && isInteractive, interactionSource = interactionSource)
            .hoverable(interactionSource = interactionSource, enabled = true)
            .focusProperties { canFocus = false }
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = isInteractive,
                onClick = ::select
            )
            .padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.size(spec.dotSize),
            contentAlignment = Alignment.Center
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        color = animatedDotBackground,
                        shape = RoundedCornerShape(999.dp)
                    )
                    .border(
                        width = 1.dp,
                        color = animatedDotBorder,
                        shape = RoundedCornerShape(999.dp)
                    )
            )
            // The ring node exists only while its alpha is above zero, so it leaves the layout
            // tree once the fade-out ends.
            if (animatedFocusRingAlpha > 0f) {
                Box(
                    modifier = Modifier
                        .size(spec.dotSize + 4.dp)
                        .border(
                            width = 2.dp,
                            color = radioTokens.focusRing.copy(alpha = radioTokens.focusRing.alpha * animatedFocusRingAlpha),
                            shape = RoundedCornerShape(999.dp)
                        )
                )
            }
            // At animatedDotScale 0 the inner dot is 80% size and fully transparent; at 1 it is
            // full size and opaque.
            Box(
                modifier = Modifier
                    .size(spec.innerDotSize)
                    .graphicsLayer(
                        scaleX = 0.8f + animatedDotScale * 0.2f,
                        scaleY = 0.8f + animatedDotScale * 0.2f,
                        alpha = animatedDotScale
                    )
                    .background(
                        color = if (isDisabled) radioTokens.dotInnerDisabled else radioTokens.dotInner,
                        shape = RoundedCornerShape(999.dp)
                    )
            )
        }
        // The label slot is only laid out when there is something to show, so a bare radio is just
        // the dot.
        if (label != null || content != null) {
            Box(
                modifier = Modifier.widthIn(min = 1.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // When both are supplied, custom content wins and the label string is ignored.
                if (content != null) {
                    // Content gets the animated label color both through LocalContentColor and as
                    // a direct argument to labelContent.
                    CompositionLocalProvider(
                        LocalContentColor provides animatedLabelColor
                    ) {
                        labelContent(animatedLabelColor, content)
                    }
                } else if (label != null) {
                    // The font size comes from the size spec, so label text scales with the
                    // resolved radio size.
                    Text(
                        text = label,
                        color = animatedLabelColor,
                        fontSize = spec.textSizeSp.sp
                    )
                }
            }
        }
    }
}
