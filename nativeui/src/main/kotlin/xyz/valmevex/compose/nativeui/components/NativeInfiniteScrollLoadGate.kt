package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs one load at a time: [loading] is true from [request] until the load ends or is cancelled.
 */
internal class NativeInfiniteScrollLoadGate {
    var loading by mutableStateOf(false)
        private set
    private var job: Job? = null

    fun request(scope: CoroutineScope, load: suspend () -> Unit) {
        if (loading) return
        // Set before launch so scroll events arriving before the coroutine starts are rejected.
        loading = true
        val started = scope.launch(start = CoroutineStart.LAZY) {
            try {
                load()
            } catch (error: Exception) {
                // Other failures are swallowed so the next scroll can retry. Cancellation is
                // rethrown so the scope can stop the load.
                if (error is CancellationException) throw error
            } finally {
                // A cancelled load may finish after a newer one has started; leave the newer one's state.
                if (job === coroutineContext[Job]) {
                    loading = false
                    job = null
                }
            }
        }
        job = started
        started.start()
    }

    fun cancel() {
        job?.cancel()
        job = null
        loading = false
    }
}
