/*
 * Forwards each emitted integer into the lazy scroll signal holder, replacing its previous value.
 */
package xyz.valmevex.compose.nativeui.components

import kotlinx.coroutines.flow.FlowCollector

private class NativeAnchorScrollHolderCollector(
    private val lazyScrollSignalHolder: NativeLazyScrollSignalHolder,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        lazyScrollSignalHolder.value = value
    }
}
