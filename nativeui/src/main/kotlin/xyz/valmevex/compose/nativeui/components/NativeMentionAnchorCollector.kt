/*
 * Recomputes the mention menu anchor when the observed Int flow emits, but only while showMenu is
 * true. The position comes from the text field's current selection end, and updateAnchor writes
 * the result into anchorRect.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect
import kotlinx.coroutines.flow.FlowCollector

/** 菜单显示时按选区末端重算锚点。 */
internal class NativeMentionAnchorCollector<T>(
    private val textState: TextFieldState,
    private val showMenu: MutableState<Boolean>,
    private val currentText: String,
    private val density: Density,
    private val multiline: Boolean,
    private val textScrollState: ScrollState,
    private val textLayoutResult: MutableState<TextLayoutResult?>,
    private val horizontalPadding: Dp,
    private val verticalPadding: Dp,
    private val anchorRect: MutableState<IntRect?>,
) : FlowCollector<Int> {
    /**
     * The emitted Int is never read; each emission only triggers a recompute.
     */
    override suspend fun emit(value: Int) {
        if (showMenu.value) {
            // Reads the selection at emission time, not at construction, so the anchor follows the
            // live caret end.
            updateAnchor(currentText, density, multiline, textScrollState, textLayoutResult, horizontalPadding, verticalPadding, anchorRect, textState.selection.end)
        }
    }
}
