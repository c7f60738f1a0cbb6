package xyz.valmevex.compose.nativeui.components

/**
 * Selects what opens the dropdown. Manual leaves open state to the caller.
 */
enum class NativeDropdownTrigger {
    // 悬浮触发
    Hover,
    // 点击触发
    Click,
    // 手动管理
    Manual,
}
