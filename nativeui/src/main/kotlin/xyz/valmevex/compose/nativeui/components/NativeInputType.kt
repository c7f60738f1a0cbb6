/*
 * The six kinds a native input can be set up as.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeInputType {
  Text,
  Password,
  Search,
  Number,
  Trim,
  Textarea,
}
