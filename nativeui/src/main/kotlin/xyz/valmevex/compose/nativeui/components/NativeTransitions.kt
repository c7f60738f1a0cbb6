/*
 * Builds a fade-and-scale switch for discrete content such as icons. The composable turns the
 * duration into one tween spec with NativeOverlayEaseInOut easing and wraps the private transform
 * builder in a remembered lambda. It passes that lambda to AnimatedContent. On each targetState
 * change, AnimatedContent calls the lambda, which pairs a fade-in and scale-in for the new content
 * with a fade-out and scale-out for the old. All four animations share the same spec, so they
 * start and end together.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.FiniteAnimationSpec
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
 * 原生风格的图标/离散对象切换动画：淡入淡出 + 缩放，承接旧状态与新状态。
 *
 * targetState 发生变化时，旧内容淡出并缩放到 [targetScale] 退场，
 * 新内容从 [initialScale] 淡入并放大到原尺寸显示。
 *
 * @param targetState 决定当前选择哪个内容分支的状态。
 * @param modifier 应用到切换容器的 modifier。
 * @param durationMillis 动效时长。默认使用 `NativeThemeDefaults.motion.durationFast`。
 * @param initialScale 进入内容的起始缩放。0.75 表示从四分之三尺寸开始。
 * @param targetScale 退出内容的终止缩放。默认与 [initialScale] 相同。
 * @param contentAlignment 在容器中放置进入/退出内容的对齐方式。
 * @param label 在工具与检查器中可见的诊断标签。
 * @param content 渲染给定 [targetState] 对应布局的可组合槽位。
 */
@Composable
fun <T> NativeIconSwitchTransition(
    targetState: T,
    modifier: Modifier = Modifier,
    durationMillis: Int = NativeThemeDefaults.motion.durationFast,
    initialScale: Float = 0.75f,
    targetScale: Float = initialScale,
    contentAlignment: Alignment = Alignment.Center,
    label: String = "nativeIconSwitchTransition",
    content: @Composable (T) -> Unit,
) {
    // 把 transition 闭包缓存住，让 AnimatedContent 在多次重组间保持稳定的
    // lambda 身份。
    val spec: FiniteAnimationSpec<Float> =
        tween(durationMillis = durationMillis, easing = NativeOverlayEaseInOut)
    // Both scales are part of the remember key, so changing either one rebuilds the lambda. With
    // the defaults, where both are 0.75, new content grows from 75% size and old content shrinks
    // to 75%.
    val contentTransform: AnimatedContentTransitionScope<T>.() -> ContentTransform =
        remember(spec, initialScale, targetScale) {
            {
                // This runs inside AnimatedContentTransitionScope but uses none of its members.
                // Every state change, in either direction, therefore gets the same transform.
                nativeIconSwitchContentTransform(spec, initialScale, targetScale)
            }
        }
    AnimatedContent(
        targetState = targetState,
        modifier = modifier,
        transitionSpec = contentTransform,
        contentAlignment = contentAlignment,
        label = label,
        content = { state -> content(state) },
    )
}

/**
 * A single Float spec drives alpha and scale on both sides, so fade and scale stay in step.
 */
private fun nativeIconSwitchContentTransform(
    animationSpec: FiniteAnimationSpec<Float>,
    initialScale: Float,
    targetScale: Float,
): ContentTransform {
    // The + operator merges the fade and the scale into one EnterTransition that runs both at
    // once.
    val enter: EnterTransition = fadeIn(
        animationSpec = animationSpec,
        initialAlpha = 0f,
    ) + scaleIn(
        animationSpec = animationSpec,
        initialScale = initialScale,
    )
    // The alpha target is 0, so the outgoing content is fully invisible by the end.
    val exit: ExitTransition = fadeOut(
        animationSpec = animationSpec,
        targetAlpha = 0f,
    ) + scaleOut(
        animationSpec = animationSpec,
        targetScale = targetScale,
    )
    // togetherWith plays enter and exit at the same time, so the old and new content overlap
    // instead of taking turns.
    return enter togetherWith exit
}
