/*
 * Four size levels for card visuals, declared from smallest to largest.
 */
package xyz.valmevex.compose.nativeui.core

/** 卡片级视觉尺寸。 */
enum class NativeCardSize {
    Small,
    Medium,
    Large,
    Huge
}
