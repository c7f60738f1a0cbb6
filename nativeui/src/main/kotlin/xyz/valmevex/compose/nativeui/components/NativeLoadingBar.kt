/*
 * Draws a top-aligned progress bar over a Box. The bar's fill width follows an Animatable that is
 * driven by commands held in NativeLoadingBarState. The host relaunches a single effect whenever
 * the state's commandVersion changes. That effect reads the current action, animates toward the
 * state's target and copies each animation frame back into the state through setProgress. Finish
 * and Error run the bar to full, hide it, wait out the fade and then hand off to resetIfCurrent,
 * unless a newer command arrived in the meantime. The provider shares one state through a
 * composition local, so descendants can reach it with useNativeLoadingBar.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.isSpecified
import kotlinx.coroutines.delay
import xyz.valmevex.compose.nativeui.theme.NativeLoadingBarTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/** 提供创建NativeLoadingBarState的工具函数。 */
@Suppress("unused")
object NativeLoadingBarStates {
    /**
     * 创建一个自定义进度的局部状态。
     *
     * @param initialVisible 初始是否可见，默认为false。
     * @param initialProgress 初始进度，范围0.0到1.0，默认为0f。
     * @return 新的NativeLoadingBarState实例。
     */
    fun custom(
        initialVisible: Boolean = false,
        initialProgress: Float = 0f,
    ): NativeLoadingBarState = NativeLoadingBarState(initialVisible, initialProgress)
}

/**
 * 导航加载条的host组件。
 *
 * @param state 用于控制NativeLoadingBar的状态对象。
 * @param modifier 应用于NativeLoadingBar容器的修饰符，默认为Modifier。
 * @param style 用于自定义NativeLoadingBar颜色和高度的可选样式配置。
 */
@Composable
fun BoxScope.NativeLoadingBarHost(
    state: NativeLoadingBarState,
    modifier: Modifier = Modifier,
    loadingBarModifier: Modifier = Modifier,
    style: NativeLoadingBarStyle = NativeLoadingBarStyle(),
) {
    // Theme tokens supply the height and colors whenever the style leaves them unset.
    val tokens = NativeThemeDefaults.semantic.loadingBar
    // The Animatable is seeded once from the clamped progress. Later changes to state.progress do
    // not re-seed it; only the effect below moves it.
    val animatedProgress = remember { Animatable(state.progress.coerceIn(0f, 1f)) }

    // Keyed on commandVersion, so each new command cancels any suspended animateTo or delay here
    // and starts over, even if the action itself is unchanged.
    LaunchedEffect(state.commandVersion) {
        // The version is captured before any suspension so that it can be compared with the live
        // value once the animations finish.
        val commandVersion = state.commandVersion
        when (state.action) {
            NativeLoadingBarAction.Idle -> Unit

            // Start resets both the Animatable and the state to 0 and then creeps linearly toward
            // targetProgress over 4000 ms. For example, with a target of 0.8 the bar reaches about
            // 0.4 after 2000 ms.
            NativeLoadingBarAction.Start -> {
                animatedProgress.snapTo(0f)
                state.setProgress(0f)
                animatedProgress.animateTo(
                    targetValue = state.targetProgress,
                    animationSpec = tween(
                        durationMillis = NativeLoadingBarStartMillis,
                        easing = LinearEasing
                    )
                ) {
                    // Each frame's value is written back, so state.progress follows the drawn bar
                    // rather than the target.
                    state.setProgress(value)
                }
            }

            // Update does not reset to 0. It moves from the current value to the new target in 200
            // ms.
            NativeLoadingBarAction.Update -> {
                animatedProgress.animateTo(
                    targetValue = state.targetProgress,
                    animationSpec = tween(
                        durationMillis = NativeLoadingBarCompleteMillis,
                        easing = LinearEasing
                    )
                ) {
                    state.setProgress(value)
                }
            }

            NativeLoadingBarAction.Finish, NativeLoadingBarAction.Error -> {
                // An Error that arrives while the bar is still at 0 snaps straight to full.
                // Otherwise Finish and Error both animate to 1 over 200 ms.
                if (state.action == NativeLoadingBarAction.Error && animatedProgress.value == 0f) {
                    animatedProgress.snapTo(1f)
                    state.setProgress(1f)
                } else {
                    animatedProgress.animateTo(
                        targetValue = 1f,
                        animationSpec = tween(
                            durationMillis = NativeLoadingBarCompleteMillis,
                            easing = LinearEasing
                        )
                    ) {
                        state.setProgress(value)
                    }
                }
                // A newer command took over; leave the state to it.
                if (commandVersion != state.commandVersion) {
                    return@LaunchedEffect
                }
                // The delay matches the 800 ms fadeOut spec, so the bar stays at full width while
                // it fades out before resetIfCurrent receives the captured version.
                state.hide()
                delay(NativeLoadingBarFadeOutMillis.toLong())
                state.resetIfCurrent(commandVersion)
                // Re-syncs the Animatable with whatever progress the state holds after the reset,
                // so the next command starts from that value.
                animatedProgress.snapTo(state.progress)
            }
        }
    }

    // The caller's modifier is applied after the top alignment and full width, so it adds to them
    // rather than replacing them.
    Box(
        modifier = Modifier
            .align(Alignment.TopStart)
            .fillMaxWidth()
            .then(modifier)
    ) {
        // Visibility follows state.visible. The bar fades in over 300 ms and fades out over 800
        // ms.
        AnimatedVisibility(
            modifier = Modifier.align(Alignment.TopStart),
            visible = state.visible,
            enter = fadeIn(tween(NativeLoadingBarFadeInMillis)),
            exit = fadeOut(tween(NativeLoadingBarFadeOutMillis)),
        ) {
            NativeLoadingBarTrack(
                tokens = tokens,
                state = state,
                progress = animatedProgress.value,
                style = style,
                modifier = loadingBarModifier,
            )
        }
    }
}

