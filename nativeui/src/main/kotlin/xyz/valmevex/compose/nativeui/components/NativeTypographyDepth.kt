/*
 * Three typography depth levels, ordered so ordinal runs from 0 for One to 2 for Three.
 */
package xyz.valmevex.compose.nativeui.components

// ═══════════════════════════════════════════════════════════════
//                        内部类型定义
// ═══════════════════════════════════════════════════════════════

enum class NativeTypographyDepth {
    One, Two, Three,
}
