/*
 * Maps each NativeMessagePlacement value to the Compose alignments and padding used to position a
 * message in its viewport, and forwards a close-button press to optional callbacks. The
 * bottom-placement check feeds viewportPadding, which gives bottom placements a bottom gap and the
 * others a top gap. Each lookup depends only on its receiver and shares no state.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Placement predicates and alignment/padding lookups for the message, and the close-request helper.
internal fun NativeMessagePlacement.isBottomPlacement(): Boolean {
    return this == NativeMessagePlacement.Bottom ||
        this == NativeMessagePlacement.BottomLeft ||
        this == NativeMessagePlacement.BottomRight
}

/**
 * The when has no else branch, so a new placement value needs a case here and in both lookups
 * below.
 */
internal fun NativeMessagePlacement.viewportAlignment(): Alignment {
    return when (this) {
        NativeMessagePlacement.Top -> Alignment.TopCenter
        NativeMessagePlacement.TopLeft -> Alignment.TopStart
        NativeMessagePlacement.TopRight -> Alignment.TopEnd
        NativeMessagePlacement.Bottom -> Alignment.BottomCenter
        NativeMessagePlacement.BottomLeft -> Alignment.BottomStart
        NativeMessagePlacement.BottomRight -> Alignment.BottomEnd
    }
}

/**
 * Top and Bottom centre horizontally, while the left and right variants map to Start and End,
 * which flip in right-to-left layouts.
 */
internal fun NativeMessagePlacement.messageAlignment(): Alignment.Horizontal {
    return when (this) {
        NativeMessagePlacement.Top, NativeMessagePlacement.Bottom -> Alignment.CenterHorizontally
        NativeMessagePlacement.TopLeft, NativeMessagePlacement.BottomLeft -> Alignment.Start
        NativeMessagePlacement.TopRight, NativeMessagePlacement.BottomRight -> Alignment.End
    }
}

/**
 * Uses the same horizontal choice as messageAlignment, centred vertically.
 */
internal fun NativeMessagePlacement.messageBoxAlignment(): Alignment {
    return when (this) {
        NativeMessagePlacement.Top, NativeMessagePlacement.Bottom -> Alignment.Center
        NativeMessagePlacement.TopLeft, NativeMessagePlacement.BottomLeft -> Alignment.CenterStart
        NativeMessagePlacement.TopRight, NativeMessagePlacement.BottomRight -> Alignment.CenterEnd
    }
}

// The side offset applies only on the side the message is anchored to.
internal fun NativeMessagePlacement.viewportPadding(
    offset: Dp,
): PaddingValues {
    // With offset 16.dp, BottomRight gives end 16 and bottom 4, with the other sides 0, and Top
    // gives only a 12.dp top inset.
    return PaddingValues(
        start = if (
            this == NativeMessagePlacement.TopLeft ||
            this == NativeMessagePlacement.BottomLeft
        ) {
            offset
        } else {
            0.dp
        },
        top = if (isBottomPlacement()) 0.dp else 12.dp,
        end = if (
            this == NativeMessagePlacement.TopRight ||
            this == NativeMessagePlacement.BottomRight
        ) {
            offset
        } else {
            0.dp
        },
        bottom = if (isBottomPlacement()) 4.dp else 0.dp,
    )
}

internal fun requestCloseFromButton(
    onClose: (() -> Unit)?,
    onRequestClose: (() -> Unit)?,
) {
    // onClose runs before onRequestClose, and a null callback is skipped.
    onClose?.invoke()
    onRequestClose?.invoke()
}
