/*
 * Carries the size, disabled flag and status a field receives, and forwards validation triggers
 * and clearing to the item state it may hold.
 */
package xyz.valmevex.compose.nativeui.components

import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus

/**
 * 表单字段从所属 FormItem 获得的状态。
 *
 * 字段可以直接监听 `status` 与 `size` 变化；当父 Form/FormItem 需要触发校验时，
 * 可调用下方帮助方法。
 */
public data class NativeFormFieldState(
  val size: NativeSize,
  val disabled: Boolean,
  val status: NativeStatus,
  val formItemState: NativeFormItemState?,
) {
  public fun triggerInput(): Unit? = formItemState?.triggerInput()

  public fun triggerChange(): Unit? = formItemState?.triggerChange()

  public fun triggerBlur(): Unit? = formItemState?.triggerBlur()

  public fun triggerFocus(): Unit? = formItemState?.triggerFocus()

  /**
   * clearValidation is a function property, so it is invoked here; with no item state this returns
   * null and nothing is cleared.
   */
  public fun clearValidation(): Unit? = formItemState?.clearValidation?.invoke()
}
