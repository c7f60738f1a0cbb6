/*
 * Enumerates the three default-key properties for checked, selected and expanded tree keys.
 */
package xyz.valmevex.compose.nativeui.components

// ─── watch 机制 ───

enum class NativeTreeWatchProp {
    DefaultCheckedKeys, DefaultSelectedKeys, DefaultExpandedKeys,
}
