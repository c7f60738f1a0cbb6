/*
 * Holds a form item's path, statuses, feedback, disabled flag and validation callbacks; size is
 * Medium when not given.
 */
package xyz.valmevex.compose.nativeui.components

import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus

public data class NativeFormItemState(
  val path: String?,
  val inputStatus: NativeStatus,
  val validationStatus: NativeFormValidationStatus?,
  val feedback: String?,
  val disabled: Boolean,
  val requestValidation: (trigger: String) -> Unit,
  val clearValidation: () -> Unit,
  val size: NativeSize = NativeSize.Medium,
) {
  /**
   * Each trigger method passes one fixed trigger name to requestValidation: input, change, blur or
   * focus.
   */
  public fun triggerInput() {
    requestValidation("input")
  }

  public fun triggerChange() {
    requestValidation("change")
  }

  public fun triggerBlur() {
    requestValidation("blur")
  }

  public fun triggerFocus() {
    requestValidation("focus")
  }
}
