/*
 * Feeds the modal's animated state and window geometry into the overlay and panel composables.
 * NativeModalContent sizes an overlay to cover the whole window and passes the mask click, Esc
 * handler and animation values through to it. The two panel variants place the panel at a base
 * position plus the rounded drag offset. They also cap the panel at the window size minus a
 * viewport inset on each side. The small read helpers unwrap State holders, so the state reads
 * count against whichever composable calls them.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeCardSize

/**
 * Reads the mask alpha, panel alpha, scale and mouse origin states in this function's own scope,
 * so this scope recomposes as they animate and NativeModalOverlay receives plain values. The click
 * it receives as onClick is forwarded as onMaskClick.
 */
@Composable
private fun NativeModalContent(
    density: Density,
    preset: NativeModalPreset,
    transformOrigin: NativeModalTransformOrigin,
    width: Dp,
    position: NativeModalPosition,
    closable: Boolean,
    draggable: Boolean,
    dragBounds: NativeModalDragBounds,
    dragState: NativeModalDragState,
    title: String?,
    text: String?,
    positiveText: String?,
    negativeText: String?,
    dialogType: NativeDialogType,
    showIcon: Boolean,
    cardSize: NativeCardSize,
    bordered: Boolean,
    segmented: NativeCardSegmented,
    contentScrollable: Boolean,
    contentHeight: Dp?,
    onClick: () -> Unit,
    onClose: () -> Unit,
    onPositiveClick: () -> Unit,
    onNegativeClick: () -> Unit,
    onEsc: () -> Unit,
    header: (@Composable RowScope.() -> Unit)?,
    headerExtra: (@Composable RowScope.() -> Unit)?,
    footer: (@Composable BoxScope.() -> Unit)?,
    action: (@Composable RowScope.() -> Unit)?,
    body: (@Composable NativeModalScope.() -> Unit)?,
    modifier: Modifier,
    windowSize: IntSize,
    maskAlpha: State<Float>,
    alpha: State<Float>,
    scale: State<Float>,
    mouseOriginInWindow: MutableState<Offset?>,
) {
    // The window size arrives in pixels and is converted to Dp with the given density, so
    // requiredSize can pin the overlay to exactly the window, overriding any smaller incoming
    // constraints.
    val windowWidth = with(density) { windowSize.width.toDp() }
    val height = with(density) { windowSize.height.toDp() }
    NativeModalOverlay(
        modifier = Modifier.requiredSize(
            width = windowWidth,
            height = height,
        ),
        panelModifier = modifier,
        preset = preset,
        maskAlpha = readMaskAlpha(maskAlpha),
        panelAlpha = readAlpha(alpha),
        panelScale = readScale(scale),
        transformOrigin = transformOrigin,
        mouseOriginInWindow = readMouseOrigin(mouseOriginInWindow),
        width = width,
        position = position,
        closable = closable,
        draggable = draggable,
        dragBounds = dragBounds,
        dragState = dragState,
        title = title,
        text = text,
        positiveText = positiveText,
        negativeText = negativeText,
        dialogType = dialogType,
        showIcon = showIcon,
        cardSize = cardSize,
        bordered = bordered,
        segmented = segmented,
        contentScrollable = contentScrollable,
        contentHeight = contentHeight,
        onMaskClick = onClick,
        onClose = onClose,
        onPositiveClick = onPositiveClick,
        onNegativeClick = onNegativeClick,
        onEsc = onEsc,
        header = header,
        headerExtra = headerExtra,
        footer = footer,
        action = action,
        body = body,
    )
}

/**
 * Forwards modifier unchanged and adds no offset modifier of its own, unlike
 * NativeModalOverlayContent. The panel learns its position only through panelWindowOffset and
 * panelBase.
 */
