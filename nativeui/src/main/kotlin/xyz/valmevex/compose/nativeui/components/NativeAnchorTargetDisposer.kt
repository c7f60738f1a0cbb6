/*
 * On disposal, removes this href's entry from the target map of every host state, and a null href
 * skips removal entirely.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

private class NativeAnchorTargetDisposer(
    private val normalizedHref: String?,
    private val hostStates: List<NativeAnchorState>,
) : DisposableEffectResult {
    override fun dispose() {
    if (normalizedHref != null) {
        hostStates.forEach { it.targetMap.remove(normalizedHref) }
    }
    }
}
