/*
 * A child with its original index and its span, offset and suffix resolved for one measure pass.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.layout.Measurable

internal data class NativeGridResolvedItem(
    val measurable: Measurable,
    val data: NativeGridItemData?,
    val index: Int,
    val span: Int,
    val offset: Int,
    val suffix: Boolean,
)
