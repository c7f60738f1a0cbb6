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
 * The default is a no-op, so content that reads this outside a drawer can call it without effect.
 * NativeDrawerPanel provides the real onClose.
 */
private val LocalNativeDrawerClose: ProvidableCompositionLocal<() -> Unit> = staticCompositionLocalOf { {} }

/**
 * This inset is reserved inside the panel's clipped bounds so the shadow drawn around the panel is
 * not cut off by clipToBounds.
 */
private val NativeDrawerPopupShadowInset: Dp = 0.25.dp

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
    val density = LocalDensity.current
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
        val maskBlockClose = showMask == NativeDrawerMask.None
        val fullHeight = maxHeight

        Box(modifier = Modifier.fillMaxSize()) {
            // Mask layer
            if (showMask != NativeDrawerMask.None) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .then(
                            if (NativeDrawerMask.Blur == showMask) {
                                Modifier.blur(tokens.maskBlurRadius, BlurredEdgeTreatment.Shapeless)
                            } else {
                                Modifier
                            },
                        )
                        .background(tokens.maskColor.copy(alpha = maskAlpha))
                        .nativeDrawerMaskClickable(!maskBlockClose, onMaskClick),
                )
            }

            // Panel layer
            Box(
                modifier = Modifier.align(placement.alignment)
                    .offset(
                        x = if (placement == NativeDrawerPlacement.End) {
                            // The slide offset scales with the remaining progress. For example,
                            // width 300dp at progress 0.5 shifts 150dp. At 0 the panel is a full
                            // width off its edge, and at 1 it sits in place. The Start side uses a
                            // negative offset.
                            width * (1 - panelProgress)
                        } else {
                            -width * (1 - panelProgress)
                        },
                    )
                    .fillMaxHeight().run {
                        // The requested height is capped at the available height, so a 800dp
                        // drawer in a 600dp window renders at 600dp.
                        if (placement.isVertical) {
                            val maxHeightPx = maxHeight
                            val heightPx = with(density) {
                                height.toPx().coerceAtMost(maxHeightPx.toPx())
                            }
                            val heightDp = with(density) { heightPx.toDp() }
                            this.height(heightDp)
                                .widthIn(max = fullHeight)
                        } else {
                            // The width is clamped the same way, so the panel never exceeds the
                            // window width.
                            val maxWidthPx = maxWidth
                            val widthPx = with(density) {
                                width.toPx().coerceAtMost(maxWidthPx.toPx())
                            }
                            val widthDp = with(density) { widthPx.toDp() }
                            this.width(widthDp).widthIn(max = maxWidth)
                        }
                    }
                    .clipToBounds(),
            ) {
                // The panel is padded by the inset only on one side, chosen by placement, and sits
                // at TopStart inside the clipped box.
                NativeDrawerPanel(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .fillMaxHeight()
                        .padding(
                            top = 0.dp,
                            bottom = if (placement == NativeDrawerPlacement.Bottom) {
                                NativeDrawerPopupShadowInset
                            } else {
                                0.dp
                            },
                            start = if (placement == NativeDrawerPlacement.End) {
                                NativeDrawerPopupShadowInset
                            } else {
                                0.dp
                            },
                            end = if (placement == NativeDrawerPlacement.Start) {
                                NativeDrawerPopupShadowInset
                            } else {
                                0.dp
                            },
                        ),
                    placement = placement,
                    panelWidth = width,
                    resizable = resizable,
                    panelHeight = height,
                    onClose = onClose,
                    onUpdateWidth = onUpdateWidth,
                    onUpdateHeight = onUpdateHeight,
                    nativeScrollbar = nativeScrollbar,
                    content = content,
                )
            }
        }
    }
}

@Suppress("LongParameterList")
@Composable
internal fun NativeDrawerPanel(
    modifier: Modifier,
    placement: NativeDrawerPlacement,
    panelWidth: Dp,
    panelHeight: Dp,
    resizable: Boolean,
    nativeScrollbar: Boolean,
    onClose: () -> Unit,
    onUpdateWidth: (Dp) -> Dp,
    onUpdateHeight: (Dp) -> Dp,
    content: @Composable BoxScope.() -> Unit,
) {
    val tokens = NativeThemeDefaults.semantic.drawer
    val shape: Shape = nativeDrawerShape(placement, tokens.borderRadius)
    val shadowInset = NativeDrawerPopupShadowInset
    // This exposes onClose to the drawer content through LocalNativeDrawerClose.
    CompositionLocalProvider(LocalNativeDrawerClose provides onClose) {
        Box(
            modifier = modifier
                .then(
                    if (placement.isVertical) {
                        Modifier.fillMaxWidth().height(panelHeight)
                    } else {
                        Modifier.width(panelWidth).fillMaxHeight()
                    },
                )
                .padding(shadowInset)
                .shadow(tokens.shadowElevation, shape)
                .background(tokens.backgroundColor, shape)
                .clip(shape),
        ) {
            // Vertical scrolling is added only when nativeScrollbar is set. Otherwise content is
            // laid out at the panel's fixed size.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .then(if (nativeScrollbar) Modifier.verticalScroll(rememberScrollState()) else Modifier),
            ) {
                content()
            }
            // The resize handle is declared after the content, so it is drawn above it and
            // receives drags on that strip first.
            if (resizable) {
                val density = LocalDensity.current
                // Dragging the inner edge grows or shrinks the panel towards the screen center.
                val dragState = rememberDraggableState { delta ->
                    val deltaDp = with(density) { delta.toDp() }
                    // rememberDraggableState keeps the latest lambda, so the current panelWidth
                    // and panelHeight are read on each delta. The returned Dp is ignored.
                    if (placement.isVertical) {
                        // Bottom subtracts the delta because dragging up is negative and should
                        // make the panel taller.
                        onUpdateHeight(
                            if (placement == NativeDrawerPlacement.Bottom) panelHeight - deltaDp else panelHeight + deltaDp,
                        )
                    } else {
                        // For End, dragging left gives a negative delta, which enlarges the panel.
                        // For example, 300dp with a -20px drag at density 1 becomes 320dp. Start
                        // adds the delta instead.
                        onUpdateWidth(
                            if (placement == NativeDrawerPlacement.End) panelWidth - deltaDp else panelWidth + deltaDp,
                        )
                    }
                }
                Box(
                    modifier = Modifier
                        .align(
                            when (placement) {
                                // The handle sits on the edge facing the screen center, opposite
                                // the edge the panel is attached to.
                                NativeDrawerPlacement.Start -> Alignment.CenterEnd
                                NativeDrawerPlacement.End -> Alignment.CenterStart
                                NativeDrawerPlacement.Bottom -> Alignment.TopCenter
                                else -> Alignment.BottomCenter
                            },
                        )
                        .then(
                            if (placement.isVertical) {
                                // The grab area is a 6dp strip spanning the full edge.
                                Modifier.fillMaxWidth().height(6.dp)
                            } else {
                                Modifier.fillMaxHeight().width(6.dp)
                            },
                        )
                        .draggable(
                            dragState,
                            if (placement.isVertical) Orientation.Vertical else Orientation.Horizontal,
                        ),
                )
            }
        }
    }
}
