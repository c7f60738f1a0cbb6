/*
 * Registers its content as a scroll target with each native anchor container supplied through a
 * composition local. The wrapping Box stores its coordinates on every global positioning, which
 * restarts an effect that measures the target's top within each container's content and stores the
 * result under the normalized href in that container's target map. Disposal removes those entries
 * again.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned

/**
 * The empty default means a target outside any container registers nowhere and its effects do
 * nothing.
 */
private val LocalNativeAnchorStates = staticCompositionLocalOf<List<NativeAnchorState>> { emptyList() }

/**
 * 配置可被原生锚点滚动定位的目标位置。
 *
 * @param id 目标 ID，对应锚点 href，按规范化后的 ID 匹配。
 * @param modifier 目标 Box 的 Modifier。
 * @param content 目标内容 Composable。
 */
@Composable
fun NativeAnchorTarget(
    id: String,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    val containerState = LocalNativeAnchorStates.current
    // Keyed on id, so a new id clears the stored coordinates until the next positioning pass.
    val coordinatesHolder = remember(id) { mutableStateOf<LayoutCoordinates?>(null) }
    val normalizedHref = remember(id) { nativeAnchorNormalizeHref(id) }
    val contentCoordinates = containerState.map { it.contentCoordinates }
    val scrollSignals = containerState.map { it.scrollSignal }

    DisposableEffect(containerState, normalizedHref) {
        // Drop this target from every container once it leaves the composition.
        onDispose {
            containerState.forEach { it.targetMap.remove(normalizedHref) }
        }
    }

    // Keying on every container's content coordinates and scrollSignal reruns the measurement when
    // either changes.
    LaunchedEffect(
        containerState,
        normalizedHref,
        coordinatesHolder.value,
        contentCoordinates,
        scrollSignals
    ) {
        val coordinates = coordinatesHolder.value ?: return@LaunchedEffect
        if (!coordinates.isAttached) return@LaunchedEffect
        for (state in containerState) {
            val contentCoordinates = state.contentCoordinates ?: continue
            if (!contentCoordinates.isAttached) continue

            // Offset.Zero maps the target's top-left corner into content space; only y is kept.
            val targetTopInContent = contentCoordinates.localPositionOf(coordinates, Offset.Zero).y
            state.targetMap[normalizedHref] = nativeAnchorTargetInfoFromContentPosition(
                normalizedHref,
                targetTopInContent,
                coordinates.size.height.toFloat(),
                state.scrollState.value
            )
        }
    }

    Box(
        modifier = modifier.onGloballyPositioned { coordinates ->
            coordinatesHolder.value = coordinates
        }
    ) {
        content()
    }
}
