/*
 * Hands caller-supplied OTP slot content its slot index, value and display state, plus Input,
 * which draws the stock slot input with a chosen modifier.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus

public class NativeInputOtpDefaultSlotScope internal constructor(
    public val index: Int,
    public val value: String,
    public val masked: Boolean,
    public val size: NativeSize,
    public val placeholder: String,
    public val disabled: Boolean,
    public val readOnly: Boolean,
    public val status: NativeStatus,
    private val defaultInput: @Composable (Modifier) -> Unit,
) {
    @Composable
    public fun Input(modifier: Modifier = Modifier) {
        // The held lambda decides everything but the modifier.
        defaultInput(modifier)
    }
}
