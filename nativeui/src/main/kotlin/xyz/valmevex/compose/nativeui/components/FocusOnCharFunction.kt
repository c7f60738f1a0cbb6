/*
 * Turns focusOnChar into an (Int) -> Unit callback that applies each raw target with the stored
 * safeLength to pendingFocusIndex.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

private class FocusOnCharFunction(
  private val safeLength: Int,
  private val pendingFocusIndex: MutableState<Int?>,
) : (Int) -> Unit {
  override fun invoke(targetRaw: Int) {
    pendingFocusIndex.focusOnChar(safeLength, targetRaw)
  }
}
