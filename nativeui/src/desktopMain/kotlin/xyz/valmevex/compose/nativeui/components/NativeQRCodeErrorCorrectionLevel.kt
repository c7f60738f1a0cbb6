package xyz.valmevex.compose.nativeui.components

/** QR codes expose four standard error-correction levels. */
enum class NativeQRCodeErrorCorrectionLevel {
    /**
     * Declared from lowest to highest recovery capacity, so ordinal order matches strength.
     */
    L,
    M,
    Q,
    H,
}
