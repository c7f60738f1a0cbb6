/*
 * Keeps renderEntryMaxWidthPx at the largest width reported so far; smaller widths are ignored, so
 * this updater only ever grows it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

private class NativeDropdownRenderWidthUpdater(
    private val renderEntryMaxWidthPx: MutableState<Int>,
) : (Int) -> Unit {
    override fun invoke(width: Int) {
        if (width > renderEntryMaxWidthPx.value) {
            renderEntryMaxWidthPx.value = width
        }
    }
}