/** 实际绘制加载条轨道的私有组件。 */
@Composable
private fun NativeLoadingBarTrack(
    tokens: NativeLoadingBarTokens,
    state: NativeLoadingBarState,
    progress: Float,
    style: NativeLoadingBarStyle,
    modifier: Modifier,
) {
    // The value is clamped because it becomes a width fraction. For example, 1.2 draws full width
    // and -0.1 draws nothing.
    val clampedProgress = progress.coerceIn(0f, 1f)
    val baseModifier = modifier.fillMaxWidth(clampedProgress)
    // A specified style height wins; an unspecified one falls back to the token height.
    val sizedModifier = baseModifier
        .height(if (style.height.isSpecified) style.height else tokens.height)

    // The erroring flag picks the error or loading color, and a non-null style color overrides the
    // matching token.
    Box(
        modifier = sizedModifier
            .background(if (state.erroring) style.errorColor ?: tokens.errorColor else style.loadingColor ?: tokens.loadingColor)
    )
}

/** 记住一个NativeLoadingBarState实例。 */
@Composable
fun rememberNativeLoadingBarState(): NativeLoadingBarState =
    remember { NativeLoadingBarState() }

/** 全局的NativeLoadingBar状态实例，需要在NativeLoadingBarProvider内部使用。 */
private val LocalNativeLoadingBarState: ProvidableCompositionLocal<NativeLoadingBarState?> =
    staticCompositionLocalOf { null }

/** 提供给使用者一个全局控制的NativeLoadingBarState实例，确保在provider作用域内使用。 */
@Composable
fun useNativeLoadingBar(): NativeLoadingBarState =
    LocalNativeLoadingBarState.current ?: error(
        "NativeLoadingBarProvider is required before useNativeLoadingBar()."
    )

/**
 * 提供全局人为控制的NativeLoadingBar provider组件。
 * 该组件包装内容并在其顶部显示加载条，并提供一个全局的NativeLoadingBarState实例以供控制。
 *
 * @param modifier 应用于包裹NativeLoadingBarHost容器的修饰符，默认为Modifier。
 * @param state 全局的NativeLoadingBarState实例，确保所有子组件使用同一个状态。默认使用rememberNativeLoadingBarState()。
 * @param containerModifier 应用于NativeLoadingBarHost的修饰符，默认为Modifier。
 * @param loadingBarModifier 应用于NativeLoadingBar项的修饰符，默认为Modifier。
 * @param loadingBarStyle 用于自定义NativeLoadingBar颜色和高度的可选样式配置。
 * @param content 需要被Provider包裹的内容。
 */
@Composable
fun NativeLoadingBarProvider(
    modifier: Modifier = Modifier,
    state: NativeLoadingBarState = rememberNativeLoadingBarState(),
    containerModifier: Modifier = Modifier,
    loadingBarModifier: Modifier = Modifier,
    loadingBarStyle: NativeLoadingBarStyle = NativeLoadingBarStyle(),
    content: @Composable BoxScope.() -> Unit
) {
    // Content is placed first and the host second in the same Box, so the bar is drawn on top of
    // the content.
    CompositionLocalProvider(LocalNativeLoadingBarState provides state) {
        Box(modifier = modifier) {
            content()
            NativeLoadingBarHost(
                state = state,
                modifier = containerModifier,
                loadingBarModifier = loadingBarModifier,
                style = loadingBarStyle
            )
        }
    }
}

internal const val NativeLoadingBarStartProgress = 0.8f
internal const val NativeLoadingBarMaxManualProgress = 0.95f
/**
 * Durations in milliseconds for the start creep, the update and finish runs, the fade-in and the
 * fade-out. The fade-out value also sets the delay before the reset, so the two stay equal.
 */
private const val NativeLoadingBarStartMillis = 4000
private const val NativeLoadingBarCompleteMillis = 200
private const val NativeLoadingBarFadeInMillis = 300
private const val NativeLoadingBarFadeOutMillis = 800
