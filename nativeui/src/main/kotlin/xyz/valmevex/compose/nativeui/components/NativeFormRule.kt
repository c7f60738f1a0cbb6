/*
 * Holds one validation rule for a form field as immutable data; every property has a default, so
 * callers set only the checks they need, and custom checks come through the synchronous validator
 * or the suspending asyncValidator.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeFormRule(
    val key: String? = null,
    val required: Boolean = false,
    val type: String? = null,
    val min: Int? = null,
    val max: Int? = null,
    val len: Int? = null,
    val pattern: Regex? = null,
    val allowedValues: Collection<Any>? = null,
    val whitespace: Boolean = false,
    val transform: ((Any?) -> Any?)? = null,
    val level: NativeFormRuleLevel = NativeFormRuleLevel.Error,
    val message: String? = null,
    val renderMessage: (() -> String)? = null,
    val trigger: Collection<String> = emptySet(),
    val validator: ((NativeFormRule, Any?) -> Any?)? = null,
    val asyncValidator: (suspend (NativeFormRule, Any?) -> Any?)? = null,
)
