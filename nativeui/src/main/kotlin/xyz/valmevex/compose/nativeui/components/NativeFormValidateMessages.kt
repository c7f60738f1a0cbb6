/*
 * Default message templates for each validation rule, with one %s slot in each and a %d slot in
 * min, max and len.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * Formatting these with String.format needs an integer argument for each %d.
 */
data class NativeFormValidateMessages(
    val required: String = "%s is required",
    val type: String = "%s type is invalid",
    val min: String = "%s must be at least %d",
    val max: String = "%s must be at most %d",
    val len: String = "%s must be exactly %d",
    val pattern: String = "%s does not match the required pattern",
    val enum: String = "%s must be one of the allowed values",
    val whitespace: String = "%s cannot be blank",
    val validationFailed: String = "%s validation failed",
)
