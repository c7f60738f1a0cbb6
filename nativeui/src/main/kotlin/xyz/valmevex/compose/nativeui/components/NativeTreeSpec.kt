package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// ═══════════════════════════════════════════════════════════════
//                     内部类型
// ═══════════════════════════════════════════════════════════════

/**
 * Visual specification for Native Tree:
 *   node height 30, padding vertical 3px, border-radius 4px,
 *   indent 24px, font-size 14px.
 */
internal data class NativeTreeSpec(
    val fontSize: Int = 14,
    val lineHeight: Float = 1.5f,
    val nodeHeight: Dp = 30.dp,
    val nodeContentHeight: Dp = 24.dp,
    val wrapperPaddingVertical: Dp = 3.dp,
    val borderRadius: Dp = 4.dp,
    val switcherSize: Dp = 14.dp,
    val indent: Dp = 24.dp,
)
