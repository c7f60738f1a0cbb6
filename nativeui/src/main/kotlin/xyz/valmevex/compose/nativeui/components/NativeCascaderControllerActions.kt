/*
 * Groups seven function values in one data class: clear, focus, blur, open, close, and two getters
 * returning NativeCascaderCheckedData.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeCascaderControllerActions(
    val clear: () -> Unit,
    val focus: () -> Unit,
    val blur: () -> Unit,
    val open: () -> Unit,
    val close: () -> Unit,
    val getCheckedData: () -> NativeCascaderCheckedData,
    val getIndeterminateData: () -> NativeCascaderCheckedData
)
