/*
 * Pairs a key with an optional select option and an optional create label, both null by default.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeSelectPendingTarget(
    val key: String,
    val option: NativeSelectOption? = null,
    val createLabel: String? = null,
)
