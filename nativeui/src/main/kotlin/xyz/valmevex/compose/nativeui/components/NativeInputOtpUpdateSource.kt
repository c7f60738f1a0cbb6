/*
 * Values for NativeInputOtpUpdateMeta.source: typed input, deletion or paste.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeInputOtpUpdateSource {
  Input,
  Delete,
  Paste,
}
