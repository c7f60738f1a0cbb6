/*
 * Groups separator, minus-sign and digit strings into one value.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeAndroidNumberSymbols(
    val groupSeparator: String,
    val decimalSeparator: String,
    val minusSign: String,
    val digitSymbols: List<String>,
)
