/*
 * Holds one form's shared settings, model, rules and messages, along with callbacks that let items
 * register, unregister and report label widths.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.core.NativeSize

/**
 * As a data class, its equality covers every field, with lambdas compared by reference, so two
 * contexts are equal only when they share the same callback instances.
 */
internal data class NativeFormContext(
    val inline: Boolean,
    val labelPlacement: NativeFormLabelPlacement,
    val labelAlign: NativeFormLabelAlign?,
    val labelWidth: NativeFormLabelWidth?,
    val size: NativeSize,
    val disabled: Boolean,
    val showFeedback: Boolean,
    val showLabel: Boolean,
    val showRequireMark: Boolean?,
    val requireMarkPlacement: NativeFormRequireMarkPlacement,
    val model: Any?,
    val rules: Map<String, Any>,
    val validateMessages: NativeFormValidateMessages,
    val registerItem: (NativeRegisteredFormItem) -> Unit,
    val unregisterItem: (NativeRegisteredFormItem) -> Unit,
    val reportLabelWidth: (Any, Int) -> Unit,
    val clearLabelWidths: () -> Unit,
    val resolvedAutoLabelWidth: Dp,
)
