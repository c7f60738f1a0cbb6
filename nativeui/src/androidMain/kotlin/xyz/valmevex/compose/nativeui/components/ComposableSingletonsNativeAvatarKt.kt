/*
 * Holds shared composable lambdas used to draw each avatar in a group and the overflow marker that
 * follows it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable

object `ComposableSingletons$NativeAvatarKt` {
  internal val avatarScopeContent: @Composable (NativeAvatarGroupAvatarScope) -> Unit = { option ->
    val src = option.option.src
    val label = option.option.label
    val labelContent: (@Composable () -> Unit)? = if (label != null) {
        @Composable {
          NativeAvatarText(label = label)
        }
      } else {
        null
      }
    NativeAvatar(src = src, labelContent = labelContent)
  }

  /**
   * The rest count is shown with a plus sign, so a rest of 3 renders as "+3".
   */
  internal val restScopeContent: @Composable (NativeAvatarGroupRestScope) -> Unit = { start ->
    NativeAvatar(label = "+" + start.rest)
  }
}
