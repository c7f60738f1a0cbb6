package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable

/**
 * Held as object values, so each read returns the same lambda instance.
 */
object `ComposableSingletons$NativeDropdownKt` {
  // Composable content that renders nothing.
  internal val emptyContent: @Composable () -> Unit = {
  }
}
