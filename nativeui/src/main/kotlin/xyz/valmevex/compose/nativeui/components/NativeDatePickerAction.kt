package xyz.valmevex.compose.nativeui.components

/**
 * 底部操作栏的语义类型。
 */
public enum class NativeDatePickerAction { Clear, Confirm, Now }
