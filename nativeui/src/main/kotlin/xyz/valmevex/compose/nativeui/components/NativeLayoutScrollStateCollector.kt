/*
 * Collects scroll offsets from a flow, passes each one to onScroll and mirrors it into
 * NativeLayoutState under stateKey. When scrollable is false, every value is dropped.
 */
package xyz.valmevex.compose.nativeui.components

import kotlinx.coroutines.flow.FlowCollector

internal class NativeLayoutScrollStateCollector(
    private val scrollable: Boolean,
    private val onScroll: ((Int) -> Unit)?,
    private val state: NativeLayoutState?,
    private val stateKey: String
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (!scrollable) return
        onScroll?.invoke(value)
        // Writing only when the offset differs avoids needless state map updates for repeated
        // offsets.
        if (state?.scrollOf(stateKey) != value) {
            state?.setScroll(stateKey, value)
        }
    }
}
