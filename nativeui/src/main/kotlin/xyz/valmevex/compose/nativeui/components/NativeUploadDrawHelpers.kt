/*
 * Supplies drawing and file helpers for an upload component. The icon and border helpers draw in
 * canvas pixels scaled from the current size. The border helpers paint the content first and then
 * a 1dp rounded border over it. The file helpers turn files into paths relative to a root, build
 * accept labels, and pass download choice and saving on to other functions.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.io.File

/**
 * 大图标的描边：圆角矩形主体，加上沿的三段折线。
 */
private fun largeIconStrokes(color: Color, canvas: DrawScope) {
    // The width is in raw pixels, not dp, so it does not scale with screen density.
    val stroke = 3f

    val w = canvas.size.width; val h = canvas.size.height
    // On a 100x100 canvas the body starts at (18,30) and is 64x46.
    canvas.drawRoundRect(color, topLeft = Offset(w * 0.18f, h * 0.30f), size = Size(w * 0.64f, h * 0.46f),
        cornerRadius = CornerRadius(6f), style = Stroke(stroke))
    // With the next two lines this draws a tab on the top edge: (32,30) up to (40,20), across to
    // (62,20), down to (70,30).
    canvas.drawLine(color, Offset(w * 0.32f, h * 0.30f), Offset(w * 0.40f, h * 0.20f), strokeWidth = stroke, cap = StrokeCap.Round)
    canvas.drawLine(color, Offset(w * 0.40f, h * 0.20f), Offset(w * 0.62f, h * 0.20f), strokeWidth = stroke, cap = StrokeCap.Round)
    canvas.drawLine(color, Offset(w * 0.62f, h * 0.20f), Offset(w * 0.70f, h * 0.30f), strokeWidth = stroke, cap = StrokeCap.Round)
}

// 先画内容，再在其上画 1dp 的圆角虚线边框，描边向内缩半个线宽。
internal fun nativeUploadDashedBorderContent(color: androidx.compose.ui.graphics.Color, radius: Dp, drawWithContent: ContentDrawScope) = with(drawWithContent) {
    drawWithContent.drawContent()
    val strokeWidth = 1.dp.toPx()
    // Moving the stroke in by half its width keeps it inside the bounds; at density 2 the stroke
    // is 2px, the offset is 1 and the size is w-2.
    val offset = strokeWidth / 2f
    // Dashes are 6dp on and 4dp off.
    drawWithContent.drawRoundRect(
        color = color,
        topLeft = Offset(offset, offset),
        size = Size(drawWithContent.size.width - strokeWidth, drawWithContent.size.height - strokeWidth),
        cornerRadius = CornerRadius(radius.toPx()),
        style = Stroke(
            width = strokeWidth,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(
                6.dp.toPx(),
                4.dp.toPx(),
            )),
        ),
    )
}

// 先画内容，再在其上画 1dp 的圆角实线边框，描边向内缩半个线宽。
internal fun nativeUploadSolidBorderContent(color: androidx.compose.ui.graphics.Color, radius: Dp, drawWithContent: ContentDrawScope) = with(drawWithContent) {
    drawWithContent.drawContent()
    val strokeWidth = 1.dp.toPx()
    val offset = strokeWidth / 2f
    drawWithContent.drawRoundRect(
        color = color,
        topLeft = Offset(offset, offset),
        size = Size(drawWithContent.size.width - strokeWidth, drawWithContent.size.height - strokeWidth),
        cornerRadius = CornerRadius(radius.toPx()),
        style = Stroke(strokeWidth),
    )
}

/**
 * Returns false for directories and for paths that do not exist.
 */
private fun nativeUploadIsRegularFile(file: java.io.File): Boolean = file.isFile

// 以 root 为基准得到 "/" 开头、使用正斜杠的相对路径。
private fun nativeUploadToSelectedFile(root: java.io.File, file: java.io.File): NativeUploadSelectedFile {
    // With root /a and file /a/b/c.txt the result is "/b/c.txt".
    val relative = root.toPath().relativize(file.toPath()).toString().replace('\\', '/')
    return NativeUploadSelectedFile(file, "/$relative")
}

/**
 * ".png" becomes "*.png".
 */
private fun nativeUploadAcceptDescription(accept: String): CharSequence = "*$accept"

private fun nativeUploadDownloadChooseTarget(suggested: String): File? = nativeUploadChooseSaveFile(suggested)

private fun nativeUploadDownloadSave(file: NativeUploadFileInfo, target: File): Boolean = nativeUploadSaveLocalFileAs(file, target)
