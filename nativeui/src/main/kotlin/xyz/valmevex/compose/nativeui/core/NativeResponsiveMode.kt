package xyz.valmevex.compose.nativeui.core

/** Whether a component adapts its layout to the available width (Auto) or keeps it fixed (Off). */
enum class NativeResponsiveMode {
    Auto,
    Off,
}
