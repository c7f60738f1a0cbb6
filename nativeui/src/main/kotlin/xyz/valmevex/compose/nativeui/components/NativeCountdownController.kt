/*
 * Exposes reset requests as a counter in snapshot state, so code that reads resetRequest observes
 * each change.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableLongStateOf

/**
 * Stable countdown control handle used to restart programmatically.
 */
@Stable
class NativeCountdownController internal constructor() {
    internal var resetRequest by mutableLongStateOf(0L)
        private set

    fun reset() {
        // Incrementing instead of setting a flag makes each call produce a value different from
        // the previous one.
        resetRequest++
    }
}
