/*
 * Renders a 32 dp fast-jump pagination trigger that opens a popup of page options when hovered or
 * clicked. Pointer Enter and Exit events on the trigger and on the popup set two hover flags. A
 * keyed effect turns those flags into an immediate show or a delayed hide, and the single stored
 * job means at most one hide is ever pending. Animated opacity and scale values drive the popup's
 * overlay layer, and picking a page reports it through onPage and closes the menu.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.core.NativeSize

@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativePaginationQuickJumpMenuItem(item: NativePaginationPageItem, size: NativeSize, onPage: (Int) -> Unit) {
    val scope = rememberCoroutineScope()
    var triggerHovered by remember { mutableStateOf(false) }
    var menuHovered by remember { mutableStateOf(false) }
    var menuVisible by remember { mutableStateOf(false) }
    // Handle of the pending delayed hide; cancelHide clears it so showMenu or a newer scheduleHide
    // always supersedes an older hide.
    var hideJob: Job? by remember { mutableStateOf<Job?>(null) }
    val opacity by animateFloatAsState(targetValue = if (triggerHovered || menuVisible) 1f else 0f)
    val scaleX by animateFloatAsState(targetValue = if (triggerHovered || menuVisible) 1f else 0.72f)
    val scaleY by animateFloatAsState(targetValue = if (triggerHovered || menuVisible) 1f else 0.56f)
    // Scale takes the smaller of the two animated axes, so the popup shrinks uniformly: with both
    // targets at rest (0.72 and 0.56) it uses 0.56.
    val motion = remember(opacity, scaleX, scaleY) { NativeOverlayScaleMotion(progress = opacity, alpha = opacity, scale = minOf(scaleX, scaleY)) }
    fun cancelHide() {
        hideJob?.cancel()
        hideJob = null
    }
    fun showMenu() {
        cancelHide()
        menuVisible = true
    }
    fun scheduleHide() {
        cancelHide()
        // After 100 ms the hover flags are read again, so moving from the trigger into the popup
        // within that window keeps the menu open.
        hideJob = scope.launch {
            delay(100)
            if (!triggerHovered && !menuHovered) {
                menuVisible = false
            }
        }
    }
    // Cancels a pending hide when this item leaves composition.
    DisposableEffect(Unit) { onDispose { cancelHide() } }
    // Keep the menu open while the trigger or the menu is hovered; hide it shortly after both are left.
    LaunchedEffect(triggerHovered, menuHovered) {
        if (triggerHovered || menuHovered) {
            showMenu()
        } else {
            scheduleHide()
        }
    }
    Box(
        modifier = Modifier
            .size(32.dp)
            .onPointerEvent(PointerEventType.Enter) { triggerHovered = true }
            .onPointerEvent(PointerEventType.Exit) { triggerHovered = false },
        contentAlignment = Alignment.Center
    ) {
        // A click opens the menu at once, so it does not depend on hover alone; the fast icon
        // shows as active while hovered or while the menu is open.
        NativePaginationItem(
            type = item.type,
            page = null,
            size = size,
            disabled = false,
            button = false,
            active = false,
            onClick = { showMenu() },
            labelContent = null
        ) { hovered ->
            NativePaginationFastIcon(
                backward = item.type == NativePaginationItemType.FastBackward,
                size = size,
                active = hovered || menuVisible
            )
        }
        if (menuVisible) {
            // Anchored under the trigger's top centre with a 6 px vertical offset.
            Popup(Alignment.TopCenter, offset = IntOffset(0, 6)) {
                // Null options give an empty menu rather than no popup.
                val options = item.options.orEmpty()
                NativePaginationQuickJumpMenu(
                    options,
                    size,
                    Modifier
                        .onPointerEvent(PointerEventType.Enter) { menuHovered = true }
                        .onPointerEvent(PointerEventType.Exit) { menuHovered = false }
                        .nativeOverlayScaleLayer(motion, TransformOrigin(0.5f, 0f), 6.dp, RoundedCornerShape(3.dp), true, true)
                ) { page ->
                    onPage(page)
                    // Both hover flags are cleared as well, since a trigger flag left true would
                    // make the next Enter set no new value and the effect would not rerun to
                    // reopen the menu.
                    menuVisible = false
                    triggerHovered = false
                    menuHovered = false
                }
            }
        }
    }
}
