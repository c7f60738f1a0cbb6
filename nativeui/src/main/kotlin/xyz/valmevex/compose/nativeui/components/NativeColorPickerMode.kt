package xyz.valmevex.compose.nativeui.components

/** Display mode used by the native color picker panel. */
enum class NativeColorPickerMode {
    /**
     * Public enum: renaming or removing an entry breaks callers outside this module.
     */
    Rgb,
    Hex,
    Hsl,
    Hsv,
}
