/*
 * Helpers for a dropdown row that opens a hover sub-menu, plus the row's chevron icon. The two
 * report functions send the parent a +1 or -1 hover delta, guarded by a Boolean flag so that each
 * +1 is matched by at most one -1. scheduleSubMenuHide closes the sub-menu after a delay, unless
 * hover has come back, and then withdraws the sub-menu's own reported hover.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Reports a hover change of the sub-menu to the parent popup only once per enter and leave.
private fun reportSubMenuHover(
    onNestedPopupHoverDelta: (Int) -> Unit,
    subMenuHoverReported: MutableState<Boolean>,
    hovered: Boolean,
) {
    if (hovered) {
        // The flag keeps deltas paired: repeated true calls send one +1, and a false call with no
        // earlier true sends nothing.
        if (!subMenuHoverReported.value) {
            subMenuHoverReported.value = true
            onNestedPopupHoverDelta(1)
        }
    } else if (subMenuHoverReported.value) {
        subMenuHoverReported.value = false
        onNestedPopupHoverDelta(-1)
    }
}

// Reports a hover change of the row only once per enter and leave.
private fun reportRowHover(
    onHoverDelta: (Int) -> Unit,
    rowHoverReported: MutableState<Boolean>,
    hovered: Boolean,
) {
    if (hovered) {
        if (!rowHoverReported.value) {
            rowHoverReported.value = true
            onHoverDelta(1)
        }
    } else if (rowHoverReported.value) {
        rowHoverReported.value = false
        onHoverDelta(-1)
    }
}

// Closes the sub-menu after a short delay unless the pointer is back over the row,
// the sub-menu or one of its nested popups.
private fun scheduleSubMenuHide(
    subScope: CoroutineScope,
    subMenuCloseJob: MutableState<Job?>,
    onExpandedChange: (Boolean) -> Unit,
    rowHovered: MutableState<Boolean>,
    subMenuHovered: MutableState<Boolean>,
    subTreeHoverCount: MutableState<Int>,
    onNestedPopupHoverDelta: (Int) -> Unit,
    subMenuHoverReported: MutableState<Boolean>,
) {
    // Cancelling the pending job restarts the 360 ms window from the latest call, so only one
    // close check is ever waiting.
    subMenuCloseJob.value?.cancel()
    subMenuCloseJob.value = subScope.launch {
        delay(360L)
        // The check reads state when the delay ends, so hover that returned in the meantime keeps
        // the menu open; a count of zero or less means no nested popup is hovered.
        if (!rowHovered.value && !subMenuHovered.value && subTreeHoverCount.value <= 0) {
            onExpandedChange(false)
            // Once the sub-menu is closed, its earlier +1 to the parent is withdrawn; the flag
            // makes this a no-op if it was already withdrawn.
            reportSubMenuHover(onNestedPopupHoverDelta, subMenuHoverReported, false)
        }
    }
}

@Composable
private fun DropdownChevron(color: Color, expanded: Boolean) {
    // The chevron fades between 0.72 alpha when collapsed and 0.92 alpha when expanded.
    val alpha by animateFloatAsState(
        targetValue = if (expanded) 0.92f else 0.72f,
        label = "dropdown-chevron-alpha",
    )
    Canvas(modifier = Modifier.size(8.dp).alpha(alpha)) {
        // Two strokes meet at 72% of the width and half the height, forming a right-pointing
        // chevron; on an 8 px canvas the points are (2.8, 2), (5.76, 4) and (2.8, 6).
        drawLine(color, start = Offset(size.width * 0.35f, 2.0f),
                 end = Offset(size.width * 0.72f, size.height / 2f),
                 strokeWidth = 1.5f, cap = StrokeCap.Round)
        drawLine(color, start = Offset(size.width * 0.72f, size.height / 2f),
                 end = Offset(size.width * 0.35f, size.height - 2f),
                 strokeWidth = 1.5f, cap = StrokeCap.Round)
    }
}
