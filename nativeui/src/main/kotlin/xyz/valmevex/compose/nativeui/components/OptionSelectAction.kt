/*
 * Binds one option to the selection callback, so invoking it reports that option.
 */
package xyz.valmevex.compose.nativeui.components

private class OptionSelectAction(
    private val onOptionSelect: (NativeMentionOption) -> Unit,
    private val option: NativeMentionOption,
) : () -> Unit {
    override fun invoke() {
        onOptionSelect(option)
    }
}
