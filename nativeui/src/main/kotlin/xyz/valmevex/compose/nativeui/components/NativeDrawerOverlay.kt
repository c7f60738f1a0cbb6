/*
 * Wraps the drawer overlay in a box that knows its constraints, can raise its z-order and catches
 * Escape, then hands the mask and sliding panel to the BoxWithConstraintsScope overload of
 * NativeDrawerOverlay. NativeDrawerPanel picks the panel shape from the placement, gives the
 * content access to onClose through LocalNativeDrawerClose, and delegates to the overload that
 * takes tokens, shape and shadow inset. Both entry points read the drawer tokens from
 * NativeThemeDefaults and only pass values on. Sizing, slide offset and resizing are worked out in
 * the functions they call.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Escape reaches onEsc only when closeOnEsc is true. onClose is not called here but is passed down
 * to the panel, where the content can reach it. A null zIndex adds no modifier, so the overlay
 * keeps its default stacking.
 */
@Suppress("LongParameterList")
@Composable
internal fun NativeDrawerOverlay(
    modifier: Modifier,
    placement: NativeDrawerPlacement,
    width: Dp,
    height: Dp,
    resizable: Boolean,
    showMask: NativeDrawerMask,
    nativeScrollbar: Boolean,
    panelProgress: Float,
    maskAlpha: Float,
    closeOnEsc: Boolean,
    zIndex: Float?,
    onClose: () -> Unit,
    onMaskClick: () -> Unit,
    onEsc: () -> Unit,
    onUpdateWidth: (Dp) -> Dp,
    onUpdateHeight: (Dp) -> Dp,
    content: @Composable BoxScope.() -> Unit,
) {
    val tokens = NativeThemeDefaults.semantic.drawer
    // Density is read once here and handed down, so the inner overlay can round the viewport and
    // panel sizes to pixels before it works out the slide offset.
    val density = LocalDensity.current
    // onPreviewKeyEvent runs on the way down from parent to child, so Escape is seen here before
    // any focused content inside the drawer can handle it. BoxWithConstraints supplies the
    // maxWidth and maxHeight that the inner overlay uses as the viewport size.
    BoxWithConstraints(
        modifier = modifier.then(if (zIndex != null) Modifier.zIndex(zIndex) else Modifier)
            .onPreviewKeyEvent { event ->
                if (closeOnEsc && event.type == KeyEventType.KeyDown && event.key == Key.Escape) {
                    // Returning true consumes Escape so it does not reach other handlers. Other
                    // keys and key-up events return false and pass through.
                    onEsc()
                    true
                } else {
                    false
                }
            },
    ) {
        // The mask and the sliding panel are laid out against this box's constraints.
        NativeDrawerOverlay(
            showMask = showMask,
            tokens = tokens,
            maskAlpha = maskAlpha,
            onMaskClick = onMaskClick,
            placement = placement,
            width = width,
            height = height,
            density = density,
            resizable = resizable,
            nativeScrollbar = nativeScrollbar,
            onClose = onClose,
            onUpdateWidth = onUpdateWidth,
            onUpdateHeight = onUpdateHeight,
            content = content,
            panelProgress = panelProgress,
        )
    }
}

@Suppress("LongParameterList")
@Composable
internal fun NativeDrawerPanel(
    modifier: Modifier,
    placement: NativeDrawerPlacement,
    width: Dp,
    height: Dp,
    resizable: Boolean,
    nativeScrollbar: Boolean,
    onClose: () -> Unit,
    onUpdateWidth: (Dp) -> Dp,
    onUpdateHeight: (Dp) -> Dp,
    content: @Composable BoxScope.() -> Unit,
) {
    val tokens = NativeThemeDefaults.semantic.drawer
    // For a Right drawer only topStart and bottomStart are rounded, which are the corners facing
    // the content.
    val shape: Shape = nativeDrawerShape(placement, tokens.borderRadius)
    // This exposes onClose to the drawer content through LocalNativeDrawerClose.
    CompositionLocalProvider(LocalNativeDrawerClose provides onClose) {
        // The same inset is subtracted from the overlay's offset, and the inner panel box is
        // shifted back by it, so the panel lands where the offset was computed. For example, a
        // Right drawer at x = 850 px with an inset of 16 px places this outer box at 834 and the
        // panel at 850.
        NativeDrawerPanel(
            modifier = modifier,
            width = width,
            shadowInset = NativeDrawerPopupShadowInset,
            height = height,
            tokens = tokens,
            shape = shape,
            resizable = resizable,
            placement = placement,
            onUpdateWidth = onUpdateWidth,
            onUpdateHeight = onUpdateHeight,
            nativeScrollbar = nativeScrollbar,
            content = content,
        )
    }
}
