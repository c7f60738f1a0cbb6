package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * # NativeUploadTokens
 *
 * Upload 上传组件 Token
 */
@Immutable
data class NativeUploadTokens(
    // ── Dragger ───────────────────────────────────────────
    val draggerBackground: Color,
    val draggerBorder: Color,
    val draggerBorderHover: Color,
    // ── Item ──────────────────────────────────────────────
    val itemHover: Color,
    val itemHoverError: Color,
    val itemText: Color,
    val itemTextError: Color,
    val itemTextSuccess: Color,
    val itemIcon: Color,
    val imageCardBorder: Color,
    val imageCardBorderError: Color,
)
