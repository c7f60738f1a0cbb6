/*
 * Bundles nine controller operations as function values; as a data class, two instances are equal
 * only when each function value is equal.
 */
package xyz.valmevex.compose.nativeui.components

public data class NativeTreeSelectControllerActions(
    val clear: () -> Unit,
    val focus: () -> Unit,
    val blur: () -> Unit,
    val focusInput: () -> Unit,
    val blurInput: () -> Unit,
    val open: () -> Unit,
    val close: () -> Unit,
    val getCheckedData: () -> NativeTreeSelectDataSnapshot,
    val getIndeterminateData: () -> NativeTreeSelectDataSnapshot,
)
