package xyz.valmevex.compose.nativeui.components

/** QR code rendering backends. */
enum class NativeQRCodeType {
    /**
     * Exhaustive when branches over this enum must cover both backends.
     */
    Canvas,
    Svg,
}