@Composable
private fun NativeModalPanelContent(
    modifier: Modifier,
    preset: NativeModalPreset,
    transformOrigin: NativeModalTransformOrigin,
    panelBaseOffset: IntOffset,
    dragState: NativeModalDragState,
    width: Dp,
    density: Density,
    draggable: Boolean,
    dragBounds: NativeModalDragBounds,
    windowSize: IntSize,
    closable: Boolean,
    title: String?,
    text: String?,
    positiveText: String?,
    negativeText: String?,
    dialogType: NativeDialogType,
    showIcon: Boolean,
    cardSize: NativeCardSize,
    bordered: Boolean,
    segmented: NativeCardSegmented,
    contentScrollable: Boolean,
    contentHeight: Dp?,
    onClose: () -> Unit,
    onPositiveClick: () -> Unit,
    onNegativeClick: () -> Unit,
    header: (@Composable RowScope.() -> Unit)?,
    headerExtra: (@Composable RowScope.() -> Unit)?,
    footer: (@Composable BoxScope.() -> Unit)?,
    action: (@Composable RowScope.() -> Unit)?,
    body: (@Composable NativeModalScope.() -> Unit)?,
    alpha: State<Float>,
    scale: State<Float>,
    mouseOriginInWindow: MutableState<Offset?>,
) {
    val panelAlpha = readAlpha(alpha)
    val panelScale = readScale(scale)
    val mouseOrigin = readMouseOrigin(mouseOriginInWindow)
    // The drag offset is fractional, and round() snaps each axis to the nearest pixel before it is
    // added to the integer base; for example, base (100, 40) plus drag (12.6, -3.4) gives (113,
    // 37).
    val panelOffset = panelBaseOffset + dragState.offset.round()
    // Subtracts the inset once for each side, in whole pixels, then clamps at zero so a window
    // narrower than both insets yields a zero cap rather than a negative one. For example, an 800
    // px window with an inset that rounds to 24 px leaves 752 px, which is then converted back to
    // Dp.
    val viewportWidth = with(density) {
        (windowSize.width - 2 * NativeModalViewportInset.roundToPx())
            .coerceAtLeast(0)
            .toDp()
    }
    // Uses the same two-sided inset subtraction and zero clamp as the width, applied to the window
    // height.
    val height = with(density) {
        (windowSize.height - 2 * NativeModalViewportInset.roundToPx())
            .coerceAtLeast(0)
            .toDp()
    }
    NativeModalPanel(
        modifier = modifier,
        preset = preset,
        panelAlpha = panelAlpha,
        panelScale = panelScale,
        transformOrigin = transformOrigin,
        mouseOriginInWindow = mouseOrigin,
        panelWindowOffset = panelOffset,
        width = width,
        maxPanelWidth = viewportWidth,
        maxPanelHeight = height,
        draggable = draggable,
        dragBounds = dragBounds,
        dragState = dragState,
        panelBase = panelBaseOffset,
        windowSize = windowSize,
        closable = closable,
        title = title,
        text = text,
        positiveText = positiveText,
        negativeText = negativeText,
        dialogType = dialogType,
        showIcon = showIcon,
        cardSize = cardSize,
        bordered = bordered,
        segmented = segmented,
        contentScrollable = contentScrollable,
        contentHeight = contentHeight,
        onClose = onClose,
        onPositiveClick = onPositiveClick,
        onNegativeClick = onNegativeClick,
        header = header,
        headerExtra = headerExtra,
        footer = footer,
        action = action,
        body = body,
    )
}

/**
 * Takes the window size from the BoxWithConstraints limits rather than a passed-in IntSize. The
 * panel's base position therefore follows whatever space the enclosing box offers, and it is
 * recomputed whenever those limits or the measured panel size change.
 */
