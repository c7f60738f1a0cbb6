package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableIntState

// Runs one tab change request; it only applies while it is still the latest request.
internal suspend fun tryChangeTabRequest(
    currentIndex: Int,
    nextIndex: Int,
    items: List<String>,
    disabledIndices: Set<Int>,
    beforeChange: (suspend (fromIndex: Int, toIndex: Int) -> Boolean)?,
    onSelectedChange: (Int) -> Unit,
    currentRequestId: Int,
    requestIdState: MutableIntState
) {
    // The lambda rereads requestIdState on every call, so a request goes stale once a newer
    // request changes the id.
    tryChangeIndex(
        currentIndex,
        nextIndex,
        items,
        disabledIndices,
        beforeChange,
        onSelectedChange,
        { currentRequestId == requestIdState.intValue }
    )
}
