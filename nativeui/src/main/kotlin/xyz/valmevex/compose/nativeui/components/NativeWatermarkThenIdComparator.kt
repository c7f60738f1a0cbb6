/*
 * Wraps another comparator and breaks its ties by ascending id.
 */
package xyz.valmevex.compose.nativeui.components

private class NativeWatermarkThenIdComparator(private val thisComparator: Comparator<NativeWatermarkOverlaySpec>) : Comparator<NativeWatermarkOverlaySpec> {
    override fun compare(
        a: NativeWatermarkOverlaySpec,
        b: NativeWatermarkOverlaySpec
    ): Int {
        val previousCompare = thisComparator.compare(a, b)
        // Example: if the wrapped comparator returns 0 for ids 7 and 3, the spec with id 3 sorts
        // first.
        return if (previousCompare != 0) previousCompare else compareValues(a.id, b.id)
    }
}
