/*
 * Callback fed measured entry widths that only ever raises the stored maximum.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

/** Keeps the widest measured entry width. */
private class NativeDropdownPopupMenuWidthUpdater(
    private val renderEntryMaxWidthPx: MutableState<Int>
) : Function1<Int, Unit> {
    override fun invoke(w: Int) {
        // Strictly greater only: widths 120, 90, 140 leave 140, and an equal width causes no
        // write.
        if (w > `NativeDropdownPopupMenu_Epmcelc$lambda$14`(renderEntryMaxWidthPx)) {
            `NativeDropdownPopupMenu_Epmcelc$lambda$15`(renderEntryMaxWidthPx, w)
        }
    }
}
