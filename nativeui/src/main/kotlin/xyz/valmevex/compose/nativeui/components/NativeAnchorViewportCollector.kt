/*
 * Stores each emitted integer as the state's scroll signal, overwriting the previous one.
 */
package xyz.valmevex.compose.nativeui.components

import kotlinx.coroutines.flow.FlowCollector

private class NativeAnchorViewportCollector(
    private val state: NativeAnchorState,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        state.scrollSignal = value
    }
}
