/*
 * Holds a form item's path and its validate, restore and label-width callbacks, which default to
 * no-op behaviour.
 */
package xyz.valmevex.compose.nativeui.components

private class NativeRegisteredFormItem {
    var path: String? = null
    var validateAction: suspend (emit: (NativeFormRule) -> Boolean) -> NativeFormValidationResult = {
        NativeFormValidationResult()
    }
    var restoreAction: () -> Unit = {}
    var invalidateLabelWidthAction: () -> Unit = {}
}
