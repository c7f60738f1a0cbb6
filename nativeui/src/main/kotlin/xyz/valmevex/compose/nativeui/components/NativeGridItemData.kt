package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

/**
 * Data stored per NativeGridItem via ParentDataModifier.
 */
internal data class NativeGridItemData(
    val span: Int,
    val offset: Int,
    val suffix: Boolean,
    val spanResponsive: NativeResponsiveInt?,
    val offsetResponsive: NativeResponsiveInt?,
    val overflowState: MutableState<Boolean>,
)
