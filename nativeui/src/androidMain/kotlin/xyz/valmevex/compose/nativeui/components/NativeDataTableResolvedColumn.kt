/*
 * Pairs a table column with the width resolved for it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

internal data class NativeDataTableResolvedColumn<T>(
    val column: NativeDataTableColumn<T>,
    val width: Dp,
)
