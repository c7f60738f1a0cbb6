package xyz.valmevex.compose.nativeui.components

enum class NativeSpaceAlign {
    Start,
    Center,
    End,
    Baseline,
    Stretch,
}
