/*
 * Private helpers for a drawer component: they turn a Compose color into a Skia ARGB integer, run
 * width and height changes through nativeDrawerRegulateSize, and wrap the panel, the full-window
 * overlay and the content body. Size changes go to the update helpers, which may store the value
 * internally, report it to the caller and return it. The layer composables turn pixel sizes into
 * Dp with the given Density and then pass everything on to NativeDrawerPanel or
 * NativeDrawerOverlay.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize

/**
 * Packs the color's alpha, red, green and blue channels into one Skia ARGB integer.
 */
private fun Color.toNativeDrawerSkiaColor(): Int {
    // Rounds to the nearest byte and clamps to 0..255, so 0.5 becomes 0.5 * 255 + 0.5 = 128.0,
    // which is 128, and values outside 0..1 cannot overflow a channel.
    fun channelToByte(channel: Float): Int =
        (channel * 255f + 0.5f).toInt().coerceIn(0, 255)
    return org.jetbrains.skia.Color.makeARGB(
        channelToByte(alpha),
        channelToByte(red),
        channelToByte(green),
        channelToByte(blue),
    )
}

// Clamps a requested drawer width; the internal width is only tracked when no width is given.
private fun nativeDrawerUpdateWidth(
    minWidth: Dp?,
    maxWidth: Dp?,
    width: Dp?,
    onUpdateWidth: ((Dp) -> Unit)?,
    internalWidth: MutableState<Dp>,
    next: Dp,
): Dp {
    val regulated = nativeDrawerRegulateSize(next, minWidth, maxWidth)
    // A non-null width means the caller controls the size, so the internal state is left alone and
    // the caller's value stays in charge.
    if (width == null) {
        internalWidth.value = regulated
    }
    // The callback fires in both cases and always gets the regulated value, not the raw request.
    onUpdateWidth?.invoke(regulated)
    // Returning the regulated value lets the resizing caller see what was actually applied.
    return regulated
}

// Clamps a requested drawer height; the internal height is only tracked when no height is given.
private fun nativeDrawerUpdateHeight(
    minHeight: Dp?,
    maxHeight: Dp?,
    height: Dp?,
    onUpdateHeight: ((Dp) -> Unit)?,
    internalHeight: MutableState<Dp>,
    next: Dp,
): Dp {
    val regulated = nativeDrawerRegulateSize(next, minHeight, maxHeight)
    if (height == null) {
        internalHeight.value = regulated
    }
    // As with width, the caller is told the regulated height even when it controls the height
    // itself.
    onUpdateHeight?.invoke(regulated)
    return regulated
}

// Panel sized from its pixel size, with Escape handled before the panel sees the key.
@Composable
private fun NativeDrawerPanelLayer(
    modifier: Modifier,
    closeOnEsc: Boolean,
    requestEsc: () -> Unit,
    placement: NativeDrawerPlacement,
    density: Density,
    resizable: Boolean,
    nativeScrollbar: Boolean,
    close: () -> Unit,
    updateWidth: (Dp) -> Dp,
    updateHeight: (Dp) -> Dp,
    content: @Composable BoxScope.() -> Unit,
    panelSizePx: IntSize,
) {
    // A preview handler runs before the panel's own key handlers, so Escape is caught here first.
    // Remembering it keyed on closeOnEsc and requestEsc rebuilds the lambda only when either one
    // changes.
    NativeDrawerPanel(
        modifier.onPreviewKeyEvent(
            remember(closeOnEsc, requestEsc) {
                { event: KeyEvent ->
                    if (closeOnEsc && event.type == KeyEventType.KeyDown && event.key == Key.Escape) {
                        requestEsc()
                        // Consuming the event stops Escape from reaching the panel content; only
                        // KeyDown counts, so the key release is not consumed.
                        true
                    } else {
                        // Other keys return false and go on to the panel as usual.
                        false
                    }
                }
            },
        ),
        placement,
        with(density) { panelSizePx.width.toDp() },
        with(density) { panelSizePx.height.toDp() },
        resizable,
        nativeScrollbar,
        close,
        updateWidth,
        updateHeight,
        content,
    )
}

// Overlay covering the whole window; the animated values are read here so only this scope recomposes.
@Composable
private fun NativeDrawerOverlayLayer(
    density: Density,
    placement: NativeDrawerPlacement,
    resolvedWidth: Dp,
    resolvedHeight: Dp,
    resizable: Boolean,
    showMask: NativeDrawerMask,
    nativeScrollbar: Boolean,
    closeOnEsc: Boolean,
    zIndex: Float?,
    close: () -> Unit,
    requestMask: () -> Unit,
    requestEsc: () -> Unit,
    updateWidth: (Dp) -> Dp,
    updateHeight: (Dp) -> Dp,
    content: @Composable BoxScope.() -> Unit,
    windowSize: IntSize,
    panelProgress: State<Float>,
    maskAlpha: State<Float>,
) {
    // requiredSize forces the window's size in Dp whatever constraints come from the parent.
    NativeDrawerOverlay(
        Modifier.requiredSize(
            with(density) { windowSize.width.toDp() },
            with(density) { windowSize.height.toDp() },
        ),
        placement,
        resolvedWidth,
        resolvedHeight,
        resizable,
        showMask,
        nativeScrollbar,
        panelProgress.value,
        maskAlpha.value,
        closeOnEsc,
        zIndex,
        close,
        requestMask,
        requestEsc,
        updateWidth,
        updateHeight,
        content,
    )
}

@Composable
private fun NativeDrawerContentBody(
    textStyle: TextStyle,
    content: @Composable BoxScope.() -> Unit,
) {
    // Text inside the content inherits textStyle, and the Box provides the BoxScope receiver that
    // content expects.
    ProvideTextStyle(textStyle) {
        Box {
            content()
        }
    }
}
