/*
 * Five click behaviors, including Default and None, with no logic here.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * 控制单击某行时的行为。
 */
enum class NativeTreeClickBehavior {
    ToggleSelect,
    ToggleExpand,
    ToggleCheck,
    Default,
    None,
}
