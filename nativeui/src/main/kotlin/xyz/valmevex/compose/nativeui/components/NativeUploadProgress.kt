/*
 * Renders a thin bar as a full-width tinted track holding a nested fill box whose width is the
 * clamped percentage, coloured from the theme palette.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Draws the progress bar of an upload: a track filled to the given percentage,
// in the error or primary colour.
@Composable
internal fun NativeUploadProgress(
    percent: Int,
    error: Boolean,
    modifier: Modifier = Modifier,
) {
    val pal = NativeThemeDefaults.palette
    // Clamping keeps the fill inside the track: 150 becomes 100 and -5 becomes 0.
    val pct = percent.coerceIn(0, 100)
    // fillMaxWidth expects a 0..1 fraction, so 42 becomes 0.42f.
    val frac = pct / 100f
    // Faint white on dark themes and faint black on light ones keeps the empty track visible on
    // either background.
    val trackBg = if (pal.isDark) Color.White.copy(alpha = 0.1f) else Color.Black.copy(alpha = 0.08f)
    Box(
        modifier
            .fillMaxWidth()
            .height(2.dp)
            .background(trackBg, RoundedCornerShape(1.dp)),
    ) {
        // Box aligns children top-start by default, so the fill grows from the start edge.
        Box(
            Modifier
                .fillMaxWidth(frac)
                .height(2.dp)
                .background(if (error) pal.error else pal.primary, RoundedCornerShape(1.dp)),
        )
    }
}
