package xyz.valmevex.compose.nativeui.components

// ─── 声明类型 ───

/**
 * NativeTypedSelect 数据项。
 */
sealed interface NativeTypedSelectEntry<out T>
