/*
 * Turns float button shapes into Compose shapes, corner radii and a soft drawn shadow, lays out
 * grouped buttons, and holds the menu state of a single button. Inside a group the square shapes
 * get rounded corners only at the outer ends, and the group's column uses no gap between them, so
 * the buttons draw as one joined block. A button finds its group through a composition local,
 * registers under a remembered key while in composition, and unregisters on disposal. Menu
 * visibility is either controlled by the caller or held internally, and both paths go through one
 * update function.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.min
import kotlinx.coroutines.Job
import xyz.valmevex.compose.nativeui.theme.NativeFloatButtonTokens

/**
 * FloatButton 形状到 Compose Shape 的映射。
 * 组内首个按钮只保留上圆角，末个按钮只保留下圆角，中间按钮为直角。
 */
internal fun NativeFloatButtonShape.toShape(
    tokens: NativeFloatButtonTokens,
    inGroup: Boolean = false,
    index: Int = -1,
    count: Int = 0
): Shape =
    when (this) {
        // Circle ignores the group arguments, so every circle button keeps a full circle even
        // inside a group.
        NativeFloatButtonShape.Circle -> CircleShape
        else -> {
            when {
                // With count 3: index 0 rounds only the top, index 2 only the bottom, and index 1
                // falls to the square case. The default index -1 and count 0 skip all three group
                // cases and give fully rounded corners.
                inGroup && count > 1 && index == 0 -> RoundedCornerShape(
                    topStart = tokens.borderRadiusSquare,
                    topEnd = tokens.borderRadiusSquare,
                    bottomStart = 0.dp,
                    bottomEnd = 0.dp
                )
                inGroup && count > 1 && index == count - 1 -> RoundedCornerShape(
                    topStart = 0.dp,
                    topEnd = 0.dp,
                    bottomStart = tokens.borderRadiusSquare,
                    bottomEnd = tokens.borderRadiusSquare
                )
                // Middle buttons of a group of two or more get no rounding, so they meet their
                // neighbours without notches.
                inGroup && count > 1 -> RoundedCornerShape(0.dp)
                else -> RoundedCornerShape(tokens.borderRadiusSquare)
            }
        }
    }

/**
 * FloatButton 的圆角大小。
 * Circle 为宽高较小值的一半，其他形状直接使用 squareRadiusPx。
 */
internal fun Shape.toCornerRadius(size: Size, squareRadiusPx: Float): CornerRadius =
    if (this == CircleShape) CornerRadius(min(size.width, size.height) / 2f) else CornerRadius(squareRadiusPx)

/**
 * FloatButton 自定义双层弥散阴影，通过 drawBehind 直接绘制带透明渐变的阴影。
 */
internal fun Modifier.nativeFloatButtonSoftShadow(
    blur: Dp,
    color: Color,
    shape: NativeFloatButtonShape,
    squareCornerRadius: Dp,
): Modifier =
    drawBehind {
        // Skia has no paint shadow layer, so the stacked-layer shadow is drawn instead.
        drawNativeFloatButtonSoftShadow(shape, color, blur, squareCornerRadius)
    }

/**
 * Lays out the buttons of a [NativeFloatButtonGroup] at its position: spaced apart for Circle,
 * joined into one block otherwise.
 */
@Composable
internal fun NativeFloatButtonGroup(
    shape: NativeFloatButtonShape,
    position: NativeFloatButtonPosition,
    placement: NativeFloatButtonPlacement,
    baseModifier: Modifier,
    tokens: NativeFloatButtonTokens,
    content: @Composable ColumnScope.() -> Unit
) {
    // The box gets a bare Modifier, and baseModifier goes to the column, so it shapes the stack
    // rather than the positioning box.
    NativeFloatButtonPositionBox(
        modifier = Modifier,
        position = position,
        placement = placement
    ) {
        Column(
            modifier = baseModifier,
            verticalArrangement = if (shape == NativeFloatButtonShape.Circle) {
                // Spacing is 0.dp for non-circle shapes, so the squares touch and the corner rules
                // in toShape read as one block.
                Arrangement.spacedBy(tokens.menuGap)
            } else {
                Arrangement.spacedBy(0.dp)
            },
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            content()
        }
    }
}

@Composable
internal fun NativeFloatButtonInternal(
    showMenu: Boolean?,
    onUpdateShowMenu: ((Boolean) -> Unit)?
) {
    // This is null outside a group, so both the register and unregister calls do nothing.
    val groupContext = LocalNativeFloatButtonGroupContext.current
    // The key keeps the same identity across recompositions, so the group sees one entry per
    // button instance.
    val itemKey = remember { Any() }

    // 在分组容器内注册自身，离开组合时注销
    DisposableEffect(groupContext, itemKey) {
        // The effect is keyed on the context, so a change of group unregisters from the old one
        // before registering with the new one.
        groupContext?.register(itemKey)
        onDispose {
            groupContext?.unregister(itemKey)
        }
    }

    /**
     * 非受控模式下的菜单可见状态。
     */
    var innerShowMenu by remember { mutableStateOf(false) }

    /**
     * 统一的 showMenu 变更入口，受控时不修改内部状态，仅触发回调。
     */
    fun updateShowMenu(next: Boolean) {
        // A null showMenu means uncontrolled mode. The callback still runs in both modes.
        if (showMenu == null) {
            innerShowMenu = next
        }
        onUpdateShowMenu?.invoke(next)
    }

    /**
     * hover 模式下，按钮本体是否悬停。
     */
    var buttonHoveredForMenu by remember { mutableStateOf(false) }

    /**
     * hover 模式下，菜单面板是否悬停。
     */
    var menuHoveredForMenu by remember { mutableStateOf(false) }

    /**
     * hover 模式下，菜单关闭延时任务。
     */
    var hideMenuJob by remember { mutableStateOf<Job?>(null) }

    /**
     * 取消关闭延时任务。
     */
    fun cancelHoverHide() {
        hideMenuJob?.cancel()
        // The job is set to null so a later cancel does not act on a finished job.
        hideMenuJob = null
    }

    /**
     * hover 进入时显示菜单。
     */
    fun showMenuFromHover() {
        // A pending delayed close is cancelled first, so leaving and then re-entering does not
        // close the menu that was just opened.
        cancelHoverHide()
        updateShowMenu(true)
    }
}
