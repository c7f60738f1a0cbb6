/*
 * Wraps content in a Box whose vertical position is registered, under a normalized href, in each
 * anchor state from LocalNativeAnchorStates. onGloballyPositioned stores the box's coordinates in
 * state, which relaunches the effect that converts them into content-relative position info. The
 * disposable effect removes the href from every targetMap when the id or state list changes or the
 * composable leaves.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned

@Composable
fun NativeAnchorTarget(
    id: String,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    val states = LocalNativeAnchorStates.current
    var targetCoordinates by remember(id) { mutableStateOf<LayoutCoordinates?>(null) }
    // A null result means this target never registers or unregisters anything.
    val normalizedHref = remember(id) { nativeAnchorNormalizeHref(id) }
    // Used as an effect key so the positions are recomputed when any container's coordinates
    // change.
    val contentCoordinates = states.map { it.contentCoordinates }

    DisposableEffect(states, normalizedHref) {
        onDispose {
            normalizedHref?.let { href -> states.forEach { it.targetMap.remove(href) } }
        }
    }

    // Records the target's vertical position inside every attached anchor container.
    LaunchedEffect(states, normalizedHref, targetCoordinates, contentCoordinates) {
        val href = normalizedHref ?: return@LaunchedEffect
        // localPositionOf needs attached coordinates, so unplaced or detached targets are skipped.
        val target = targetCoordinates?.takeIf { it.isAttached } ?: return@LaunchedEffect
        states.forEach { state ->
            val content = state.contentCoordinates?.takeIf { it.isAttached } ?: return@forEach
            // A failed conversion skips only this container.
            val targetTopInContent = runCatching {
                content.localPositionOf(target, Offset.Zero).y
            }.getOrNull() ?: return@forEach
            state.targetMap[href] = nativeAnchorTargetInfoFromContentPosition(
                href = href,
                targetTopInContent = targetTopInContent,
                targetHeight = target.size.height.toFloat(),
            )
        }
    }

    Box(modifier = modifier.onGloballyPositioned { targetCoordinates = it }, content = content)
}
