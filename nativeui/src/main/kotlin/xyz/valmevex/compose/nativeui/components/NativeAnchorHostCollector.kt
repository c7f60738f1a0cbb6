/*
 * Writes each emitted integer into the scroll signal of the state at the same index, so each list
 * must have an entry for every state.
 */
package xyz.valmevex.compose.nativeui.components

import kotlinx.coroutines.flow.FlowCollector

private class NativeAnchorHostCollector(
    private val states: List<NativeAnchorState>,
) : FlowCollector<List<Int>> {
    override suspend fun emit(value: List<Int>) {
        states.forEachIndexed { index, state -> state.scrollSignal = value[index] }
    }
}
