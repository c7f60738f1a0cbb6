/*
 * Orders overlay specs by ascending zIndex. Specs with equal zIndex values compare as 0.
 */
package xyz.valmevex.compose.nativeui.components

private class NativeWatermarkZIndexComparator : Comparator<NativeWatermarkOverlaySpec> {
    override fun compare(a: NativeWatermarkOverlaySpec, b: NativeWatermarkOverlaySpec): Int =
        compareValues(a.zIndex, b.zIndex)
}
