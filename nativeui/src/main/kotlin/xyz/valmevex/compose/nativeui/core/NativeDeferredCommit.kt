/*
 * Groups a visual value and pending-commit flag with request and cancel callbacks.
 */
package xyz.valmevex.compose.nativeui.core

import androidx.compose.runtime.Stable

@Stable
data class NativeDeferredCommit<T>(
    val visualValue: T,
    val isCommitPending: Boolean,
    val requestCommit: (T) -> Unit,
    val cancelPendingCommit: () -> Unit,
)
