package xyz.valmevex.compose.nativeui.components

/**
 * 下拉项：用密封接口区分普通 option 与 optgroup。
 */
public sealed interface NativeSelectEntry
