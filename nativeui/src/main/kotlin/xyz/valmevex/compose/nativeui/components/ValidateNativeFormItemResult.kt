/*
 * Runs one item's validation lambda in the receiving coroutine scope and returns its result
 * unchanged.
 */
package xyz.valmevex.compose.nativeui.components

import kotlinx.coroutines.CoroutineScope

// 在子协程中运行单项校验，供多项并发校验使用。
private suspend fun CoroutineScope.validateNativeFormItemResult(
    validation: suspend () -> NativeFormValidationResult
): NativeFormValidationResult {
    return validation()
}
