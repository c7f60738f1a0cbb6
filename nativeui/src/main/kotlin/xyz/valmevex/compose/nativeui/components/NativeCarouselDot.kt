/*
 * Declares carousel option enums and renders one navigation dot. The dot colours itself from
 * active, focus and hover state. Line dots animate their length over 300 ms and lay that length
 * along the strip's axis. Selection comes from a click when the trigger is Click, or from pointer
 * entry when the trigger is Hover on a hover-capable platform. The Select key also selects.
 * Previous and Next keys call onPrev and onNext only when keyboard navigation is on. The caller
 * owns the focus requester, so the strip can move focus from dot to dot.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent
import xyz.valmevex.compose.nativeui.theme.NativeCarouselTokens

enum class NativeCarouselOrientation {
    Horizontal,
    Vertical
}

enum class NativeCarouselWrap {
    Contained,
    Breakout
}

enum class NativeCarouselNavigationVisibility {
    Hidden,
    Auto,
    Visible
}

enum class NativeCarouselDotAlignment {
    Start,
    Center,
    End
}

enum class NativeCarouselControlPlacement {
    Inline,
    Overlay
}

enum class NativeCarouselDotOffset {
    Outside,
    Inside
}

/**
 * Easing for dot length changes: starts quickly and settles slowly.
 */
private val NativeCarouselEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

@Composable
internal fun NativeCarouselDot(
    active: Boolean,
    type: NativeCarouselDotType,
    vertical: Boolean,
    tokens: NativeCarouselTokens,
    trigger: NativeCarouselTrigger,
    supportsMouseHover: Boolean,
    keyboard: Boolean,
    direction: NativeCarouselDirection,
    focusRequester: FocusRequester,
    contentDescription: String,
    onSelect: () -> Unit,
    onPrev: () -> Unit,
    onNext: () -> Unit
) {
    // One source feeds hoverable, clickable and focusable. hoverable is only attached on
    // hover-capable platforms, matching the hovered check below.
    val interaction = remember { MutableInteractionSource() }
    val hovered = if (supportsMouseHover) {
        interaction.collectIsHoveredAsState().value
    } else {
        false
    }
    // Set from onFocusChanged and read only for the colour choice.
    val focused = remember { mutableStateOf(false) }
    // Priority is active, then focus, then hover; focus and hover share one token, so an active
    // dot never shows the focus colour.
    val baseColor = when {
        active -> tokens.dotColorActive
        focused.value -> tokens.dotColorFocus
        hovered -> tokens.dotColorFocus
        else -> tokens.dotColor
    }
    // The oversized radius clamps to half the shorter side, giving a circle for round dots and a
    // pill for line dots.
    val shape = RoundedCornerShape(999.dp)
    // Only line dots change target, between dotLineWidth and dotLineWidthActive. Round dots stay
    // at dotSize, so they never animate.
    val dotLength by animateDpAsState(
        targetValue = when {
            type == NativeCarouselDotType.Line && active -> tokens.dotLineWidthActive
            type == NativeCarouselDotType.Line -> tokens.dotLineWidth
            else -> tokens.dotSize
        },
        animationSpec = tween(300, easing = NativeCarouselEasing),
        label = "native-carousel-dot-length"
    )
    // A line dot puts its animated length along the strip and a fixed 4 dp across it. A horizontal
    // line dot is dotLength wide and 4 dp tall; a vertical one is the reverse.
    val dotWidth = when {
        type == NativeCarouselDotType.Line && !vertical -> dotLength
        type == NativeCarouselDotType.Line -> 4.dp
        else -> tokens.dotSize
    }
    val dotHeight = when {
        type == NativeCarouselDotType.Line && vertical -> dotLength
        type == NativeCarouselDotType.Line -> 4.dp
        else -> tokens.dotSize
    }

    Box(
        modifier = Modifier
            .width(dotWidth)
            .height(dotHeight)
            .background(baseColor, shape)
            .pointerHoverIcon(nativeClickablePointerIcon(true))
            .then(
                if (supportsMouseHover) Modifier.hoverable(interaction) else Modifier
            )
            .then(
                if (trigger == NativeCarouselTrigger.Hover && supportsMouseHover) {
                    // The Hover trigger selects as soon as the pointer enters, with no click
                    // needed.
                    Modifier.nativeOnPointerEvent(PointerEventType.Enter) { _, _ ->
                        onSelect()
                    }
                } else {
                    Modifier
                }
            )
            .clickable(
                interactionSource = interaction,
                indication = null,
                role = Role.Button,
                onClick = {
                    if (trigger == NativeCarouselTrigger.Click) {
                        // Under any trigger other than Click the click does nothing, so selection
                        // must come from pointer entry or the Select key.
                        onSelect()
                    }
                }
            )
            .focusRequester(focusRequester)
            .onFocusChanged { focusState ->
                focused.value = focusState.isFocused
            }
            .focusable(interactionSource = interaction)
            .onPreviewKeyEvent { keyEvent ->
                if (keyEvent.type != KeyEventType.KeyDown) {
                    // Only key-down events act; key-up and other types pass through unconsumed.
                    return@onPreviewKeyEvent false
                }
                // The key is mapped with the carousel direction, so which keys count as Previous
                // or Next depends on nativeCarouselKeyboardAction.
                val action = nativeCarouselKeyboardAction(direction, keyEvent.key)
                // Navigation keys combined with modifier keys are left to other handlers
                if (action != NativeCarouselKeyboardAction.Select &&
                    (keyEvent.isShiftPressed || keyEvent.isAltPressed || keyEvent.isCtrlPressed || keyEvent.isMetaPressed)
                ) {
                    // Returning false lets Shift, Alt, Ctrl or Meta combinations reach other
                    // handlers. Select is exempt and still fires with modifiers held.
                    return@onPreviewKeyEvent false
                }
                when (action) {
                    NativeCarouselKeyboardAction.Previous -> {
                        // With keyboard navigation off, Previous and Next keys are not consumed.
                        // Select below still works.
                        if (!keyboard) return@onPreviewKeyEvent false
                        onPrev()
                        true
                    }
                    NativeCarouselKeyboardAction.Next -> {
                        if (!keyboard) return@onPreviewKeyEvent false
                        onNext()
                        true
                    }
                    NativeCarouselKeyboardAction.Select -> {
                        // Select always calls onSelect, whatever the trigger.
                        onSelect()
                        true
                    }
                    // Keys with no carousel meaning propagate.
                    NativeCarouselKeyboardAction.None -> false
                }
            }
            .semantics {
                role = Role.Button
                // The active state is exposed both as the English stateDescription text and as the
                // selected flag.
                stateDescription = if (active) "Active" else "Inactive"
                // An empty label is skipped, so no empty description is announced.
                if (contentDescription.isNotEmpty()) {
                    this.contentDescription = contentDescription
                }
                selected = active
            }
    )
}
