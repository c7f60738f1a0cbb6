/*
 * Lets callers trigger form actions without holding the form: the form stores lambdas in the
 * internal action fields, and each public method runs the current action or falls back when none
 * is set.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

@Stable
class NativeFormController {
    internal var validateAction:
        (
            suspend (shouldRuleBeApplied: ((NativeFormRule) -> Boolean)?) -> NativeFormValidationResult?
        )? = null
    internal var restoreValidationAction: (() -> Unit)? = null
    internal var invalidateLabelWidthAction: (() -> Unit)? = null

    suspend fun validate(
        shouldRuleBeApplied: ((NativeFormRule) -> Boolean)? = null,
    ): NativeFormValidationResult {
        // A missing action and a null result both give a default NativeFormValidationResult.
        return validateAction?.invoke(shouldRuleBeApplied)
            ?: NativeFormValidationResult()
    }

    /**
     * Null means no restore action was installed; Unit means one ran.
     */
    fun restoreValidation(): Unit? {
        return restoreValidationAction?.invoke()
    }

    fun invalidateLabelWidth(): Unit? {
        return invalidateLabelWidthAction?.invoke()
    }
}

// The action types a form installs on its controller; the disposers hold them to clear only their own.
internal typealias NativeFormValidateAction = suspend (((NativeFormRule) -> Boolean)?) -> NativeFormValidationResult?
internal typealias NativeFormRestoreValidationAction = () -> Unit
internal typealias NativeFormInvalidateLabelWidthAction = () -> Unit
