/*
 * When disposed, removes the normalized href's entry from the target map of each given anchor
 * state. This undoes a single target registration across all of those states.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

private class NativeAnchorTargetDisposable(
    private val states: List<NativeAnchorState>,
    private val normalizedHref: String,
) : DisposableEffectResult {
    override fun dispose() {
        for (state in states) {
            state.targetMap.remove(normalizedHref)
        }
    }
}