@Composable
internal fun NativeModalOverlayContent(
    dragState: NativeModalDragState,
    density: Density,
    position: NativeModalPosition?,
    panelModifier: Modifier,
    preset: NativeModalPreset,
    panelAlpha: Float,
    panelScale: Float,
    transformOrigin: NativeModalTransformOrigin,
    mouseOriginInWindow: Offset?,
    width: Dp,
    draggable: Boolean,
    dragBounds: NativeModalDragBounds,
    closable: Boolean,
    title: String?,
    text: String?,
    positiveText: String?,
    negativeText: String?,
    dialogType: NativeDialogType,
    showIcon: Boolean,
    cardSize: NativeCardSize,
    bordered: Boolean,
    segmented: NativeCardSegmented,
    contentScrollable: Boolean,
    contentHeight: Dp?,
    onClose: () -> Unit,
    onPositiveClick: () -> Unit,
    onNegativeClick: () -> Unit,
    header: (@Composable RowScope.() -> Unit)?,
    headerExtra: (@Composable RowScope.() -> Unit)?,
    footer: (@Composable BoxScope.() -> Unit)?,
    action: (@Composable RowScope.() -> Unit)?,
    body: (@Composable NativeModalScope.() -> Unit)?,
    boxScope: BoxWithConstraintsScope,
) {
    // The panel size held by dragState feeds the base-offset calculation, so the centring or
    // placement math uses the last size recorded there.
    val panelSize = dragState.panelSize
    // maxWidth and maxHeight are rounded to whole pixels here, so windowSize and the base offset
    // are integer pixel values.
    val windowWidth = with(density) { boxScope.maxWidth.roundToPx() }
    val windowHeight = with(density) { boxScope.maxHeight.roundToPx() }
    val windowSize = IntSize(width = windowWidth, height = windowHeight)
    // Position is nullable here and is passed straight to resolveNativeModalBaseOffset, which
    // decides the placement for a null position.
    val panelBaseOffset = resolveNativeModalBaseOffset(windowSize, panelSize, position, density)
    // The modifier offset includes the shadow inset through nativeModalOverlayOffset, while
    // panelOffset below is base plus rounded drag without that inset; the two values are not
    // interchangeable.
    val shadowInsetPx = with(density) { NativeModalPopupShadowInset.roundToPx() }
    // The offset lambda is only re-created when the base offset, drag state or inset change.
    val panelOffsetProvider: Density.() -> IntOffset = remember(panelBaseOffset, dragState, shadowInsetPx) {
        { nativeModalOverlayOffset(panelBaseOffset, dragState, shadowInsetPx) }
    }
    val panelOffset = panelBaseOffset + dragState.offset.round()
    // Modifier.offset with a lambda evaluates it during placement rather than composition.
    // Meanwhile panelWindowOffset carries the inset-free value computed during composition. The
    // max sizes here are subtracted in Dp without pixel rounding, whereas NativeModalPanelContent
    // rounds the inset to pixels first.
    NativeModalPanel(
        modifier = panelModifier.offset(panelOffsetProvider),
        preset = preset,
        panelAlpha = panelAlpha,
        panelScale = panelScale,
        transformOrigin = transformOrigin,
        mouseOriginInWindow = mouseOriginInWindow,
        panelWindowOffset = panelOffset,
        width = width,
        maxPanelWidth = (boxScope.maxWidth - NativeModalViewportInset * 2).coerceAtLeast(0.dp),
        maxPanelHeight = (boxScope.maxHeight - NativeModalViewportInset * 2).coerceAtLeast(0.dp),
        draggable = draggable,
        dragBounds = dragBounds,
        dragState = dragState,
        panelBase = panelBaseOffset,
        windowSize = windowSize,
        closable = closable,
        title = title,
        text = text,
        positiveText = positiveText,
        negativeText = negativeText,
        dialogType = dialogType,
        showIcon = showIcon,
        cardSize = cardSize,
        bordered = bordered,
        segmented = segmented,
        contentScrollable = contentScrollable,
        contentHeight = contentHeight,
        onClose = onClose,
        onPositiveClick = onPositiveClick,
        onNegativeClick = onNegativeClick,
        header = header,
        headerExtra = headerExtra,
        footer = footer,
        action = action,
        body = body,
    )
}

/**
 * Reading value registers a snapshot read in whatever scope is composing when this is called, so
 * that caller recomposes whenever the alpha changes.
 */
private fun readAlpha(alpha: State<Float>): Float = alpha.value

/**
 * Reads the scale the same way, tying recomposition of the calling scope to scale updates.
 */
private fun readScale(scale: State<Float>): Float = scale.value

/**
 * Reads the mask alpha the same way, so the overlay's caller recomposes as the mask fades.
 */
private fun readMaskAlpha(maskAlpha: State<Float>): Float = maskAlpha.value

/**
 * Accepts any State, so a MutableState can be passed in, and this only reads it. A null origin is
 * returned as null for the panel to handle.
 */
private fun readMouseOrigin(mouseOrigin: State<Offset?>): Offset? = mouseOrigin.value

/**
 * A null callback makes this a no-op; otherwise the requested visibility is passed straight
 * through to it.
 */
private fun invokeOnUpdateShow(
    onUpdateShow: ((Boolean) -> Unit)?,
    show: Boolean,
) {
    onUpdateShow?.invoke(show)
}
