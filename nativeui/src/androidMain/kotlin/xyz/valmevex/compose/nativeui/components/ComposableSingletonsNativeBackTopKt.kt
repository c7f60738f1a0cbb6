/*
 * Holds two box-scoped composable lambdas that both draw the default back-to-top icon, so either
 * slot renders the same.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

object `ComposableSingletons$NativeBackTopKt` {
  internal val restoredIconContent: @Composable BoxScope.() -> Unit = {
      NativeBackTopDefaultIcon()
  }

  internal val defaultIconContent: @Composable BoxScope.() -> Unit = {
      NativeBackTopDefaultIcon()
  }
}
