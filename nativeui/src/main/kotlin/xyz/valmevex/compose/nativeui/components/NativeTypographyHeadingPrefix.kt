/*
 * Enumerates heading prefix styles, with Bar as the only declared constant.
 */
package xyz.valmevex.compose.nativeui.components

// ─── Prefix ───

enum class NativeTypographyHeadingPrefix {
    Bar,
}
