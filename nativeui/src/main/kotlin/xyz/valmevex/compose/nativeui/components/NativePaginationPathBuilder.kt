package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.Path

/**
 * 分页路径构建器。
 *
 * 调用方传入的是未缩放的坐标，这里统一乘以缩放比例后写入目标 [Path]。
 *
 * @property path 实际承载图形命令的 Compose 路径对象。
 * @property scaleX X 轴缩放系数。
 * @property scaleY Y 轴缩放系数。
 */
internal class NativePaginationPathBuilder(
    private val path: Path,
    private val scaleX: Float,
    private val scaleY: Float
) {
    /**
     * 移动当前画笔到指定坐标。
     *
     * @param x 未缩放的 X 坐标。
     * @param y 未缩放的 Y 坐标。
     */
    fun moveTo(x: Float, y: Float) {
        // X and Y scale independently: with scaleX 2 and scaleY 0.5, (10, 40) becomes (20, 20).
        path.moveTo(x * scaleX, y * scaleY)
    }

    /**
     * 以直线形式继续绘制到指定坐标。
     *
     * @param x 目标点的 X 坐标。
     * @param y 目标点的 Y 坐标。
     */
    fun lineTo(x: Float, y: Float) {
        path.lineTo(x * scaleX, y * scaleY)
    }

    /**
     * 以三次贝塞尔曲线绘制到指定坐标。
     *
     * @param x1 第一个控制点的 X 坐标。
     * @param y1 第一个控制点的 Y 坐标。
     * @param x2 第二个控制点的 X 坐标。
     * @param y2 第二个控制点的 Y 坐标。
     * @param x3 结束点的 X 坐标。
     * @param y3 结束点的 Y 坐标。
     */
    fun cubicTo(
        x1: Float,
        y1: Float,
        x2: Float,
        y2: Float,
        x3: Float,
        y3: Float
    ) {
        // Control points use the same per-axis factors as the end point, so the curve keeps its
        // shape after scaling.
        path.cubicTo(
            x1 * scaleX,
            y1 * scaleY,
            x2 * scaleX,
            y2 * scaleY,
            x3 * scaleX,
            y3 * scaleY
        )
    }

    /**
     * 闭合当前路径。
     */
    fun close() {
        // No scaling here, because closing returns to the contour start, which is already stored
        // scaled.
        path.close()
    }
}
