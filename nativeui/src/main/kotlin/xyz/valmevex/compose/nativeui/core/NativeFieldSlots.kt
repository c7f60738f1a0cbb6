/*
 * Optional composable slots for a field; each defaults to null, so callers set only the slots they
 * need.
 */
package xyz.valmevex.compose.nativeui.core

import androidx.compose.runtime.Composable

data class NativeFieldSlots(
    val prefix: (@Composable () -> Unit)? = null,
    val suffix: (@Composable () -> Unit)? = null,
    val clearIcon: (@Composable () -> Unit)? = null,
    val clearIconPlaceholder: (@Composable () -> Unit)? = null,
)
