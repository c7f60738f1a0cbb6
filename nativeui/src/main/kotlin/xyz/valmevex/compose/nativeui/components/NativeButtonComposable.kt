/*
 * Renders a configurable Compose button. It turns many style flags into one set of colors,
 * borders, a shape and a size, then draws a box that reacts to hover, press, focus and keys. The
 * composable first reads group, input-group and form-field context from composition locals and
 * registers itself with any enclosing group, so its index and its neighbour decide corner
 * rounding, border collapsing and stacking order. Theme tokens supply the base colors and explicit
 * props override them; each color is then picked per state (rest, hover, pressed, disabled) and
 * animated with one shared tween. A click starts a circular wave animation and then calls onClick,
 * while the label row places icons, loaders, text and an optional tag.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import kotlinx.coroutines.launch
import kotlin.math.sqrt
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Cubic Bézier curve with control points (0.4, 0) and (0.2, 1), so it starts quickly and settles
 * slowly; every color, shadow and wave tween in this file uses it.
 */
private val NaiveEasing = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)

/**
 * Parameters override one another in fixed ways: type overrides tone, the boolean level flags
 * override level, textColor and color override theme tokens, size falls back to the enclosing
 * group's size, and disabled is combined with enabled and the form-field state. previewState
 * forces the hover or pressed look, but only on an enabled button.
 */
