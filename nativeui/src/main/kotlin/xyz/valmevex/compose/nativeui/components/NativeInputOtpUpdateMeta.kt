/*
 * Holds one OTP update: its diff text, its index and its source.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeInputOtpUpdateMeta(
  val diff: String,
  val index: Int,
  val source: NativeInputOtpUpdateSource,
)
