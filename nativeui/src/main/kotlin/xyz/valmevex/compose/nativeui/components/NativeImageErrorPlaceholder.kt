/*
 * Two composables draw the failure state of an image. The placeholder fills its parent and centers
 * an error icon in the palette's disabled text color. The preview version draws a translucent dark
 * rounded panel holding a white icon beside a one-line caption. Both read their color or text from
 * NativeThemeDefaults.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Error placeholder and error preview: a broken-image icon, the preview with a localized caption.
@Composable
internal fun NativeImageErrorPlaceholder() {
    // Filling the parent lets the icon sit centered in the image's own slot.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // 尺寸继承 errorIcon 默认值
        NativeImageErrorIcon(color = NativeThemeDefaults.palette.textDisabled)
    }
}

@Composable
internal fun NativeImagePreviewError() {
    // Clip comes before background so the dark fill gets rounded corners, and padding comes after
    // it so the 18dp lies inside the fill; at the 180dp minimum width this leaves 144dp for the
    // row.
    Box(
        modifier = Modifier
            .widthIn(min = 180.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(Color.Black.copy(alpha = 0.3f))
            .padding(18.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 24dp size overrides the icon's default size, which the placeholder keeps.
            NativeImageErrorIcon(color = Color.White.copy(alpha = 0.8f), size = 24.dp)
            // With softWrap off and maxLines 1, a caption wider than the row stays on one line and
            // ends in an ellipsis.
            Text(
                text = NativeThemeDefaults.locale.t("image.loadError", fallback = "图片加载失败"),
                color = Color.White.copy(alpha = 0.9f),
                fontSize = 14.sp,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
            )
        }
    }
}
