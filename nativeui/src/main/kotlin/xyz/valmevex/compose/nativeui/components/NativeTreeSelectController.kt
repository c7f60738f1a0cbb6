/*
 * Forwards imperative commands for a tree select to lambdas that module code attaches through
 * internal fields. Until a lambda is attached, each command returns null, and both data getters
 * return a snapshot built from two empty lists.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

@Stable
class NativeTreeSelectController internal constructor() {
    internal var clearAction: (() -> Unit)? = null
    internal var focusAction: (() -> Unit)? = null
    internal var blurAction: (() -> Unit)? = null
    internal var focusInputAction: (() -> Unit)? = null
    internal var blurInputAction: (() -> Unit)? = null
    internal var openAction: (() -> Unit)? = null
    internal var closeAction: (() -> Unit)? = null
    internal var getCheckedDataAction: (() -> NativeTreeSelectDataSnapshot)? = null
    internal var getIndeterminateDataAction: (() -> NativeTreeSelectDataSnapshot)? = null

    /**
     * Returns Unit when an action ran and null when none is attached.
     */
    fun clear(): Unit? {
        return clearAction?.invoke()
    }

    fun focus(): Unit? {
        return focusAction?.invoke()
    }

    fun blur(): Unit? {
        return blurAction?.invoke()
    }

    fun focusInput(): Unit? {
        // Invoking a Unit lambda yields non-null Unit, so focus() runs only when focusInputAction
        // is null.
        return focusInputAction?.invoke() ?: focus()
    }

    fun blurInput(): Unit? {
        // Likewise, blur() runs only when blurInputAction is null.
        return blurInputAction?.invoke() ?: blur()
    }

    fun open(): Unit? {
        return openAction?.invoke()
    }

    fun close(): Unit? {
        return closeAction?.invoke()
    }

    fun getCheckedData(): NativeTreeSelectDataSnapshot {
        return getCheckedDataAction?.invoke()
            ?: NativeTreeSelectDataSnapshot(emptyList(), emptyList())
    }

    fun getIndeterminateData(): NativeTreeSelectDataSnapshot {
        return getIndeterminateDataAction?.invoke()
            ?: NativeTreeSelectDataSnapshot(emptyList(), emptyList())
    }
}
