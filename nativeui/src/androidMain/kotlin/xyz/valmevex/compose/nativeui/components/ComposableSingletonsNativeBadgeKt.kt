/*
 * Holds one composable lambda for animated content that shows the Char it receives as a
 * one-character Text.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object `ComposableSingletons$NativeBadgeKt` {
  internal val animatedCharContent: @Composable AnimatedContentScope.(Char) -> Unit = {
      animatedChar ->
    Text(text = animatedChar.toString())
  }
}
