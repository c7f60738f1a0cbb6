/*
 * One validation finding with its message, severity level, and optional path, label and rule key.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeFormValidationError(
    val path: String?,
    val label: String?,
    val message: String,
    val level: NativeFormRuleLevel,
    val ruleKey: String? = null,
)
