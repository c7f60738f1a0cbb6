/*
 * Carries a grid item's span, offset, suffix flag, responsive overrides and overflow state into
 * parent data that the enclosing layout reads.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.ParentDataModifier
import androidx.compose.ui.unit.Density

internal class NativeGridItemParentDataModifier(
    private val span: Int,
    private val offset: Int,
    private val suffix: Boolean,
    private val spanResponsive: NativeResponsiveInt?,
    private val offsetResponsive: NativeResponsiveInt?,
    private val overflowState: MutableState<Boolean>,
) : ParentDataModifier {
    override fun Density.modifyParentData(parentData: Any?): Any {
        // Discards any parentData set by earlier modifiers and returns a fresh NativeGridItemData
        // in its place.
        return NativeGridItemData(span, offset, suffix, spanResponsive, offsetResponsive, overflowState)
    }
}
