/*
 * Delays a value edit before it is committed. Each requestCommit updates visualValue at once and
 * stores the value as pending. An effect keyed on pending then waits one frame plus delayMillis
 * before passing the value to onCommit. A newer request replaces pending, which cancels and
 * restarts that wait. When nothing is pending, or commits are disabled, visualValue follows
 * committedValue, and disabled mode commits immediately.
 */
package xyz.valmevex.compose.nativeui.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.delay

@Composable
fun <T> rememberNativeDeferredCommit(
    committedValue: T,
    delayMillis: Int,
    enabled: Boolean = true,
    onCommit: (T) -> Unit
): NativeDeferredCommit<T> {
    val latestOnCommit by rememberUpdatedState(onCommit)
    var visualValue by remember { mutableStateOf(committedValue) }
    // Wrapping the value lets a null T be pending, which stays distinct from having no pending
    // commit.
    var pending by remember { mutableStateOf<NativeDeferredCommitPending<T>?>(null) }

    LaunchedEffect(committedValue, pending, enabled) {
        if (pending == null || !enabled) visualValue = committedValue
    }
    LaunchedEffect(pending, delayMillis, enabled) {
        val current = pending ?: return@LaunchedEffect
        // A null value is committed like any other value when T is nullable.
        val pendingValue = current.value
        if (!enabled) {
            pending = null
            latestOnCommit(pendingValue)
            return@LaunchedEffect
        }
        // 先等待一帧，再按延迟提交
        withFrameNanos {}
        // Negative delays are clamped to zero, so a delayMillis of -50 commits right after the
        // frame.
        delay(delayMillis.coerceAtLeast(0).toLong())
        latestOnCommit(pendingValue)
        // Clearing pending re-keys the first effect, which resets visualValue to whatever
        // committedValue is at that time.
        pending = null
    }

    val hasPending = pending != null
    val onValueChange: (T) -> Unit = { value ->
        visualValue = value
        if (!enabled) {
            pending = null
            latestOnCommit(value)
        } else if (value == committedValue) {
            pending = null
        } else {
            pending = NativeDeferredCommitPending(value)
        }
    }
    val onCancel: () -> Unit = {
        pending = null
        visualValue = committedValue
    }
    return NativeDeferredCommit(
        visualValue = visualValue,
        isCommitPending = hasPending,
        requestCommit = onValueChange,
        cancelPendingCommit = onCancel,
    )
}
