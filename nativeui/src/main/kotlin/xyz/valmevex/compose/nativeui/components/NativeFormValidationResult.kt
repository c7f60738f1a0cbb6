/*
 * Holds validation findings split into errors and warnings.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeFormValidationResult(
    val errors: List<NativeFormValidationError> = emptyList(),
    val warnings: List<NativeFormValidationError> = emptyList(),
) {
    /**
     * Warnings never affect this; only an empty error list counts as valid.
     */
    val valid: Boolean
        get() = errors.isEmpty()
}
