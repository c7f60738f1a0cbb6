/*
 * Holds one Int in Compose snapshot state, so writing value invalidates any composable or observer
 * reading it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

@Stable
internal class NativeLazyScrollSignalHolder(initialValue: Int = 0) {
    var value by mutableIntStateOf(initialValue)
}
