/*
 * Holds action slots that other internal code fills in; each public method calls its slot, or does
 * nothing when the slot is null.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

@Stable
public class NativeFormItemController {
  internal var validateAction:
    (suspend (trigger: String?, shouldRuleBeApplied: ((NativeFormRule) -> Boolean)?) -> NativeFormValidationResult)? =
    null

  internal var restoreValidationAction: (() -> Unit)? = null

  internal var invalidateLabelWidthAction: (() -> Unit)? = null

  /**
   * With no validateAction set, this returns a default NativeFormValidationResult without applying
   * any rule.
   */
  public suspend fun validate(
    trigger: String? = null,
    shouldRuleBeApplied: ((NativeFormRule) -> Boolean)? = null,
  ): NativeFormValidationResult = validateAction?.invoke(trigger, shouldRuleBeApplied) ?: NativeFormValidationResult()

  public fun restoreValidation(): Unit? = restoreValidationAction?.invoke()

  public fun invalidateLabelWidth(): Unit? = invalidateLabelWidthAction?.invoke()
}
