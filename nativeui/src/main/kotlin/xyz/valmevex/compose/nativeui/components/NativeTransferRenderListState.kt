/*
 * Snapshot of one transfer list for rendering: its filter pattern, the checked options, all
 * options and a check callback.
 */
package xyz.valmevex.compose.nativeui.components

public data class NativeTransferRenderListState(
    val pattern: String,
    val checkedOptions: List<NativeTransferOption>,
    val options: List<NativeTransferOption>,
    /** 勾选回调，签名为 (List<Any>) -> Unit。 */
    val onCheck: (List<Any>) -> Unit,
)
