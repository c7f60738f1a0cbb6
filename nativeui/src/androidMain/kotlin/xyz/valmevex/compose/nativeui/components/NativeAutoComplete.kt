package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private val NativeAutoCompleteEaseOut = CubicBezierEasing(0f, 0f, 0.2f, 1f)
private val NativeAutoCompleteEaseIn = CubicBezierEasing(0.4f, 0f, 1f, 1f)

/** Transform origin of the menu popup for the given [placement]. */
private fun autoCompleteMenuTransformOrigin(placement: NativeAutoCompletePlacement): TransformOrigin =
    nativePopupTransformOrigin(placement.toNativePopupPlacement())

/**
 * The when has no else branch, so a new placement value will not compile until it is mapped here.
 */
internal fun NativeAutoCompletePlacement.toNativePopupPlacement(): NativePopupPlacement = when (this) {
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

/**
 * Controller for a [NativeAutoComplete] (or similar overlay-style) field. Holds optional focus and blur actions used by callers to programmatically focus or unfocus the field.
 */
class NativeAutoCompleteController internal constructor() {
    /** The currently installed focus action, or `null` when detached. */
    internal var focusAction: (() -> Unit)? = null

    /** The currently installed blur action, or `null` when detached. */
    internal var blurAction: (() -> Unit)? = null

    /** Requests focus on the field when an implementation is attached. */
    fun focus() {
        focusAction?.invoke()
    }

    /** Clears focus from the field when an implementation is attached. */
    fun blur() {
        blurAction?.invoke()
    }
}

/**
 * Creates and remembers a [NativeAutoCompleteController] for the enclosing composition.
 *
 * @return The remembered controller instance.
 */
@Composable
fun rememberNativeAutoCompleteController(): NativeAutoCompleteController =
    remember { NativeAutoCompleteController() }

/** Actions exposed by an auto-complete host that a controller can invoke. */
class NativeAutoCompleteControllerActions internal constructor(
    /** Focus action routed to the field, or `null` if unavailable. */
    val focus: (() -> Unit)?,
    /** Blur action routed to the field, or `null` if unavailable. */
    val blur: (() -> Unit)?,
)

/** Attaches this controller to the focus and blur actions of the current host. */
internal fun NativeAutoCompleteController.install(actions: NativeAutoCompleteControllerActions) {
    /**
     * Overwrites any earlier host's actions; the last installer wins.
     */
    focusAction = actions.focus
    blurAction = actions.blur
}

/** Detaches this controller from [actions] if it is still the active implementation. */
internal fun NativeAutoCompleteController.uninstall(actions: NativeAutoCompleteControllerActions) {
    // Identity checks let an older host that is being disposed leave alone actions a newer host
    // has already installed, so only its own lambdas are cleared.
    if (focusAction === actions.focus) focusAction = null
    if (blurAction === actions.blur) blurAction = null
}

/**
 * Prefixes keep group and option keys apart when a group key equals an option value, as "group-a"
 * vs "option-a".
 */
internal fun nativeAutoCompleteMenuNodeKey(node: NativeAutoCompleteMenuNode): String = when (node) {
    is NativeAutoCompleteMenuNode.Group -> "group-${node.key}"
    is NativeAutoCompleteMenuNode.Option -> "option-${node.item.value}"
}

/** Returns the field value to display after selecting [option], honoring [append] and [clearAfterSelect]. */
internal fun nativeAutoCompleteSelectionValue(
    currentValue: String,
    option: NativeAutoCompleteOption,
    append: Boolean,
    clearAfterSelect: Boolean,
): String? = when {
    // Checked first, so clearing wins even when append is also set.
    clearAfterSelect -> null
    append -> currentValue + option.label
    else -> option.label
}

/** Steps the pending index by [offset] with wrap-around; starts at an end when no valid index is pending. */
internal fun nativeAutoCompleteNextPendingIndex(currentIndex: Int, offset: Int, targetCount: Int): Int {
    // An empty target list yields -1, meaning no pending index.
    if (targetCount <= 0) return -1
    // With no valid pending index the first step starts at an end: for 5 targets, -1 with offset 1
    // gives 0, and with offset -1 gives 4.
    if (currentIndex !in 0 until targetCount) {
        return if (offset >= 0) 0 else targetCount - 1
    }
    return (currentIndex + offset).floorMod(targetCount)
}

/**
 * Negative request and cap both clamp to 0dp, and the cap wins: 400dp requested under a 300dp cap
 * gives 300dp.
 */
internal fun nativeAutoCompleteResolvedMenuMaxHeight(requested: Dp, themeCap: Dp): Dp =
    requested.coerceAtLeast(0.dp).coerceAtMost(themeCap.coerceAtLeast(0.dp))

/**
 * Shown while hovered or while a scroll is in progress.
 */
internal fun nativeAutoCompleteScrollbarVisible(hovered: Boolean, scrollInProgress: Boolean): Boolean =
    hovered || scrollInProgress
