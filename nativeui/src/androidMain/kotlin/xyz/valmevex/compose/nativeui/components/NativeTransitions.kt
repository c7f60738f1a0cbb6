/*
 * Swaps content whenever targetState changes, fading and scaling the new content in while the old
 * fades and scales out at the same time. All four animations share one tween, and the transition
 * lambda is remembered against the spec and both scales.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * 原生图标切换过渡。
 */
@Composable
fun <T> NativeIconSwitchTransition(
  targetState: T,
  modifier: Modifier = Modifier,
  durationMillis: Int = NativeThemeDefaults.motion.durationFast,
  initialScale: Float = 0.75f,
  targetScale: Float = initialScale,
  contentAlignment: Alignment = Alignment.Center,
  label: String? = "nativeIconSwitchTransition",
  content: @Composable (T) -> Unit,
) {
  // A single tween drives fades and scales alike, so enter and exit finish together after
  // durationMillis.
  val animationSpec = tween<Float>(
    durationMillis = durationMillis,
    easing = nativeOverlayEaseInOut,
  )
  // Kept across recompositions and rebuilt only when the spec or either scale changes.
  val transitionSpec: AnimatedContentTransitionScope<T>.() -> ContentTransform = remember(
    animationSpec,
    initialScale,
    targetScale,
  ) {
    {
      // With the default 0.75, new content grows from 75% to full size while fading in.
      val enter = fadeIn(animationSpec = animationSpec) +
        scaleIn(animationSpec = animationSpec, initialScale = initialScale)
      // targetScale defaults to initialScale, so outgoing content shrinks from full size to the
      // same 75%.
      val exit = fadeOut(animationSpec = animationSpec) +
        scaleOut(animationSpec = animationSpec, targetScale = targetScale)
      // Both run at once, so old and new content overlap, aligned by contentAlignment.
      enter togetherWith exit
    }
  }

  // Each copy receives its own state, so the exiting content keeps rendering the previous value.
  AnimatedContent(
    targetState = targetState,
    modifier = modifier,
    transitionSpec = transitionSpec,
    contentAlignment = contentAlignment,
    label = label,
  ) { state -> content(state) }
}
