/*
 * Internal pairing of a table column with its width in Dp.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

internal data class NativeDataTableResolvedColumn<T>(
    val column: NativeDataTableColumn<T>,
    val width: Dp,
)
