/*
 * Holds two fixed composable lambdas that draw the calendar navigation icon, one with isPrevious
 * true and one with false.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable

object `ComposableSingletons$NativeCalendarKt` {
  internal val navIconTrue: @Composable () -> Unit = {
      NativeCalendarNavIcon(isPrevious = true)
  }

  internal val navIconFalse: @Composable () -> Unit = {
      NativeCalendarNavIcon(isPrevious = false)
  }
}
