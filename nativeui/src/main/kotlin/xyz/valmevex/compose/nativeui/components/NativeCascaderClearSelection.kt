/*
 * Captures what clearSelection needs so it can be used as a no-argument callback. Each invoke
 * forwards the fields unchanged.
 */
package xyz.valmevex.compose.nativeui.components

/** `clearSelection` 的 lambda 实现：清空选中。 */
internal class NativeCascaderClearSelection(
    private val multiple: Boolean,
    private val onValuesChange: ((List<Any?>) -> Unit)?,
    private val onValueChange: ((Any?) -> Unit)?,
    private val queryState: androidx.compose.runtime.MutableState<String>,
    private val uncontrolledValuesState: androidx.compose.runtime.MutableState<List<Any?>>,
    private val uncontrolledValueState: androidx.compose.runtime.MutableState<Any?>,
    private val formFieldState: NativeFormFieldState,
) : () -> Unit {
    override fun invoke() {
        // multiple is passed along with both the single-value and list-value callbacks and states,
        // so clearSelection decides which of them to use.
        clearSelection(
            multiple, onValuesChange, onValueChange, queryState,
            uncontrolledValuesState, uncontrolledValueState, formFieldState,
        )
    }
}
