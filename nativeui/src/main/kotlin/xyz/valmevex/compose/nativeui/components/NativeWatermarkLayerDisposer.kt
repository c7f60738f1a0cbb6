/*
 * Removes its layer's id from the host state when the owning disposable effect is disposed.
 */
package xyz.valmevex.compose.nativeui.components

private class NativeWatermarkLayerDisposer(
    private val hostState: NativeWatermarkOverlayHostState,
    private val layerId: Long,
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        hostState.remove(layerId)
    }
}
