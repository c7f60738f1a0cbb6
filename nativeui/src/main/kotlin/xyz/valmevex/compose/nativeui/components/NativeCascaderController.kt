/*
 * Forwards imperative cascader commands to action lambdas that only code in this module can
 * assign; until an action is set, its command does nothing.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

@Stable
class NativeCascaderController internal constructor() {
    internal var clearAction: (() -> Unit)? = null
    internal var focusAction: (() -> Unit)? = null
    internal var blurAction: (() -> Unit)? = null
    internal var openAction: (() -> Unit)? = null
    internal var closeAction: (() -> Unit)? = null
    internal var getCheckedDataAction: (() -> NativeCascaderCheckedData?)? = null
    internal var getIndeterminateDataAction: (() -> NativeCascaderCheckedData?)? = null

    fun clear() = clearAction?.invoke()
    
    fun focus() = focusAction?.invoke()
    
    fun blur() = blurAction?.invoke()
    
    fun open() = openAction?.invoke()
    
    fun close() = closeAction?.invoke()
    
    /**
     * Returns a new default NativeCascaderCheckedData when the action is unset or yields null, so
     * callers never receive null.
     */
    fun getCheckedData() = getCheckedDataAction?.invoke() ?: NativeCascaderCheckedData()
    
    fun getIndeterminateData() = getIndeterminateDataAction?.invoke() ?: NativeCascaderCheckedData()
}
