/*
 * Forwards the public clear, open, submit and cancel calls to handler lambdas that code in the
 * same module assigns. While a handler is unset, its call does nothing and returns null.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

@Stable
class NativeUploadController {
    internal var clearAction: (() -> Unit)? = null
    internal var openAction: (() -> Unit)? = null
    internal var submitAction: ((String?, Boolean) -> Unit)? = null
    internal var cancelAction: ((String?) -> Unit)? = null

    fun clear() = clearAction?.invoke()

    fun openOpenFileDialog() = openAction?.invoke()

    fun submit(
        fileId: String? = null,
        retry: Boolean = false,
    ) = submitAction?.invoke(fileId, retry)

    fun cancel(
        fileId: String? = null,
    ) = cancelAction?.invoke(fileId)
}
