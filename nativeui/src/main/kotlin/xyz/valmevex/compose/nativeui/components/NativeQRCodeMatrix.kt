/*
 * Holds a QR Code module grid in a flat row-major array and compares and hashes the array
 * contents, so grids with equal modules are equal values.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * Platform-neutral QR Code symbol matrix. Modules are stored row-major.
 */
public data class NativeQRCodeMatrix(
    public val width: Int,
    public val height: Int,
    public val modules: BooleanArray,
) {
    /**
     * Module (x, y) sits at index y * width + x, so with width 21, (3, 2) reads index 45.
     */
    public operator fun get(x: Int, y: Int): Boolean = modules[y * width + x]

    override fun equals(other: Any?): Boolean =
        other is NativeQRCodeMatrix &&
            width == other.width &&
            height == other.height &&
            modules.contentEquals(other.modules)

    override fun hashCode(): Int =
        31 *
            (31 * width + height) +
            modules.contentHashCode()
}
