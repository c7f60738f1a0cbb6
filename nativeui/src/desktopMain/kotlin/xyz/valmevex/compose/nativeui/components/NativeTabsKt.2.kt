/*
 * Draws tab bodies and labels for a tabs component and turns tab changes into callbacks. Each body
 * comes from the caller's content lambda, given the index and its item. Every tab change raises a
 * shared MutableIntState counter and then launches a coroutine on the given scope. Selecting or
 * closing a pane reports the pane's name, not its index.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Content shown for one tab inside the animated content container.
@Composable
private fun AnimatedContentScope.NativeTabsContentItem(
    padding: Dp,
    content: @Composable (Int, Any?) -> Unit,
    items: List<Any?>,
    index: Int
) {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // Padding is on the inner Box so the outer one keeps the full width. index must be valid
        // for items.
        Box(modifier = Modifier.padding(padding), contentAlignment = Alignment.TopStart) {
            content(index, items[index])
        }
    }
}

// Bumps the request counter so only the latest change request is applied.
private fun tabChangeCurrentFocusRequester(
    scope: CoroutineScope,
    requestId: MutableIntState,
    currentIndex: Int,
    items: List<Any?>,
    disabledIndices: Set<Int>,
    beforeChange: (Int, Int, Int) -> Boolean,
    onSelectedChange: (Int) -> Unit,
    nextIndex: Int
) {
    // Raise the counter before reading it back. For example, 4 becomes 5, and the coroutine gets
    // both 5 and the live state; a later call moves the state to 6 while this request still holds
    // 5.
    requestId.setRequestIdValue(requestId.requestIdValue() + 1)
    val currentRequestId = requestId.requestIdValue()
    // The arguments are the values taken at call time, not when the coroutine runs.
    scope.launch {
        tabChangeRequesterRequest(
            currentIndex = currentIndex,
            nextIndex = nextIndex,
            items = items,
            disabledIndices = disabledIndices,
            beforeChange = beforeChange,
            onSelectedChange = onSelectedChange,
            currentRequestId = currentRequestId,
            requestId = requestId,
        )
    }
}

private fun NativeTabsSelectPane(onValueChange: (String) -> Unit, panes: List<NativeTabPane>, nextIndex: Int) {
    // An index outside panes throws before onValueChange is called.
    onValueChange(panes[nextIndex].name)
}

private fun NativeTabsClosePane(onClose: (String) -> Unit, panes: List<NativeTabPane>, index: Int) {
    onClose(panes[index].name)
}

// Uses the pane's own tab content when present, otherwise a plain text label.
@Composable
private fun nativeTabsLabel(
    panes: List<NativeTabPane>,
    index: Int,
    label: String,
    hasLeadingAddon: Boolean,
    hasTrailingAddon: Boolean
) {
    val div = panes[index].tabContent
    if (div != null) {
        div.invoke()

    } else {
        Text(
            label
        )

    }
}

/**
 * Both helpers read or write intValue directly, so changing the counter updates the shared state.
 */
private fun MutableIntState.setRequestIdValue(value: Int) {
    intValue = value
}

private fun MutableIntState.requestIdValue(): Int = intValue
