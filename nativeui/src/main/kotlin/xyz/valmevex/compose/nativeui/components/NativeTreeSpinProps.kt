package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// ─── Spin sub-component ───

data class NativeTreeSpinProps(
    val strokeWidth: Dp = 2.dp,
    val color: Color? = null,
    val scale: Float = 1f,
)
