/*
 * Renders one floating button and wires its hover, press and menu state into animated visuals
 * before handing layout to NativeFloatButtonPositionBox and NativeFloatButtonBody. Inside a group
 * context the button registers itself under a stable key so its index and the group size can shape
 * its outline, and the group's shape overrides its own. Menu visibility is controlled when
 * showMenu is non-null and otherwise kept in innerShowMenu. The hover flags, the pending hide job
 * and the menu progress State are all passed to the body, so both the button and the menu feed the
 * same delayed-hide logic.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Easing curve shared by all four 300 ms tweens below, so shadow, fill and menu transitions move
 * in step.
 */
private val NativeFloatButtonEasing = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)

// Internal float button composable: reads the group and menu contexts, tracks hover, press and menu state,
// animates the shadow and menu, and places the button with its content.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativeFloatButtonInternal(
    modifier: Modifier,
    width: Dp,
    height: Dp,
    placement: NativeFloatButtonPlacement,
    shape: NativeFloatButtonShape,
    position: NativeFloatButtonPosition,
    type: NativeFloatButtonType,
    menuTrigger: NativeFloatButtonMenuTrigger?,
    showMenu: Boolean?,
    onUpdateShowMenu: (Boolean) -> Unit,
    onClick: () -> Unit,
    description: String?,
    descriptionContent: (@Composable () -> Unit)?,
    menu: (@Composable ColumnScope.() -> Unit)?,
    content: @Composable BoxScope.() -> Unit
) {
    val tokens = NativeThemeDefaults.semantic.floatButton
    val groupContext = LocalNativeFloatButtonGroupContext.current
    // Being in a group suppresses the square shadow, makes the square base transparent and forces
    // Relative positioning below.
    val isChild = groupContext != null
    val isNestedMenu = LocalNativeFloatButtonMenuContext.current
    val resolvedShape = groupContext?.shape ?: shape

    // A plain identity object survives recomposition, so the group always sees the same key for
    // this button.
    val itemKey = remember { Any() }
    // Keyed on the context too, so a move to another group unregisters from the old one before
    // registering with the new.
    DisposableEffect(groupContext, itemKey) {
        groupContext?.register(itemKey)
        onDispose { groupContext?.unregister(itemKey) }
    }
    // Outside a group these fall back to -1 and 0, which toShape and the body receive unchanged.
    val index = groupContext?.indexOf(itemKey) ?: -1
    val count = groupContext?.getCount() ?: 0

    val innerShowMenu = remember { mutableStateOf(false) }
    // A non-null showMenu makes the caller the owner of visibility, and every change then goes
    // through onUpdateShowMenu instead of innerShowMenu.
    val effectiveShowMenu = showMenu ?: innerShowMenu.value
    val menuScope = rememberCoroutineScope()
    val buttonHoveredForMenu = remember { mutableStateOf(false) }
    val menuHovered = remember { mutableStateOf(false) }
    // Hide the menu only after no longer hovering the button or menu.
    // This lets the pointer move from a menu item back to the button.
    val hideMenuJob = remember { mutableStateOf<Job?>(null) }
    // Cancels any pending delayed hide when the button leaves composition, so it cannot write menu
    // state afterwards.
    DisposableEffect(Unit) {
        onDispose { hideMenuJob.value?.cancel() }
    }
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()
    val isPressed by interactionSource.collectIsPressedAsState()
    // Pressed and hovered share one elevation, so only the shadow alpha tells them apart; square
    // group children target 0, which later drops the shadow modifier.
    val buttonShadowBlur by animateFloatAsState(
        targetValue = when {
            isChild && resolvedShape == NativeFloatButtonShape.Square -> 0.dp
            isPressed -> tokens.shadowElevationHover
            isHovered -> tokens.shadowElevationHover
            else -> tokens.shadowElevation
        }.value,
        animationSpec = tween(durationMillis = 300, easing = NativeFloatButtonEasing),
        label = "native-float-button-shadow-blur",
    )
    // Only the token colour's alpha is animated; it is reapplied to black when the shadow is
    // built.
    val buttonShadowAlpha by animateFloatAsState(
        targetValue = when {
            isPressed -> tokens.shadowColorPressed
            isHovered -> tokens.shadowColorHover
            else -> tokens.shadowColor
        }.alpha,
        animationSpec = tween(durationMillis = 300, easing = NativeFloatButtonEasing),
        label = "native-float-button-shadow-alpha",
    )
    // Built from index and count, so a group child's outline depends on where it sits in the
    // group.
    val buttonShape = resolvedShape.toShape(tokens, isChild, index, count)
    // Parent Square in a Group uses transparent background when not hovered/pressed
    val baseColor = if (isChild && resolvedShape == NativeFloatButtonShape.Square) {
        Color.Transparent
    } else {
        when (type) {
            NativeFloatButtonType.Default -> tokens.color
            NativeFloatButtonType.Primary -> tokens.colorPrimary
        }
    }
    val contentColor = when (type) {
        NativeFloatButtonType.Default -> tokens.textColor
        NativeFloatButtonType.Primary -> tokens.textColorPrimary
    }
    // An extra fill exists only for square group children. Default fades to a zero-alpha copy of
    // the hover colour so the tween changes only alpha, while Primary rests at colorPrimary and so
    // stays filled over the transparent base.
    val squareGroupFillTarget = if (isChild && resolvedShape == NativeFloatButtonShape.Square) {
        when (type) {
            NativeFloatButtonType.Default -> when {
                isPressed -> tokens.colorPressed
                isHovered -> tokens.colorHover
                else -> tokens.colorHover.copy(alpha = 0f)
            }
            NativeFloatButtonType.Primary -> when {
                isPressed -> tokens.colorPrimaryPressed
                isHovered -> tokens.colorPrimaryHover
                else -> tokens.colorPrimary
            }
        }
    } else {
        Color.Transparent
    }
    // For non-square buttons the target is transparent, and drawBehind skips drawing it.
    val squareGroupFillColor by animateColorAsState(
        targetValue = squareGroupFillTarget,
        animationSpec = tween(durationMillis = 300, easing = NativeFloatButtonEasing),
        label = "native-float-button-square-group-fill",
    )

    // The State object is kept as well as its value so the body can read menu progress itself. At
    // progress 0.5 the body is at scale 0.875 and alpha 0.5 and the close icon is at 0.875; at 1
    // the body is invisible at 0.75 and the close icon is at full scale.
    val menuAnimState = animateFloatAsState(
        targetValue = if (effectiveShowMenu) 1f else 0f,
        animationSpec = tween(durationMillis = 300, easing = NativeFloatButtonEasing),
        label = "native-float-button-menu",
    )
    val menuAnim by menuAnimState
    val bodyScale = 1f - menuAnim * 0.25f
    val bodyAlpha = 1f - menuAnim
    val closeScale = 0.75f + menuAnim * 0.25f

    // Applies only with the Hover trigger. Enter cancels any pending hide and opens the menu at
    // once; Exit schedules the hide instead of closing right away.
    val hoverActions = if (menuTrigger == NativeFloatButtonMenuTrigger.Hover) {
        Modifier
                .onPointerEvent(PointerEventType.Enter) {
                    buttonHoveredForMenu.value = true
                    hideMenuJob.value?.cancel()
                    hideMenuJob.value = null
                    if (showMenu == null) {
                        innerShowMenu.value = true
                    } else {
                        onUpdateShowMenu(true)
                    }
                }
                .onPointerEvent(PointerEventType.Exit) {
                    buttonHoveredForMenu.value = false
                    hideMenuJob.value?.cancel()
                    // The hide runs only if neither the button nor menuHovered, which the body
                    // receives as menuHoveredForMenu, is hovered after 300 ms. For example,
                    // leaving at 0 ms and re-entering at 200 ms cancels this job and the menu
                    // stays open.
                    hideMenuJob.value = menuScope.launch {
                        delay(300L)
                        if (!buttonHoveredForMenu.value && !menuHovered.value) {
                            if (showMenu == null) {
                                innerShowMenu.value = false
                            } else {
                                onUpdateShowMenu(false)
                            }
                        }
                    }
                }
    } else {
        Modifier
    }

    // With the Click trigger a click only toggles the menu and never calls onClick; with Hover or
    // no trigger it calls onClick.
    val handleClick: () -> Unit = {
        when (menuTrigger) {
            NativeFloatButtonMenuTrigger.Hover -> onClick()
            NativeFloatButtonMenuTrigger.Click -> {
                val newShow = !effectiveShowMenu
                if (showMenu == null) {
                    innerShowMenu.value = newShow
                } else {
                    onUpdateShowMenu(newShow)
                }
            }
            null -> onClick()
        }
    }

    // No indication is drawn because feedback comes from the animated fill and shadow, which read
    // press state from this same interactionSource.
    val clickActions = Modifier.clickable(
        interactionSource = interactionSource,
        indication = null,
        onClick = handleClick,
    )
    // Width is forced exactly regardless of parent constraints, while height is only a minimum the
    // content may exceed.
    val sizeMods = Modifier.requiredWidth(width).defaultMinSize(minHeight = height)
    // The shadow modifier is dropped whenever blur or alpha reaches zero, for example always for
    // square group children.
    val shadowMod = if (buttonShadowBlur > 0f && buttonShadowAlpha > 0f) {
        Modifier.nativeFloatButtonSoftShadow(
            blur = buttonShadowBlur.dp,
            color = Color.Black.copy(alpha = buttonShadowAlpha),
            shape = resolvedShape,
            squareCornerRadius = tokens.borderRadiusSquare,
        )
    } else {
        Modifier
    }
    // Background/shadow use a custom draw layer so alpha/clipping always follow the same shape.
    val buttonModifier = sizeMods
        .then(shadowMod)
        .drawBehind {
            // The outline is rebuilt from the current size and layout direction on each draw, and
            // the overlay fill is drawn on top with the same shape.
            val outline = buttonShape.createOutline(size, layoutDirection, this)
            drawOutline(outline, color = baseColor)
            val fillColor = squareGroupFillColor
            if (fillColor.alpha > 0f) {
                drawOutline(
                    buttonShape.createOutline(size, layoutDirection, this),
                    color = fillColor,
                )
            }
        }
        .hoverable(interactionSource = interactionSource)
        .pointerHoverIcon(PointerIcon.Hand)
        .then(hoverActions)
        .then(clickActions)

    // Group children and buttons inside a menu are forced to Relative, so they lay out inside
    // their parent instead of using their own position.
    NativeFloatButtonPositionBox(
        modifier = modifier,
        position = if (isChild || isNestedMenu) NativeFloatButtonPosition.Relative else position,
        placement = placement,
    ) {
        NativeFloatButtonBody(
            width = width,
            height = height,
            menuTrigger = menuTrigger,
            menu = menu,
            tokens = tokens,
            showMenu = showMenu,
            onUpdateShowMenu = onUpdateShowMenu,
            menuScope = menuScope,
            buttonModifier = buttonModifier,
            menuProgress = menuAnimState,
            innerShowMenu = innerShowMenu,
            menuHoveredForMenu = menuHovered,
            hideMenuJob = hideMenuJob,
            buttonHoveredForMenu = buttonHoveredForMenu,
            contentColor = contentColor,
            inGroup = isChild,
            effectiveShape = resolvedShape,
            indexInGroup = index,
            groupCount = count,
            bodyScale = bodyScale,
            bodyAlpha = bodyAlpha,
            closeScale = closeScale,
            description = description,
            descriptionContent = descriptionContent,
            content = content,
        )
    }
}
