/*
 * Wraps one value of type T; data-class equality compares that value alone.
 */
package xyz.valmevex.compose.nativeui.core

internal data class NativeDeferredCommitPending<T>(
    val value: T,
)
