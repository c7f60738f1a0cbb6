/*
 * Shared constants for the drawer: easing curves, enter, leave and mask durations, a default size,
 * resize-trigger geometry, shadow layers, and a composition local through which content can reach
 * a close action.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.dp

private val NativeDrawerEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

private val NativeDrawerEaseIn = CubicBezierEasing(0.4f, 0f, 1f, 1f)

private val NativeDrawerEaseOut = CubicBezierEasing(0f, 0f, 0.2f, 1f)

private const val NativeDrawerEnterDurationMillis = 300

private const val NativeDrawerLeaveDurationMillis = 200

private const val NativeDrawerMaskDurationMillis = 200

internal val NativeDrawerDefaultSize = 251.dp

internal val NativeDrawerResizeTriggerSize = 3.dp

/**
 * Half the trigger size, so 3 dp gives 1.5 dp.
 */
internal val NativeDrawerResizeTriggerOffset = (NativeDrawerResizeTriggerSize.value / 2f).dp

internal val NativeDrawerPopupShadowInset = 0.dp

private val NativeDrawerShadowLayers: List<NativeDrawerShadowLayer> = listOf(
    NativeDrawerShadowLayer(6.dp, 16.dp, (-9).dp, 0.78f),
    NativeDrawerShadowLayer(9.dp, 28.dp, 0.dp, 0.49f),
    NativeDrawerShadowLayer(12.dp, 30.dp, 10.dp, 0.29f),
)

/**
 * Defaults to null, so a reader with no provider above it gets no close action and must handle
 * null. Because the local is static, changing its value recomposes the whole provided subtree, not
 * only the readers.
 */
val LocalNativeDrawerClose: ProvidableCompositionLocal<(() -> Unit)?> =
    staticCompositionLocalOf { null }
