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
import xyz.valmevex.compose.nativeui.theme.LocalNativeFloatButtonTokens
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
        NativeFloatButtonShape.Circle -> CircleShape
        else -> {
            when {
                // A group edge is only rounded when the group has two or more buttons; with the
                // defaults (index -1, count 0), or a lone button, the else branch keeps all four
                // corners rounded.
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
                // Middle buttons are square so stacked buttons join into one block, which only
                // works with the 0.dp spacing the group uses for non-Circle shapes.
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
    squareRadiusPx: Float
): Modifier =
    drawBehind {
        // 近处阴影较锐利
        val nearRadius = blur.toPx() / 2f
        // Example: blur 8.dp at density 2 is 16px, so the near layer has radius 8px and offset
        // 4px, and the far layer has radius 16px and offset 8px.
        val nearOffsetY = blur.toPx() / 4f
        // 远处阴影范围更大、更模糊
        val farRadius = blur.toPx()
        val farOffsetY = blur.toPx() / 2f
        // Non-Circle shapes map to RectangleShape only to pick squareRadiusPx; grouped buttons
        // still get a fully rounded shadow here.
        val cornerRadius = (if (shape == NativeFloatButtonShape.Circle) CircleShape else RectangleShape)
            .toCornerRadius(size, squareRadiusPx)

        drawIntoCanvas { canvas ->
            val paint = Paint()
            val fwPaint = paint.asFrameworkPaint()
            // The fill is transparent so only the shadow layer is painted, not a solid rectangle
            // behind the button.
            fwPaint.color = Color.Transparent.toArgb()
            fwPaint.setShadowLayer(nearRadius, 0f, nearOffsetY, color.toArgb())
            canvas.drawRoundRect(0f, 0f, size.width, size.height, cornerRadius.x, cornerRadius.y, paint)

            // Each layer gets its own Paint so each draw carries exactly one shadow setting.
            val paintFar = Paint()
            val fwPaintFar = paintFar.asFrameworkPaint()
            fwPaintFar.color = Color.Transparent.toArgb()
            fwPaintFar.setShadowLayer(farRadius, 0f, farOffsetY, color.toArgb())
            canvas.drawRoundRect(0f, 0f, size.width, size.height, cornerRadius.x, cornerRadius.y, paintFar)
        }
    }

/**
 * FloatButton 分组容器，用于管理一组悬浮按钮的位置与排列。
 *
 * @param left 距离容器左侧的距离。
 * @param right 距离容器右侧的距离。
 * @param top 距离容器顶部的距离。
 * @param bottom 距离容器底部的距离。
 * @param shape 分组形状，Circle 时按钮之间保留间距，否则紧密相连。
 * @param position 固定位置。
 * @param content 子 FloatButton。
 */
@Composable
fun NativeFloatButtonGroup(
    modifier: Modifier = Modifier,
    left: Dp? = null,
    right: Dp? = null,
    top: Dp? = null,
    bottom: Dp? = null,
    shape: NativeFloatButtonShape = NativeFloatButtonShape.Square,
    position: NativeFloatButtonPosition = NativeFloatButtonPosition.Fixed,
    content: @Composable ColumnScope.() -> Unit
) {
    val tokens = LocalNativeFloatButtonTokens.current
    // Remembered so child registrations survive recomposition of the group.
    val groupContext = remember { NativeFloatButtonGroupContext() }
    val placement = NativeFloatButtonPlacement(left = left, right = right, top = top, bottom = bottom)
    val baseModifier = modifier

    CompositionLocalProvider(LocalNativeFloatButtonGroupContext provides groupContext) {
        NativeFloatButtonPositionBox(
            modifier = Modifier,
            position = position,
            placement = placement
        ) {
            Column(
                modifier = baseModifier,
                verticalArrangement = if (shape == NativeFloatButtonShape.Circle) {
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
}

@Composable
internal fun NativeFloatButtonInternal(
    showMenu: Boolean?,
    onUpdateShowMenu: ((Boolean) -> Unit)?
) {
    val groupContext = LocalNativeFloatButtonGroupContext.current
    // A per-instance key, stable across recompositions, so register and unregister refer to the
    // same button.
    val itemKey = remember { Any() }

    // 在分组容器内注册自身，离开组合时注销
    DisposableEffect(groupContext, itemKey) {
        // Outside a group the context is null and registration does nothing.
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
        // In controlled mode (showMenu not null) the caller owns the state; the menu only changes
        // when the caller passes a new showMenu from the callback.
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
        hideMenuJob = null
    }

    /**
     * hover 进入时显示菜单。
     */
    fun showMenuFromHover() {
        // A pending delayed close is cancelled first, so a hide scheduled by an earlier hover exit
        // cannot close the menu just reopened.
        cancelHoverHide()
        updateShowMenu(true)
    }
}
