/*
 * Holds the current scroll coroutine job, or null when none is held.
 */
package xyz.valmevex.compose.nativeui.components

import kotlinx.coroutines.Job

/**
 * 持有当前的 scroll job。
 */
internal class NativeLogScrollJobHolder {
    var job: Job? = null
}
