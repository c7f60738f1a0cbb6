/*
 * A slider mark carries a text label or composable content. Each companion factory sets only one
 * of the two and leaves the other null.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable

data class NativeSliderMark(
    val label: String? = null,
    val content: (@Composable () -> Unit)? = null,
) {
    companion object {
        fun text(label: String): NativeSliderMark = NativeSliderMark(label = label)

        fun custom(content: @Composable () -> Unit): NativeSliderMark = NativeSliderMark(content = content)
    }
}
