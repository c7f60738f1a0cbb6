/*
 * Public entry points for a floating action button and a group of them. Both turn nullable
 * arguments into concrete defaults and memoize a NativeFloatButtonPlacement from the four edge
 * offsets. They then hand off to internal composables. The group also builds a
 * NativeFloatButtonGroupContext holding its shape and exposes it to its content through
 * LocalNativeFloatButtonGroupContext. Only Square groups get a shared shadow and background.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Its control points are the same as Compose's FastOutSlowInEasing.
 */
private val NativeFloatButtonEasing: CubicBezierEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

private const val NativeFloatButtonHoverCloseDelayMillis = 100L

internal val NativeFloatButtonShadowOffsetY = 2.dp

/**
 * A null value means the composable is not inside any NativeFloatButtonGroup. A static local
 * recomposes the whole provided subtree when its value changes instead of tracking individual
 * readers.
 */
internal val LocalNativeFloatButtonGroupContext =
    staticCompositionLocalOf<NativeFloatButtonGroupContext?> { null }

/**
 * False unless a provider sets it. Nothing in this file provides it.
 */
internal val LocalNativeFloatButtonMenuContext = staticCompositionLocalOf { false }

/**
 * A floating action button.
 *
 * @param left,right,top,bottom Position offsets.
 * @param shape `Circle` (default) or `Square`.
 * @param position Defaults to `Fixed`.
 * @param type Defaults to `Default`.
 * @param menuTrigger How the menu opens.
 * @param showMenu Controls menu visibility for controlled usage.
 * @param onUpdateShowMenu Reports menu visibility changes for controlled usage.
 * @param menu Menu content.
 * @param description Description text.
 * @param descriptionContent Composable description slot override.
 */
@Composable
fun NativeFloatButton(
    modifier: Modifier = Modifier,
    width: Dp = NativeThemeDefaults.semantic.floatButton.width,
    height: Dp = NativeThemeDefaults.semantic.floatButton.height,
    left: Dp? = null,
    right: Dp? = null,
    top: Dp? = null,
    bottom: Dp? = null,
    shape: NativeFloatButtonShape? = NativeFloatButtonShape.Circle,
    position: NativeFloatButtonPosition? = NativeFloatButtonPosition.Fixed,
    type: NativeFloatButtonType? = NativeFloatButtonType.Default,
    menuTrigger: NativeFloatButtonMenuTrigger? = null,
    showMenu: Boolean? = null,
    onUpdateShowMenu: ((Boolean) -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    description: String? = null,
    descriptionContent: (@Composable () -> Unit)? = null,
    menu: (@Composable ColumnScope.() -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit = {
        NativeIcon(component = NativeIcons.Plus, contentDescription = null)
    },
) {
    // Keyed on all four offsets, so the same placement instance survives recomposition until one
    // of them changes.
    val placement = remember(left, right, top, bottom) {
        NativeFloatButtonPlacement(left, right, top, bottom)
    }
    // Callers may pass null explicitly. Null falls back to the same values as the parameter
    // defaults, so null and an omitted argument behave the same.
    val shape = shape ?: NativeFloatButtonShape.Circle
    val position = position ?: NativeFloatButtonPosition.Fixed
    val type = type ?: NativeFloatButtonType.Default
    // Missing callbacks become no-op lambdas, so the internal implementation always receives
    // non-null functions.
    NativeFloatButtonInternal(
        modifier = modifier,
        width = width,
        height = height,
        placement = placement,
        shape = shape,
        position = position,
        type = type,
        menuTrigger = menuTrigger,
        showMenu = showMenu,
        onUpdateShowMenu = onUpdateShowMenu ?: {},
        onClick = onClick ?: {},
        description = description,
        descriptionContent = descriptionContent,
        menu = menu,
        content = content,
    )
}

/**
 * A grouped layout for [NativeFloatButton]s sharing placement and [shape].
 * Square groups get a shadow and a shared background.
 *
 * @param shape `Circle` (default) or `Square`.
 * @param position Defaults to `Fixed`.
 */
@Composable
fun NativeFloatButtonGroup(
    modifier: Modifier = Modifier,
    left: Dp? = null,
    right: Dp? = null,
    top: Dp? = null,
    bottom: Dp? = null,
    shape: NativeFloatButtonShape? = NativeFloatButtonShape.Circle,
    position: NativeFloatButtonPosition? = NativeFloatButtonPosition.Fixed,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Sizes, colours and radii come from the theme defaults, not from parameters.
    val tokens = NativeThemeDefaults.semantic.floatButton
    val shape = shape ?: NativeFloatButtonShape.Circle
    val position = position ?: NativeFloatButtonPosition.Fixed
    // Remembered per shape so the provided value keeps its identity across recompositions. Because
    // the local is static, a fresh instance on every pass would recompose all of the group's
    // content.
    val context = remember(shape) { NativeFloatButtonGroupContext(shape = shape) }
    val placement = remember(left, right, top, bottom) {
        NativeFloatButtonPlacement(left, right, top, bottom)
    }
    val groupShape = shape.toShape(tokens)
    // The caller's modifier comes first, so it wraps the shadow and the background that follow it.
    val baseModifier = modifier.then(
        if (shape == NativeFloatButtonShape.Square) {
            // Square groups draw one soft shadow and one groupColor background behind all their
            // buttons, using the square corner radius.
            Modifier
                .nativeFloatButtonSoftShadow(
                    blur = tokens.shadowElevation,
                    color = tokens.shadowColor,
                    shape = shape,
                    squareCornerRadius = tokens.borderRadiusSquare,
                )
                .background(color = tokens.groupColor, shape = groupShape)
        }
        else {
            // Circle groups add no shared decoration.
            Modifier
        }
    )
    CompositionLocalProvider(LocalNativeFloatButtonGroupContext provides context) {
        // This resolves to a different overload, the one taking placement, baseModifier and
        // tokens. It is not a recursive call.
        NativeFloatButtonGroup(
            shape = shape,
            position = position,
            placement = placement,
            baseModifier = baseModifier,
            tokens = tokens,
            content = content,
        )
    }
}
