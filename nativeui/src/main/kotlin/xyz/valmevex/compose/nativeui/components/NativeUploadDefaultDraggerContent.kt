/*
 * Renders the default body of an upload drop area, taking its colours from the theme palette and
 * both captions from the theme locale, each lookup with a built-in fallback string.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Default dragger content: a centred column with a large icon and two lines of text.
@Composable
internal fun NativeUploadDefaultDraggerContent() {
    // The palette is read once, so the icon and both captions use the same colour set.
    val palette = NativeThemeDefaults.palette
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        NativeUploadLargeIcon(palette.textDisabled)
        // The icon has a 12dp gap above the main caption, while the hint gets its 8dp gap from its
        // own top padding.
        Spacer(Modifier.height(12.dp))
        Text(NativeThemeDefaults.locale.t("upload.dragText", fallback = "点击或者拖动文件到该区域来上传"), color = palette.text, fontSize = 16.sp)
        // The hint is set apart from the main caption by its muted colour and smaller size, 13sp
        // against 16sp.
        Text(
            text = NativeThemeDefaults.locale.t("upload.dragHint", fallback = "请不要上传敏感数据"),
            color = palette.textMuted,
            fontSize = 13.sp,
            modifier = Modifier.padding(top = 8.dp)
        )
    }
}
