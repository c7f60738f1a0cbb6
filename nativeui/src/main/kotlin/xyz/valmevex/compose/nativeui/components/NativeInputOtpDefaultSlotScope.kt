/*
 * Hands one OTP slot's state to custom slot content, and only this module can build it. Input
 * draws the stock field by calling the stored defaultInput with the caller's modifier, so custom
 * content can wrap or restyle the default input instead of rebuilding it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus

class NativeInputOtpDefaultSlotScope internal constructor(
    val index: Int,
    val value: String,
    val masked: Boolean,
    val size: NativeSize,
    val placeholder: String,
    val disabled: Boolean,
    val readOnly: Boolean,
    val status: NativeStatus,
    private val defaultInput: @Composable (Modifier) -> Unit,
) {
    @Composable
    fun Input(modifier: Modifier = Modifier) {
        defaultInput(modifier)
    }
}
