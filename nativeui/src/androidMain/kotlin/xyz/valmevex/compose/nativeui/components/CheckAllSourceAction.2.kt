/*
 * Wraps the arguments for nativeTransferCheckAllSource in an object so the call can be passed
 * anywhere a no-argument callback is expected. Each invoke forwards the values captured at
 * construction unchanged, so changed inputs need a new instance.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

/**
 * Not a data class, so two instances with equal arguments still compare by identity.
 */
internal class CheckAllSourceAction(
  private val mergedValue: List<Any?>,
  private val filteredSourceOptions: List<NativeTransferOption>,
  private val onUpdateValue: ((List<Any?>) -> Unit)?,
  private val onChange: ((List<Any?>) -> Unit)?,
  private val formFieldState: NativeFormFieldState,
  private val uncontrolledValue: MutableState<List<Any?>?>,
) : () -> Unit {
  override fun invoke() {
    nativeTransferCheckAllSource(
      mergedValue = mergedValue,
      filteredSourceOptions = filteredSourceOptions,
      onUpdateValue = onUpdateValue,
      onChange = onChange,
      formFieldState = formFieldState,
      uncontrolledValue = uncontrolledValue,
    )
  }
}
