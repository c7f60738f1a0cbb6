/*
 * Renders one dropdown option row and reports two things upward: hover changes as +1 and -1 deltas
 * through onHoverDelta, and the row's pixel width through onMeasuredWidth on every size change. A
 * flag kept per node.key makes each reported +1 matched by at most one -1, whether from a pointer
 * exit or from the row leaving composition.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativeDropdownRenderRow(
    node: NativeDropdownRenderOption,
    onHoverDelta: (Int) -> Unit,
    onMeasuredWidth: (Int) -> Unit,
) {
    // Whether this row has currently reported a hover to onHoverDelta.
    var renderHoverReported by remember(node.key) { mutableStateOf(false) }

    // Withdraw a still-reported hover when the row leaves the composition.
    DisposableEffect(node.key) {
        // Without this, a row removed while hovered could leave its +1 without a matching -1.
        onDispose {
            if (renderHoverReported) {
                renderHoverReported = false
                onHoverDelta(-1)
            }
        }
    }

    // The unbounded wrapContentWidth comes before onSizeChanged, so the reported width is the
    // content's natural width, for example 160 px even when the parent offers only 100 px.
    Box(
        modifier =
            Modifier
                .widthIn(min = 0.dp)
                .wrapContentWidth(Alignment.Start, unbounded = true)
                .onPointerEvent(PointerEventType.Enter) {
                    // Guards against a repeated Enter counting the row twice.
                    if (!renderHoverReported) {
                        renderHoverReported = true
                        onHoverDelta(1)
                    }
                }
                .onPointerEvent(PointerEventType.Exit) {
                    if (renderHoverReported) {
                        renderHoverReported = false
                        onHoverDelta(-1)
                    }
                }
                .onSizeChanged { onMeasuredWidth(it.width) }
                .padding(vertical = 0.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Lets the row's text be selected inside the dropdown.
        SelectionContainer { renderRowContent(node) }
    }
}