@Composable
fun NativeButton(
    text: String,
    modifier: Modifier = Modifier,
    type: NativeButtonType? = null,
    tone: NativeButtonTone = NativeButtonTone.Default,
    level: NativeButtonLevel = NativeButtonLevel.Solid,
    secondary: Boolean = false,
    tertiary: Boolean = false,
    quaternary: Boolean = false,
    ghost: Boolean = false,
    textMode: Boolean = false,
    color: Color? = null,
    textColor: Color? = null,
    size: NativeSize? = null,
    bordered: Boolean? = null,
    strong: Boolean? = null,
    dashed: Boolean = false,
    block: Boolean = false,
    round: Boolean = false,
    circle: Boolean = false,
    disabled: Boolean = false,
    enabled: Boolean = true,
    focusable: Boolean = true,
    keyboard: Boolean = true,
    loading: Boolean = false,
    attrType: NativeButtonAttrType = NativeButtonAttrType.Button,
    tagName: String? = "button",
    iconPlacement: NativeButtonIconPlacement = NativeButtonIconPlacement.Left,
    icon: (@Composable () -> Unit)? = null,
    spinProps: NativeButtonSpinProps? = NativeButtonSpinProps(),
    pressRepeat: NativeButtonPressRepeat? = null,
    waveOverflowPadding: Dp = 6.dp,
    tag: String? = null,
    tagOnHover: Boolean = false,
    previewState: NativeButtonPreviewState? = null,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    content: (@Composable RowScope.() -> Unit)? = null,
    onClick: () -> Unit
) {
    // A null group or input-group context is what marks the button as standing alone; every
    // group-dependent value below falls back to a lone-button default in that case.
    val parentGroupSize = LocalNativeButtonGroupSize.current
    val parentGroupWaveOverflowPadding = LocalNativeButtonGroupWaveOverflowPadding.current
    val groupContext = LocalNativeButtonGroupContext.current
    val disabledContentOverride = LocalNativeButtonDisabledContentOverride.current
    val inputGroupContext = LocalNativeInputGroupContext.current
    val insideGroup = groupContext != null
    val insideInputGroup = inputGroupContext != null
    val effectiveCircle = circle
    val effectiveRound = round
    // Identity keys stay stable for the life of this composition; the groups use them to find this
    // button's position, so a key created on every recomposition would register a different item
    // each time.
    val itemKey = remember { Any() }
    val inputGroupItemKey = remember { Any() }
    // The value returned by registerGroupItem is the disposal result that Compose runs when the
    // context or key changes or the button leaves composition; the input-group registration below
    // works the same way.
    DisposableEffect(groupContext, itemKey) {
        registerGroupItem(groupContext, itemKey)
    }
    DisposableEffect(inputGroupContext, inputGroupItemKey) {
        registerInputGroupItem(inputGroupContext, inputGroupItemKey)
    }
    // Index -1 and count 0 stand for "not in a group".
    val groupIndex = groupContext?.indexOf(itemKey) ?: -1
    val groupCount = groupContext?.count ?: 0
    val isFirst = insideGroup && groupIndex == 0
    // The index >= 0 check keeps an unregistered button from being taken as last: with index -1 in
    // an empty group, count - 1 is also -1 and would otherwise match.
    val isLast = insideGroup && groupIndex == groupCount - 1 && groupIndex >= 0
    val inputGroupIndex = inputGroupContext?.indexOf(inputGroupItemKey) ?: -1
    val inputGroupCount = inputGroupContext?.count ?: 0
    // 按钮变量集中读取主题默认值，再把 props 中显式传入的参数覆盖上去。
    val buttonDefaults = NativeThemeDefaults.componentDefaults.button
    val palette = NativeThemeDefaults.palette
    val metrics = NativeThemeDefaults.metrics
    val motion = NativeThemeDefaults.motion
    val semanticButtonTokens = NativeThemeDefaults.semantic.button
    val scope = rememberCoroutineScope()
    // The first argument is the explicit size or, failing that, the enclosing group's size; the
    // last is the theme's button size or Medium. The resolved size and disabled flag are read back
    // from the returned state.
    val formFieldState = rememberNativeFormFieldState(
        size ?: parentGroupSize,
        null,
        null,
        buttonDefaults?.size ?: NativeSize.Medium
    )
    val resolvedSize = formFieldState.size
    // Disabled if either the own flag or the form-field state says so; isEnabled further needs
    // enabled, so disabled = true wins over enabled = true.
    val resolvedDisabled = disabled || formFieldState.disabled
    // Each of bordered and strong takes the explicit argument first, then the theme default, then
    // true or false respectively.
    val resolvedBordered = bordered ?: buttonDefaults?.bordered ?: true
    val resolvedStrongText = strong ?: buttonDefaults?.strong ?: false
    // type 为空或 Default 时沿用 tone，其余 type 映射到对应色调。
    val resolvedTone = when (type) {
        null, NativeButtonType.Default -> tone
        NativeButtonType.Primary -> NativeButtonTone.Primary
        NativeButtonType.Info -> NativeButtonTone.Info
        NativeButtonType.Success -> NativeButtonTone.Success
        NativeButtonType.Warning -> NativeButtonTone.Warning
        NativeButtonType.Error -> NativeButtonTone.Error
        NativeButtonType.Tertiary -> NativeButtonTone.Default
    }
    // The flags are checked in this order and the first true one wins, so ghost = true with
    // secondary = true gives Ghost; level is used only when every flag is false.
    val resolvedLevel = when {
        textMode -> NativeButtonLevel.Text
        ghost -> NativeButtonLevel.Ghost
        quaternary -> NativeButtonLevel.Quaternary
        tertiary -> NativeButtonLevel.Tertiary
        secondary -> NativeButtonLevel.Secondary
        else -> level
    }
    // The tone maps one-to-one to the collapse type published to the group; the ghost flag is sent
    // alongside so neighbours can compare both.
    val groupCollapseType = when (resolvedTone) {
        NativeButtonTone.Default -> NativeButtonGroupCollapseType.Default
        NativeButtonTone.Primary -> NativeButtonGroupCollapseType.Primary
        NativeButtonTone.Info -> NativeButtonGroupCollapseType.Info
        NativeButtonTone.Success -> NativeButtonGroupCollapseType.Success
        NativeButtonTone.Warning -> NativeButtonGroupCollapseType.Warning
        NativeButtonTone.Error -> NativeButtonGroupCollapseType.Error
    }
    val groupCollapseGhost = resolvedLevel == NativeButtonLevel.Ghost
    // SideEffect runs after each successful composition, so the group holds this button's latest
    // type and ghost flag, which the next button reads through previousOf.
    SideEffect {
        groupContext?.update(itemKey, groupCollapseType, groupCollapseGhost)
    }
    val previousGroupItem = groupContext?.previousOf(itemKey)
    // Collapsing applies only to a button after the first whose predecessor is known: either both
    // are of Default type, or the predecessor is ghost and of the same type. For example, Primary
    // after a ghost Primary collapses, but Primary after a solid Primary does not. A collapsed
    // button draws no dashed, static or state border.
    val shouldCollapseBorder = insideGroup && groupIndex > 0 && previousGroupItem != null &&
        (
            (
                groupCollapseType == NativeButtonGroupCollapseType.Default &&
                    previousGroupItem.type == NativeButtonGroupCollapseType.Default
                ) ||
                (
                    previousGroupItem.ghost &&
                        previousGroupItem.type == groupCollapseType
                    )
            )
    val isEnabled = enabled && resolvedDisabled.not()
    // The key-pressed flag is held in a state object so the key handler can write it and this
    // composable recomposes to show the pressed look.
    val keyPressedState = remember { mutableStateOf(false) }
    var isKeyPressed by keyPressedState
    // One interaction source is shared with nativeClickable below; its hover and press streams
    // become the actual states.
    val interactionSource = remember { MutableInteractionSource() }
    val isHoveredActual by interactionSource.collectIsHoveredAsState()
    val isPressedActual by interactionSource.collectIsPressedAsState()
    // A disabled button never looks hovered or pressed, even when previewState is set. A Pressed
    // preview also counts as hovered.
    val isHovered = if (isEnabled) {
        when (previewState) {
            null -> isHoveredActual
            NativeButtonPreviewState.Hover, NativeButtonPreviewState.Pressed -> true
        }
    } else {
        false
    }
    // A Hover preview shows hover without press; with no preview, a keyboard press counts as
    // pressed just like a pointer press.
    val isPressed = if (isEnabled) {
        when (previewState) {
            null -> isPressedActual || isKeyPressed
            NativeButtonPreviewState.Pressed -> true
            NativeButtonPreviewState.Hover -> false
        }
    } else {
        false
    }
    // 显式传入 color 时，以 primary 色调为模板生成一套自定义色调 token。
    val toneTokens = color?.let { custom ->
        val isDark = palette.isDark
        // With an explicit color, content on solid fills is black in dark themes and white in
        // light ones. The shadow token, used for the focus ring, is the custom color at 38% or 24%
        // alpha. Hover and pressed accents come from createNaiveHoverColor and
        // createNaivePressedColor.
        val onSolid = if (isDark) Color.Black else Color.White
        semanticButtonTokens.primaryTone.copy(
            accent = custom,
            accentHover = createNaiveHoverColor(custom),
            accentPressed = createNaivePressedColor(custom),
            onSolid = onSolid,
            ripple = custom,
            shadow = custom.copy(alpha = if (isDark) 0.38f else 0.24f)
        )
    } ?: when (resolvedTone) {
        NativeButtonTone.Default -> semanticButtonTokens.defaultTone
        NativeButtonTone.Primary -> semanticButtonTokens.primaryTone
        NativeButtonTone.Info -> semanticButtonTokens.infoTone
        NativeButtonTone.Success -> semanticButtonTokens.successTone
        NativeButtonTone.Warning -> semanticButtonTokens.warningTone
        NativeButtonTone.Error -> semanticButtonTokens.errorTone
    }
    // isTertiary follows the Tertiary type, which maps to the Default tone, and is separate from
    // the Tertiary level; it is used only to mute default-tone text when strong is off.
    val isTertiary = type == NativeButtonType.Tertiary
    val isTextButton = resolvedLevel == NativeButtonLevel.Text
    val isSecondaryButton = resolvedLevel == NativeButtonLevel.Secondary
    val isTertiaryButton = resolvedLevel == NativeButtonLevel.Tertiary
    val isQuaternaryButton = resolvedLevel == NativeButtonLevel.Quaternary
    // dashed makes any level count as ghost-like here, so a dashed Solid button gets a transparent
    // fill.
    val isGhostLikeButton = resolvedLevel == NativeButtonLevel.Ghost || dashed
    val hasExplicitColor = color != null
    // True only for the Solid level without dashed: Ghost itself is ghost-like, and every other
    // level is excluded by name.
    val isPrimarySolidButton = !isTextButton &&
        !isSecondaryButton &&
        !isTertiaryButton &&
        !isQuaternaryButton &&
        !isGhostLikeButton
    // Rest fill per level. For Solid, the fill is the accent when the tone is not Default or a
    // color is given, and transparent otherwise. For example, a Solid Default button without color
    // has no fill and relies on its border, while a Solid Success button fills with
    // successTone.accent.
    val baseBackgroundColor = when (resolvedLevel) {
        NativeButtonLevel.Solid -> when {
            isGhostLikeButton -> Color.Transparent
            isPrimarySolidButton && (resolvedTone != NativeButtonTone.Default || hasExplicitColor) -> toneTokens.accent
            resolvedTone == NativeButtonTone.Default -> Color.Transparent
            else -> toneTokens.accent
        }
        // A non-default Secondary button uses its accent at 16% alpha at rest, 22% on hover and
        // 28% when pressed.
        NativeButtonLevel.Secondary -> if (resolvedTone == NativeButtonTone.Default) {
            semanticButtonTokens.defaultSolidBackground.rest
        } else {
            toneTokens.accent.copy(alpha = 0.16f)
        }
        NativeButtonLevel.Tertiary -> semanticButtonTokens.defaultSolidBackground.rest
        NativeButtonLevel.Quaternary -> Color.Transparent
        NativeButtonLevel.Ghost -> Color.Transparent
        // 文本按钮在各状态下都保持透明底。
        NativeButtonLevel.Text -> Color.Transparent
    }
    // A Quaternary button is transparent at rest but takes the default solid hover and pressed
    // fills, so it shows a fill only while being interacted with.
    val hoveredBackgroundColor = when (resolvedLevel) {
        NativeButtonLevel.Solid -> when {
            isGhostLikeButton -> Color.Transparent
            isPrimarySolidButton && (resolvedTone != NativeButtonTone.Default || hasExplicitColor) -> toneTokens.accentHover
            resolvedTone == NativeButtonTone.Default -> Color.Transparent
            else -> toneTokens.accentHover
        }
        NativeButtonLevel.Secondary -> if (resolvedTone == NativeButtonTone.Default) {
            semanticButtonTokens.defaultSolidBackground.hover
        } else {
            toneTokens.accent.copy(alpha = 0.22f)
        }
        NativeButtonLevel.Tertiary -> semanticButtonTokens.defaultSolidBackground.hover
        NativeButtonLevel.Quaternary -> semanticButtonTokens.defaultSolidBackground.hover
        NativeButtonLevel.Ghost -> Color.Transparent
        NativeButtonLevel.Text -> Color.Transparent
    }
    val pressedBackgroundColor = when (resolvedLevel) {
        NativeButtonLevel.Solid -> when {
            isGhostLikeButton -> Color.Transparent
            isPrimarySolidButton && (resolvedTone != NativeButtonTone.Default || hasExplicitColor) -> toneTokens.accentPressed
            resolvedTone == NativeButtonTone.Default -> Color.Transparent
            else -> toneTokens.accentPressed
        }
        NativeButtonLevel.Secondary -> if (resolvedTone == NativeButtonTone.Default) {
            semanticButtonTokens.defaultSolidBackground.pressed
        } else {
            toneTokens.accent.copy(alpha = 0.28f)
        }
        NativeButtonLevel.Tertiary -> semanticButtonTokens.defaultSolidBackground.pressed
        NativeButtonLevel.Quaternary -> semanticButtonTokens.defaultSolidBackground.pressed
        NativeButtonLevel.Ghost -> Color.Transparent
        NativeButtonLevel.Text -> Color.Transparent
    }
    // Only Solid-level and ghost-like buttons get a border, and bordered = false removes it for
    // all of them. The Default tone uses the default solid border; any other tone, or an explicit
    // color on a ghost-like button, uses the accent.
    val staticBorderColor = when {
        !resolvedBordered -> Color.Transparent
        isSecondaryButton || isTertiaryButton || isQuaternaryButton || isTextButton -> Color.Transparent
        isGhostLikeButton -> when {
            resolvedTone == NativeButtonTone.Default -> semanticButtonTokens.defaultSolidBorder.rest
            resolvedTone != NativeButtonTone.Default || hasExplicitColor -> toneTokens.accent
            else -> Color.Transparent
        }
        isPrimarySolidButton -> when {
            resolvedTone == NativeButtonTone.Default -> semanticButtonTokens.defaultSolidBorder.rest
            resolvedTone != NativeButtonTone.Default || hasExplicitColor -> toneTokens.accent
            else -> Color.Transparent
        }
        else -> Color.Transparent
    }
    // Text color, first match wins. An explicit textColor comes first. Default-tone Secondary,
    // Tertiary and Quaternary levels get normal or muted theme text, and in other tones those
    // levels get the accent. Filled buttons get onSolid, other default-tone buttons get theme
    // text, and the rest (ghost or text buttons in a colored tone) get the accent. Example:
    // Tertiary level, Default tone, strong = false gives palette.textMuted.
    val defaultTextColor = when {
        textColor != null -> textColor
        isSecondaryButton && resolvedTone == NativeButtonTone.Default -> {
            // Muted text here happens only for the Tertiary type without strong; otherwise normal
            // theme text.
            if (isTertiary && resolvedStrongText.not()) palette.textMuted else palette.text
        }
        isTertiaryButton && resolvedTone == NativeButtonTone.Default -> if (resolvedStrongText) palette.text else palette.textMuted
        isQuaternaryButton && resolvedTone == NativeButtonTone.Default -> palette.text
        isSecondaryButton || isTertiaryButton || isQuaternaryButton -> toneTokens.accent
        isPrimarySolidButton && (resolvedTone != NativeButtonTone.Default || hasExplicitColor) -> toneTokens.onSolid
        isPrimarySolidButton && resolvedTone == NativeButtonTone.Default -> {
            if (isTertiary && resolvedStrongText.not()) palette.textMuted else palette.text
        }
        resolvedTone == NativeButtonTone.Default -> palette.text
        else -> toneTokens.accent
    }
    // Only text and ghost-like buttons derive their hover and pressed foregrounds from textColor
    // or, failing that, color. For other buttons this is null and the later rules apply.
    val interactionForegroundColor = when {
        isTextButton || isGhostLikeButton -> textColor ?: color
        else -> null
    }
    // Disabled fills repeat the rest fills, so a disabled button keeps its tone and is dimmed by
    // the whole-button alpha further down rather than recolored.
    val disabledBackgroundColor = when {
        isTextButton || isGhostLikeButton -> Color.Transparent
        isSecondaryButton -> {
            if (resolvedTone == NativeButtonTone.Default && hasExplicitColor.not()) {
                semanticButtonTokens.defaultSolidBackground.rest
            } else {
                toneTokens.accent.copy(alpha = 0.16f)
            }
        }
        isTertiaryButton -> semanticButtonTokens.defaultSolidBackground.rest
        isQuaternaryButton -> Color.Transparent
        isPrimarySolidButton && (resolvedTone != NativeButtonTone.Default || hasExplicitColor) -> toneTokens.accent
        else -> Color.Transparent
    }
    // A color from the disabled-content override replaces the whole rule chain; otherwise
    // textColor wins, then per-level rules that mostly repeat the rest colors.
    val disabledForegroundColor = disabledContentOverride?.color ?: when {
        textColor != null -> textColor
        isTextButton -> {
            if (hasExplicitColor) toneTokens.accent else palette.text
        }
        isGhostLikeButton -> {
            when {
                hasExplicitColor -> toneTokens.accent
                resolvedTone == NativeButtonTone.Default -> palette.text
                else -> toneTokens.accent
            }
        }
        isSecondaryButton || isTertiaryButton || isQuaternaryButton -> defaultTextColor
        isPrimarySolidButton && (resolvedTone != NativeButtonTone.Default || hasExplicitColor) -> toneTokens.onSolid
        isTertiary && resolvedStrongText.not() -> palette.textMuted
        else -> palette.text
    }
    // The disabled border keeps the rest border color. A Default tone with an explicit color uses
    // the accent, matching the ghost-like rest case.
    val disabledBorderColor = when {
        !resolvedBordered -> Color.Transparent
        isTextButton || isSecondaryButton || isTertiaryButton || isQuaternaryButton -> Color.Transparent
        isGhostLikeButton -> when {
            resolvedTone == NativeButtonTone.Default && hasExplicitColor.not() -> semanticButtonTokens.defaultSolidBorder.rest
            resolvedTone != NativeButtonTone.Default || hasExplicitColor -> toneTokens.accent
            else -> Color.Transparent
        }
        isPrimarySolidButton -> when {
            resolvedTone == NativeButtonTone.Default && hasExplicitColor.not() -> semanticButtonTokens.defaultSolidBorder.rest
            resolvedTone != NativeButtonTone.Default || hasExplicitColor -> toneTokens.accent
            else -> Color.Transparent
        }
        else -> Color.Transparent
    }
    // The target is chosen in the order disabled, pressed, hovered, rest and tweened over
    // motion.durationMid, so a state change mid-transition animates on from the current color.
    val containerBackground by animateColorAsState(
        targetValue = when {
            isEnabled.not() -> disabledBackgroundColor
            isPressed -> pressedBackgroundColor
            isHovered -> hoveredBackgroundColor
            else -> baseBackgroundColor
        },
        animationSpec = tween(
            durationMillis = motion.durationMid,
            easing = NaiveEasing
        ),
        label = "nativeButtonBackground"
    )
    // Foreground target. Secondary, Tertiary and Quaternary levels without textColor keep their
    // rest color in every state. Default-tone buttons without a color turn to the theme's primary
    // hover or pressed color. With a color, text and ghost-like buttons use the custom accent
    // variants, and colored tones use their own. Example: a Solid Default button hovered with no
    // color gives palette.primaryHover.
    val contentColor by animateColorAsState(
        targetValue = when {
            isEnabled.not() -> disabledForegroundColor
            // Text and ghost-like buttons with textColor or color take hover and pressed shades
            // derived from that color before any other rule.
            interactionForegroundColor != null && isPressed -> createNaivePressedColor(interactionForegroundColor)
            interactionForegroundColor != null && isHovered -> createNaiveHoverColor(interactionForegroundColor)
            // secondary/tertiary/quaternary 按钮在交互态下仍使用基础前景色。
            textColor == null && (isSecondaryButton || isTertiaryButton || isQuaternaryButton) -> defaultTextColor
            // 默认色调且无自定义颜色时，交互态前景落到主题主色。
            textColor == null && !hasExplicitColor && isPressed && resolvedTone == NativeButtonTone.Default -> {
                palette.primaryPressed
            }
            textColor == null && !hasExplicitColor && isHovered && resolvedTone == NativeButtonTone.Default -> {
                palette.primaryHover
            }
            // 文本与 ghost/dashed 按钮的交互态前景跟随当前色调 token。
            textColor == null && hasExplicitColor && isPressed && resolvedTone == NativeButtonTone.Default && (isGhostLikeButton || isTextButton) -> {
                toneTokens.accentPressed
            }
            textColor == null && hasExplicitColor && isHovered && resolvedTone == NativeButtonTone.Default && (isGhostLikeButton || isTextButton) -> {
                toneTokens.accentHover
            }
            textColor == null && isPressed && resolvedTone != NativeButtonTone.Default && (isGhostLikeButton || isTextButton) -> toneTokens.accentPressed
            textColor == null && isHovered && resolvedTone != NativeButtonTone.Default && (isGhostLikeButton || isTextButton) -> toneTokens.accentHover
            else -> defaultTextColor
        },
        animationSpec = tween(
            durationMillis = motion.durationMid,
            easing = NaiveEasing
        ),
        label = "nativeButtonForeground"
    )
    // Rest border layer: the disabled border while disabled, transparent when the static color
    // already has zero alpha.
    val animatedStaticBorderColor by animateColorAsState(
        targetValue = when {
            isEnabled.not() -> disabledBorderColor
            staticBorderColor.alpha <= 0f -> Color.Transparent
            else -> staticBorderColor
        },
        animationSpec = tween(
            durationMillis = motion.durationMid,
            easing = NaiveEasing
        ),
        label = "nativeButtonStaticBorder"
    )
    // State border layer, drawn over the static one. It is transparent at rest so the static
    // border shows, and on hover or press it covers it. It also stays transparent whenever the
    // static border is, so borderless buttons gain no outline on interaction.
    val animatedStateBorderColor by animateColorAsState(
        targetValue = when {
            isEnabled.not() -> Color.Transparent
            staticBorderColor.alpha <= 0f -> Color.Transparent
            isPressed && resolvedTone == NativeButtonTone.Default && hasExplicitColor.not() -> {
                semanticButtonTokens.defaultSolidBorder.pressed
            }
            isHovered && resolvedTone == NativeButtonTone.Default && hasExplicitColor.not() -> {
                semanticButtonTokens.defaultSolidBorder.hover
            }
            isPressed && resolvedTone == NativeButtonTone.Default && hasExplicitColor -> toneTokens.accentPressed
            isHovered && resolvedTone == NativeButtonTone.Default && hasExplicitColor -> toneTokens.accentHover
            isPressed && resolvedTone != NativeButtonTone.Default -> toneTokens.accentPressed
            isHovered && resolvedTone != NativeButtonTone.Default -> toneTokens.accentHover
            else -> Color.Transparent
        },
        animationSpec = tween(
            durationMillis = motion.durationMid,
            easing = NaiveEasing
        ),
        label = "nativeButtonStateBorder"
    )
    // Dashed outline color. The Default tone switches to the theme primary on hover and press.
    // Other tones use accent colors at 0.8, 0.86 and 0.9 alpha for rest, hover and pressed in
    // light themes, and 0.9, 0.94 and 0.98 in dark ones.
    val animatedDashedBorderColor by animateColorAsState(
        targetValue = when {
            isEnabled.not() -> disabledBorderColor
            resolvedTone == NativeButtonTone.Default && isPressed -> palette.primaryPressed
            resolvedTone == NativeButtonTone.Default && isHovered -> palette.primaryHover
            resolvedTone == NativeButtonTone.Default -> semanticButtonTokens.defaultSolidBorder.rest
            isPressed -> toneTokens.accentPressed.copy(alpha = if (palette.isDark) 0.98f else 0.9f)
            isHovered -> toneTokens.accentHover.copy(alpha = if (palette.isDark) 0.94f else 0.86f)
            else -> toneTokens.accent.copy(alpha = if (palette.isDark) 0.9f else 0.8f)
        },
        animationSpec = tween(
            durationMillis = motion.durationMid,
            easing = NaiveEasing
        ),
        label = "nativeButtonDashedBorder"
    )
    // Minimum height comes from theme metrics; padding, icon size and font size below are fixed
    // per size.
    val minHeight = when (resolvedSize) {
        NativeSize.Tiny -> metrics.heightTiny
        NativeSize.Small -> metrics.heightSmall
        NativeSize.Medium -> metrics.heightMedium
        NativeSize.Large -> metrics.heightLarge
    }
    val horizontalPadding = when (resolvedSize) {
        NativeSize.Tiny -> 8.dp
        NativeSize.Small -> 10.dp
        NativeSize.Medium -> 14.dp
        NativeSize.Large -> 18.dp
    }
    // Vertical padding is 0 for every size, so the minimum height rather than padding sets the
    // usual button height.
    val verticalPadding = when (resolvedSize) {
        NativeSize.Tiny -> 0.dp
        NativeSize.Small -> 0.dp
        NativeSize.Medium -> 0.dp
        NativeSize.Large -> 0.dp
    }
    val contentGap = 6.dp
    val iconSize = when (resolvedSize) {
        NativeSize.Tiny -> 14.dp
        NativeSize.Small -> 18.dp
        NativeSize.Medium -> 18.dp
        NativeSize.Large -> 20.dp
    }
    val labelFontSize = when (resolvedSize) {
        NativeSize.Tiny -> 12.sp
        NativeSize.Small -> 14.sp
        NativeSize.Medium -> 14.sp
        NativeSize.Large -> 15.sp
    }
    // strong changes only the weight: SemiBold instead of Medium.
    val labelFontWeight = when {
        resolvedStrongText -> FontWeight.SemiBold
        else -> FontWeight.Medium
    }
    // round and circle both take the 999.dp radius; other buttons use the theme's small radius.
    val baseCornerRadius = when {
        effectiveCircle || effectiveRound -> 999.dp
        else -> metrics.radiusSmall
    }
    // 分组内按位置拆分圆角：只有两端的外侧保留圆角，中间项为直角。
    val cornerRadii = when {
        // Each list follows the shape's order: topStart, topEnd, bottomEnd, bottomStart. The input
        // group is checked first, so a button in both kinds of group takes its corners from the
        // input group. Example: the first of three in a horizontal group gets [r, 0, 0, r],
        // rounding only its start side; a middle item gets all zeros; a lone button or a group of
        // one keeps all four.
        insideInputGroup && inputGroupCount > 1 && inputGroupIndex == 0 -> {
            listOf(baseCornerRadius, 0.dp, 0.dp, baseCornerRadius)
        }
        insideInputGroup && inputGroupCount > 1 && inputGroupIndex == inputGroupCount - 1 && inputGroupIndex >= 0 -> {
            listOf(0.dp, baseCornerRadius, baseCornerRadius, 0.dp)
        }
        insideInputGroup && inputGroupCount > 1 -> {
            listOf(0.dp, 0.dp, 0.dp, 0.dp)
        }
        // A vertical group rounds the top corners of its first item and the bottom corners of its
        // last instead.
        insideGroup && groupCount > 1 && groupContext?.vertical == true && isFirst -> {
            listOf(baseCornerRadius, baseCornerRadius, 0.dp, 0.dp)
        }
        insideGroup && groupCount > 1 && groupContext?.vertical == true && isLast -> {
            listOf(0.dp, 0.dp, baseCornerRadius, baseCornerRadius)
        }
        insideGroup && groupCount > 1 && groupContext?.vertical == true -> {
            listOf(0.dp, 0.dp, 0.dp, 0.dp)
        }
        insideGroup && groupCount > 1 && isFirst -> {
            listOf(baseCornerRadius, 0.dp, 0.dp, baseCornerRadius)
        }
        insideGroup && groupCount > 1 && isLast -> {
            listOf(0.dp, baseCornerRadius, baseCornerRadius, 0.dp)
        }
        insideGroup && groupCount > 1 -> {
            listOf(0.dp, 0.dp, 0.dp, 0.dp)
        }
        else -> {
            listOf(baseCornerRadius, baseCornerRadius, baseCornerRadius, baseCornerRadius)
        }
    }
    // One shape drives the clip, fill, focus ring and both solid border layers; the dashed outline
    // reads only its top-start corner.
    val buttonShape = RoundedCornerShape(
        topStart = cornerRadii[0],
        topEnd = cornerRadii[1],
        bottomEnd = cornerRadii[2],
        bottomStart = cornerRadii[3]
    )
    // The hover tooltip follows the real pointer hover or press, not previewState or the enabled
    // flag, and needs a non-blank tag with tagOnHover.
    val shouldShowHoverTagPopover = !tag.isNullOrBlank() && tagOnHover && (isHoveredActual || isPressedActual)
    // Without tagOnHover, a non-blank tag is drawn inline in the label row, except on circle
    // buttons.
    val showInlineTag = !tag.isNullOrBlank() && tagOnHover.not() && effectiveCircle.not()
    // No dash is drawn for Quaternary or Text levels, nor when the animated static border is fully
    // transparent, for example with bordered = false; the solid border layers are used instead.
    val shouldDrawDashedBorder = dashed &&
        resolvedLevel != NativeButtonLevel.Quaternary &&
        resolvedLevel != NativeButtonLevel.Text &&
        animatedStaticBorderColor.alpha > 0f
    // The wave is used for Solid and Ghost levels only; Text, Secondary, Tertiary and Quaternary
    // buttons get none.
    val supportsWaveRipple = resolvedLevel != NativeButtonLevel.Text && !isSecondaryButton && !isTertiaryButton && !isQuaternaryButton
    // Progress 0 to 1 scales the wave radius while alpha fades. Both start at 0, so nothing is
    // drawn before the first click.
    val waveProgress = remember { Animatable(0f) }
    val waveAlpha = remember { Animatable(0f) }
    val waveColor = toneTokens.ripple
    val waveStartAlpha = if (palette.isDark) 0.8f else 0.6f
    val waveDurationMillis = 600
    // Disabled buttons are drawn at 38% opacity in dark themes and 50% in light ones, unless the
    // override supplies its own opacity.
    val contentAlphaByDisabled = disabledContentOverride?.opacity ?: if (palette.isDark) 0.38f else 0.5f
    // A group's wave overflow, when provided, replaces this button's own parameter.
    val resolvedWaveOverflowPadding = parentGroupWaveOverflowPadding ?: waveOverflowPadding
    // The subtle shadow is only for Secondary and Tertiary levels outside any group.
    val useSubtleShadow = !insideGroup &&
        !insideInputGroup &&
        (isSecondaryButton || isTertiaryButton)
    // Earlier items in a button group sit higher, so each overlaps the next. In a group of 3,
    // indexes 0, 1 and 2 get 3, 2 and 1.
    val groupItemZIndex = when {
        insideGroup.not() -> 0f
        groupIndex < 0 || groupCount <= 1 -> 1f
        else -> (groupCount - groupIndex).toFloat()
    }
    // A hovered, pressed or key-pressed item adds count + 2 = 5 in a group of 3, so index 2 rises
    // from 1 to 6 and draws above both neighbours.
    val groupInteractionZIndexBoost = if (insideGroup &&
        (isHovered || isPressed || isKeyPressed)
    ) {
        (groupCount + 2).toFloat()
    } else {
        0f
    }
    val groupedContainerZIndex = groupItemZIndex + groupInteractionZIndexBoost
    // In an input group, the interacting item takes count + 2 outright instead of adding it; with
    // count 3 that is 5, above the largest resting value of 3.
    val inputGroupItemZIndex = when {
        insideInputGroup.not() -> 0f
        inputGroupIndex < 0 || inputGroupCount <= 1 -> 1f
        isHovered || isPressed || isKeyPressed -> (inputGroupCount + 2).toFloat()
        else -> (inputGroupCount - inputGroupIndex).toFloat()
    }
    // Input-group ordering takes priority over button-group ordering.
    val containerZIndex = when {
        insideInputGroup -> inputGroupItemZIndex
        else -> groupedContainerZIndex
    }
    // 只有不在分组内的 secondary/tertiary 按钮在 hover/pressed 时带轻微阴影。
    val subtleShadowElevation by animateFloatAsState(
        targetValue = when {
            // Strength is 1.3 on hover and 0.7 when pressed. The fill below uses elevation × 0.22
            // as its alpha, so about 0.286 on hover and 0.154 pressed.
            !useSubtleShadow || isEnabled.not() -> 0f
            isPressed -> 0.7f
            isHovered -> 1.3f
            else -> 0f
        },
        animationSpec = tween(
            durationMillis = motion.durationMid,
            easing = NaiveEasing
        ),
        label = "nativeButtonSubtleShadow"
    )
    val subtleShadowColor = if (palette.isDark) {
        Color.Black.copy(alpha = 0.18f)
    } else {
        Color.Black.copy(alpha = 0.11f)
    }
    // The icon takes the slot on the side named by iconPlacement and replaces leading or trailing
    // there; the other side keeps its own slot. Example: an icon placed Right with a leading
    // composable shows the leading one on the left and the icon on the right.
    val leadingContent = when {
        icon == null -> leading
        iconPlacement == NativeButtonIconPlacement.Left -> icon
        else -> leading
    }
    val trailingContent = when {
        icon == null -> trailing
        iconPlacement == NativeButtonIconPlacement.Right -> icon
        else -> trailing
    }
    // The loader appears on the iconPlacement side, next to any icon in that slot, without
    // replacing it.
    val showLeadingLoader = loading && iconPlacement == NativeButtonIconPlacement.Left
    val showTrailingLoader = loading && iconPlacement == NativeButtonIconPlacement.Right
    val showLeadingContent = leadingContent != null || showLeadingLoader
    val showTrailingContent = trailingContent != null || showTrailingLoader
    // Custom content, non-empty text or an inline tag all count as content.
    val hasContent = content != null || text.isNotEmpty() || showInlineTag
    // A Text-level button with no content but with an icon or loader drops its minimum height and
    // padding, so it is only as large as the icon.
    val isIconOnlyTextButton = isTextButton &&
        effectiveCircle.not() &&
        hasContent.not() &&
        (showLeadingContent || showTrailingContent || loading)
    val contentMinHeight = if (isIconOnlyTextButton) 0.dp else minHeight
    val contentHorizontalPadding = if (effectiveCircle || isIconOnlyTextButton) 0.dp else horizontalPadding
    val contentVerticalPadding = if (effectiveCircle || isIconOnlyTextButton) 0.dp else verticalPadding
    // The outer box carries the z-order, full width for block buttons (but not circles), and a
    // minHeight square for circles.
    Box(
        modifier = modifier
            .zIndex(containerZIndex)
            .then(
                if (block && effectiveCircle.not()) {
                    Modifier.fillMaxWidth()
                } else {
                    Modifier
                }
            )
            .then(
                if (effectiveCircle) {
                    Modifier.size(minHeight)
                } else {
                    Modifier
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // The tooltip wraps the button; it is disabled unless a non-blank tag is meant for hover,
        // and it shows while shouldShowHoverTagPopover holds.
        NativeTooltip(
            disabled = tag.isNullOrBlank() || tagOnHover.not(),
            show = shouldShowHoverTagPopover,
            placement = NativeTooltipPlacement.Top,
            arrow = true,
            tooltip = {
                Text(text = tag.orEmpty())
            }
        ) {
            // Tracks focus for the focus ring. onFocusChanged sits before focusable in the chain
            // so it sees that node's focus, and the flag is forced false when focusable or enabled
            // is off.
            var isFocused by remember { mutableStateOf(false) }
            // Modifier order matters. alpha dims everything after it, and clip confines the
            // shadow, fill, outlines and wave to the button shape. Later outlines draw over the
            // focus ring. Padding comes last, so it insets only the content and not the drawn
            // layers.
            Box(
                modifier = Modifier
                    .alpha(if (isEnabled) 1f else contentAlphaByDisabled)
                    .clip(buttonShape)
                    .then(
                        if (subtleShadowElevation > 0f) {
                            // 用半透明底色近似轻微阴影。
                            Modifier.background(
                                color = subtleShadowColor.copy(alpha = subtleShadowElevation * 0.22f),
                                shape = buttonShape
                            )
                        } else {
                            Modifier
                        }
                    )
                    .background(containerBackground, buttonShape)
                    .then(
                        if (isEnabled && (isFocused || isKeyPressed)) {
                            Modifier.border(
                                width = 1.dp,
                                color = toneTokens.shadow,
                                shape = buttonShape
                            )
                        } else {
                            Modifier
                        }
                    )
                    .then(
                        if (shouldCollapseBorder) {
                            // 与前一项相邻的描边已折叠，不再重复绘制。
                            Modifier
                        } else if (shouldDrawDashedBorder) {
                            // 虚线描边用 Canvas 绘制，内缩半个线宽以贴合按钮轮廓。
                            Modifier.drawBehind {
                                // Canvas units are pixels. With 1.dp = 2 px, the stroke is
                                // centered 1 px in, the rectangle shrinks by 2 px each way and the
                                // radius by 1 px, so the stroke's outer edge meets the clip edge.
                                // A radius smaller than half the stroke is clamped to 0.
                                val strokeWidth = 1.dp.toPx()
                                val cornerRadius = buttonShape.topStart.toPx(this.size, this)
                                // The intervals are in pixels: 6 px dashes with 4 px gaps,
                                // starting at phase 0, with rounded caps and joins.
                                drawRoundRect(
                                    color = animatedDashedBorderColor,
                                    topLeft = Offset(strokeWidth / 2f, strokeWidth / 2f),
                                    size = Size(
                                        width = this.size.width - strokeWidth,
                                        height = this.size.height - strokeWidth
                                    ),
                                    cornerRadius = CornerRadius(
                                        x = (cornerRadius - strokeWidth / 2f).coerceAtLeast(0f),
                                        y = (cornerRadius - strokeWidth / 2f).coerceAtLeast(0f)
                                    ),
                                    style = Stroke(
                                        width = strokeWidth,
                                        pathEffect = PathEffect.dashPathEffect(
                                            intervals = floatArrayOf(6f, 4f),
                                            phase = 0f
                                        ),
                                        cap = StrokeCap.Round,
                                        join = StrokeJoin.Round
                                    )
                                )
                            }
                        } else {
                            Modifier
                                .border(
                                    width = 1.dp,
                                    color = animatedStaticBorderColor,
                                    shape = buttonShape
                                )
                                .border(
                                    width = 1.dp,
                                    color = animatedStateBorderColor,
                                    shape = buttonShape
                                )
                        }
                    )
                    .onFocusChanged { state ->
                        isFocused = state.isFocused && focusable && isEnabled
                    }
                    .focusable(enabled = focusable && isEnabled)
                    // Space, Enter and NumPadEnter show the pressed state on key down and click on
                    // key up; a disabled or loading button lets every key pass through.
                    .onKeyEvent(
                        NativeButtonKeyHandler(
                            keyboard = keyboard,
                            focusable = focusable,
                            enabledNow = isEnabled,
                            loading = loading,
                            onClick = onClick,
                            keyPressedState = keyPressedState,
                            supportsWave = supportsWaveRipple,
                            previewState = previewState,
                            scope = scope,
                            waveProgress = waveProgress,
                            waveAlpha = waveAlpha,
                            waveStartAlpha = waveStartAlpha,
                            waveDuration = waveDurationMillis,
                        )
                    )
                    .then(
                        if (isEnabled && supportsWaveRipple) {
                            // Drawn only while enabled; the wave state itself is driven by the
                            // click handler below.
                            Modifier.drawBehind {
                                // Nothing is drawn before the first click or after the fade
                                // reaches 0.
                                if (waveAlpha.value <= 0f || waveProgress.value <= 0f) {
                                    return@drawBehind
                                }
                                val rippleOverflowPx = resolvedWaveOverflowPadding
                                    .toPx()
                                    .coerceAtLeast(0f)
                                // The radius grows to half the diagonal plus the overflow padding,
                                // so at full progress the circle covers every corner. Example: a
                                // 100 × 40 px button with 6 px overflow gives sqrt(10000 + 1600) /
                                // 2 ≈ 53.9, plus 6 ≈ 59.9 px, times progress.
                                val waveRadius = (
                                    sqrt(this.size.width * this.size.width + this.size.height * this.size.height) / 2f +
                                        rippleOverflowPx
                                    ) * waveProgress.value
                                drawCircle(
                                    color = waveColor.copy(alpha = waveAlpha.value),
                                    center = Offset(
                                        x = this.size.width / 2f,
                                        y = this.size.height / 2f
                                    ),
                                    radius = waveRadius
                                )
                            }
                        } else {
                            Modifier
                        }
                    )
                    .nativeClickable(
                        interactionSource = interactionSource,
                        enabled = isEnabled,
                        role = Role.Button,
                        loading = loading,
                        onClick = {
                            if (supportsWaveRipple) {
                                // Two coroutines run side by side. This one resets progress to 0
                                // and alpha to the start value, then grows the circle over 600 ms;
                                // the second fades alpha to 0 over the same time. Another click
                                // resets both, and onClick runs right away without waiting for
                                // either.
                                scope.launch {
                                    waveProgress.snapTo(0f)
                                    waveAlpha.snapTo(waveStartAlpha)
                                    waveProgress.animateTo(
                                        targetValue = 1f,
                                        animationSpec = tween(
                                            durationMillis = waveDurationMillis,
                                            easing = NaiveEasing
                                        )
                                    )
                                }
                                scope.launch {
                                    waveAlpha.animateTo(
                                        targetValue = 0f,
                                        animationSpec = tween(
                                            durationMillis = waveDurationMillis,
                                            easing = NaiveEasing
                                        )
                                    )
                                }
                            }
                            onClick()
                        },
                        pressRepeat = pressRepeat
                    )
                    .semantics {
                        // Marks the node as disabled for accessibility whenever the button is not
                        // enabled, including when only enabled = false.
                        if (isEnabled.not()) {
                            this.disabled()
                        }
                    }
                    .heightIn(min = contentMinHeight)
                    .padding(
                        horizontal = contentHorizontalPadding,
                        vertical = contentVerticalPadding
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The colour is set in the locals so Text, icons and content reading the button's
                // own colour pick it up without extra parameters.
                CompositionLocalProvider(
                    LocalNativeButtonContentColor provides contentColor,
                    LocalContentColor provides contentColor,
                    LocalTextStyle provides LocalTextStyle.current.copy(
                        fontSize = labelFontSize,
                        fontWeight = labelFontWeight,
                        color = contentColor
                    )
                ) {
                    // Custom content replaces the whole built-in row, so text, icons, loaders and
                    // the inline tag are then not drawn.
                    if (content != null) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center
                        ) {
                            content()
                        }
                    } else {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center
                        ) {
                            // Each side slot is a fixed iconSize box, so icons of any size share
                            // one footprint.
                            if (showLeadingContent) {
                                if (leadingContent != null) {
                                    Box(
                                        modifier = Modifier.size(iconSize),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        leadingContent()
                                    }
                                }
                                // The loader copies the content color's alpha into a graphics
                                // layer as well as using the color, so it fades with the
                                // foreground.
                                if (showLeadingLoader) {
                                    androidx.compose.material3.CircularProgressIndicator(
                                        modifier = Modifier
                                            .size(iconSize)
                                            .graphicsLayer {
                                                alpha = contentColor.alpha
                                            },
                                        color = contentColor,
                                        strokeWidth = 2.dp
                                    )
                                }
                                // The gap follows the leading slot only when text or a tag
                                // follows, so an icon-only button has no stray spacing.
                                if (text.isNotEmpty() || showInlineTag) {
                                    Spacer(modifier = Modifier.width(contentGap))
                                }
                            }
                            if (text.isNotEmpty()) {
                                Text(text = text)
                            }
                            // Pill-shaped inline tag whose fill depends on level: content color at
                            // falling alpha for Secondary, Tertiary and Quaternary, and
                            // transparent for Ghost and Text.
                            if (showInlineTag) {
                                Spacer(modifier = Modifier.width(contentGap))
                                androidx.compose.material3.Surface(
                                    shape = RoundedCornerShape(999.dp),
                                    color = when (resolvedLevel) {
                                        // Solid Default uses the theme primary fill with
                                        // primaryTone.onSolid text; other Solid tones tint from
                                        // the content color.
                                        NativeButtonLevel.Solid -> if (resolvedTone == NativeButtonTone.Default) {
                                            palette.primary
                                        } else {
                                            contentColor.copy(alpha = if (palette.isDark) 0.24f else 0.14f)
                                        }
                                        NativeButtonLevel.Secondary -> contentColor.copy(alpha = if (palette.isDark) 0.24f else 0.14f)
                                        NativeButtonLevel.Tertiary -> contentColor.copy(alpha = if (palette.isDark) 0.18f else 0.1f)
                                        NativeButtonLevel.Quaternary -> contentColor.copy(alpha = if (palette.isDark) 0.16f else 0.08f)
                                        NativeButtonLevel.Ghost, NativeButtonLevel.Text -> Color.Transparent
                                    },
                                    contentColor = when (resolvedLevel) {
                                        NativeButtonLevel.Solid -> if (resolvedTone == NativeButtonTone.Default) {
                                            semanticButtonTokens.primaryTone.onSolid
                                        } else {
                                            contentColor
                                        }
                                        else -> contentColor
                                    },
                                    tonalElevation = 0.dp,
                                    shadowElevation = 0.dp
                                ) {
                                    Text(
                                        text = tag ?: "",
                                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 1.dp),
                                        style = LocalTextStyle.current.copy(
                                            fontSize = 10.sp,
                                            fontWeight = FontWeight.SemiBold
                                        )
                                    )
                                }
                            }
                            // Mirrors the leading slot: the gap comes first, and only when text or
                            // a tag precedes it.
                            if (showTrailingContent) {
                                if (text.isNotEmpty() || showInlineTag) {
                                    Spacer(modifier = Modifier.width(contentGap))
                                }
                                if (trailingContent != null) {
                                    Box(
                                        modifier = Modifier.size(iconSize),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        trailingContent()
                                    }
                                }
                                // The trailing loader follows any trailing icon in the same slot,
                                // sized and colored like the leading one.
                                if (showTrailingLoader) {
                                    androidx.compose.material3.CircularProgressIndicator(
                                        modifier = Modifier
                                            .size(iconSize)
                                            .graphicsLayer {
                                                alpha = contentColor.alpha
                                            },
                                        color = contentColor,
                                        strokeWidth = 2.dp
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
