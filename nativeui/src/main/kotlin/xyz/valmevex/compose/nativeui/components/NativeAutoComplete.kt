/*
 * Gives the autocomplete menu its popup behaviour by reusing the shared popup code: each
 * autocomplete placement is mapped to the popup placement of the same name, and the menu's
 * transform origin is derived from that. It also provides two easing curves, a controller kept
 * across recompositions, and string keys for menu nodes.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.TransformOrigin

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Decelerating curve that moves fast at first and settles gently at the end.
 */
private val NativeAutoCompleteEaseOut = CubicBezierEasing(0f, 0f, 0.2f, 1f)

private val NativeAutoCompleteEaseIn = CubicBezierEasing(0.4f, 0f, 1f, 1f)

internal fun autoCompleteMenuTransformOrigin(placement: NativeAutoCompletePlacement): TransformOrigin {
    return nativePopupTransformOrigin(placement.toNativePopupPlacement())
}

internal fun NativeAutoCompletePlacement.toNativePopupPlacement(): NativePopupPlacement {
    // Because this `when` is an expression, every placement must be mapped, so adding a placement
    // fails to compile until it is handled here.
    return when (this) {
        NativeAutoCompletePlacement.TopStart -> NativePopupPlacement.TopStart
        NativeAutoCompletePlacement.Top -> NativePopupPlacement.Top
        NativeAutoCompletePlacement.TopEnd -> NativePopupPlacement.TopEnd
        NativeAutoCompletePlacement.RightStart -> NativePopupPlacement.RightStart
        NativeAutoCompletePlacement.Right -> NativePopupPlacement.Right
        NativeAutoCompletePlacement.RightEnd -> NativePopupPlacement.RightEnd
        NativeAutoCompletePlacement.BottomStart -> NativePopupPlacement.BottomStart
        NativeAutoCompletePlacement.Bottom -> NativePopupPlacement.Bottom
        NativeAutoCompletePlacement.BottomEnd -> NativePopupPlacement.BottomEnd
        NativeAutoCompletePlacement.LeftStart -> NativePopupPlacement.LeftStart
        NativeAutoCompletePlacement.Left -> NativePopupPlacement.Left
        NativeAutoCompletePlacement.LeftEnd -> NativePopupPlacement.LeftEnd
    }
}

@Composable
fun rememberNativeAutoCompleteController(): NativeAutoCompleteController {
    // The same controller is returned on every recomposition while this call stays in composition.
    return remember { NativeAutoCompleteController() }
}

internal fun nativeAutoCompleteMenuNodeKey(node: NativeAutoCompleteMenuNode): String {
    // The prefixes keep group and option keys apart even when they share text, so a group key "a"
    // gives "group-a" and an option value "a" gives "option-a".
    return when (node) {
        is NativeAutoCompleteMenuNode.Group -> "group-${node.key}"
        is NativeAutoCompleteMenuNode.Option -> "option-${node.item.value}"
    }
}
