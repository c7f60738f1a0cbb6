/*
 * Gives a rule's severity; Error is the default level in NativeFormRule.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeFormRuleLevel {
    Error,
    Warning,
}
