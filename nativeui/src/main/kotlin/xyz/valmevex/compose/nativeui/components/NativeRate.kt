/*
 * Renders an interactive row of star (or custom) rating items with optional half steps,
 * clear-on-reselect, hover preview, keyboard and accessibility progress control. NativeRate keeps
 * the committed value, which comes from the caller when controlled and from internal state
 * otherwise, plus transient hover, press and clear-pending state. It passes per-item flags and
 * callbacks to NativeRateItem, which draws a base icon and a clipped half overlay. The internal
 * helper functions hold the pure arithmetic: normalizing, flooring for display, rounding for
 * accessibility input, deriving a value from pointer position, and keyboard stepping.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import org.jetbrains.compose.resources.painterResource
import xyz.valmevex.compose.nativeui.generated.resources.Res
import xyz.valmevex.compose.nativeui.generated.resources.rate_star
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.LocalNativePlatformInfo
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent
import xyz.valmevex.compose.nativeui.theme.NativeRateTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults
import kotlin.math.floor

/**
 * Smooth, state-driven rating primitive.
 *
 * Hover is ephemeral and resets on pointer exit or when the rate becomes readonly or empty.
 */
@Composable
fun NativeRate(
    modifier: Modifier = Modifier,
    allowHalf: Boolean = false,
    count: Int = 5,
    value: Float? = null,
    controlled: Boolean = false,
    defaultValue: Float? = null,
    readonly: Boolean = false,
    size: NativeRateSize? = null,
    clearable: Boolean = false,
    color: Color? = null,
    onClear: (() -> Unit)? = null,
    onUpdateValue: ((Float?) -> Unit)? = null,
    icon: (@Composable (Int) -> Unit)? = null,
) {
    val motion = NativeThemeDefaults.motion
    val tokens = NativeThemeDefaults.semantic.rate
    val density = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current
    val supportsHover = LocalNativePlatformInfo.current.capabilities.supportsMouseHover
    // The form item state, when present, supplies a fallback size and is notified on every value
    // update.
    val formItemState = LocalNativeFormItemState.current

    // Size is chosen in this order: explicit parameter, enclosing form item size, theme component
    // default, then Medium; NativeSize.Tiny maps to Small.
    val resolvedSize =
        size ?: formItemState?.size?.toRateSize() ?: NativeThemeDefaults.componentDefaults.rate?.size?.toRateSize() ?: NativeRateSize.Medium
    val itemSize = remember(resolvedSize, tokens) { resolvedSize.toDp(tokens) }
    // Pixel width is used to decide which half of an item the pointer is over.
    val itemSizePx = with(density) { itemSize.toPx() }
    // Shadows the parameter so a negative count becomes 0, which renders no items and disables
    // focus, keyboard and setProgress.
    val count = count.coerceAtLeast(0)
    val inactiveColor = tokens.itemColor
    val activeColor = color ?: tokens.itemColorActive
    // Seeded once from defaultValue; the remember has no keys, so later defaultValue changes are
    // not picked up.
    val internalValue = remember { mutableStateOf(nativeRateNormalizeValue(defaultValue, count)) }
    // Passing a non-null value is enough to switch to controlled mode; with controlled true and
    // value null, the row shows empty regardless of internal state.
    val isControlled = controlled || value != null
    val currentValue = nativeRateNormalizeValue(if (isControlled) value else internalValue.value, count)
    val hoveredValue = remember { mutableStateOf<Float?>(null) }
    val hoveredIndex = remember { mutableIntStateOf(-1) }
    val pressedIndex = remember { mutableIntStateOf(-1) }
    // Set after a click clears the value, so the following Move events do not refill the stars
    // until the pointer enters again or presses.
    val clearPending = remember { mutableStateOf(false) }
    // The hover preview takes priority over the committed value, then is floored to the step: 3.7
    // shows as 3.5 with allowHalf and 3 without.
    val displayValue = nativeRateVisualValue(hoveredValue.value ?: currentValue, count, allowHalf)
    // Re-clamps only the internal value when count shrinks, for example 4.5 becomes 3 for count 3;
    // onUpdateValue is not called here.
    LaunchedEffect(count) {
        internalValue.value = nativeRateNormalizeValue(internalValue.value, count)
    }
    // Drops all transient pointer state once the rate turns readonly or empty, so no star stays
    // scaled or previewed.
    LaunchedEffect(readonly, count) {
        if (readonly || count == 0) {
            hoveredValue.value = null
            hoveredIndex.intValue = -1
            pressedIndex.intValue = -1
            clearPending.value = false
        }
    }

    // Writes internal state even when controlled, where it is not displayed, then calls
    // onUpdateValue, then triggerChange and triggerInput on the form item in that order.
    fun updateValue(next: Float?) {
        val nextValue = nativeRateNormalizeValue(next, count)
        internalValue.value = nextValue
        onUpdateValue?.invoke(nextValue)
        formItemState?.triggerChange()
        formItemState?.triggerInput()
    }

    // Shared by accessibility setProgress and the keyboard handler; returning false lets an
    // unhandled key event keep propagating.
    fun requestProgress(target: Float): Boolean {
        if (readonly || count == 0) return false
        clearPending.value = false
        hoveredValue.value = null
        hoveredIndex.intValue = -1
        pressedIndex.intValue = -1
        // Rounds to the step rather than flooring, and clearable is not applied on this path.
        updateValue(nativeRateQuantizeProgress(target, count, allowHalf))
        return true
    }

    // Accessibility and keyboard work from the committed value only and ignore hover.
    val semanticProgress = nativeRateVisualValue(currentValue, count, allowHalf)

    // Pointer exit resets hover and press state only where hover is supported; touch paths reset
    // in commit and onRelease instead.
    val hoverModifier = if (supportsHover) {
        Modifier
            .nativeOnPointerEvent(PointerEventType.Exit) { _, _ ->
                hoveredValue.value = null
                hoveredIndex.intValue = -1
                pressedIndex.intValue = -1
            }
    } else {
        Modifier
    }

    Row(
        modifier =
            modifier
                .then(hoverModifier)
                .semantics(mergeDescendants = true) {
                    // The range spans 0 to count, with discrete steps from
                    // nativeRateSemanticsSteps.
                    progressBarRangeInfo =
                        ProgressBarRangeInfo(
                            current = semanticProgress,
                            range = 0f..count.toFloat(),
                            steps = nativeRateSemanticsSteps(count, allowHalf),
                        )
                    // Reads, for example, "3.5 / 5" or "3 / 5".
                    stateDescription = "${nativeRateStateDescription(semanticProgress, count)}"
                    if (!readonly && count > 0) {
                        // The action is registered only when editable, so services see no
                        // adjustable progress otherwise.
                        setProgress { target -> requestProgress(target) }
                    }
                }
                .focusable(enabled = count > 0)
                .onPreviewKeyEvent { event ->
                    if (readonly || count == 0 || event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    // Stepping starts from the floored semantic value: with allowHalf, 2.5 plus Up
                    // gives 3.0.
                    val target = nativeRateKeyboardTarget(event.key, semanticProgress, count, allowHalf, layoutDirection)
                    // Unmapped keys yield null and return false so other handlers still see them.
                    target?.let { requestProgress(it) } ?: false
                },
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        repeat(count) { index ->
            val fullActive = displayValue >= (index + 1).toFloat() - 0.001f
            // An item is half active when the display value lies in [index + 0.5, index + 1)
            // within the epsilon; for 2.5, items 0 and 1 are full and item 2 is half.
            val halfActive = displayValue >= (index + 0.5f) - 0.001f && displayValue < (index + 1).toFloat() - 0.001f
            val hovered = index == hoveredIndex.intValue
            val pressed = index == pressedIndex.intValue
            // Local to each item so it captures that item's index when converting the tap position
            // into a value.
            fun commit(pointerX: Float) {
                val derived = nativeRateDerivedValue(index, pointerX, itemSizePx, allowHalf, layoutDirection)
                // Tapping the value already selected clears it when clearable, using the same
                // epsilon rule as nativeRateShouldClear.
                val nextValue =
                    if (clearable && currentValue != null && kotlin.math.abs(derived - currentValue) < 0.001f) null else derived
                hoveredIndex.intValue = index
                hoveredValue.value = derived
                // On clear, onClear runs before updateValue(null), so it precedes
                // onUpdateValue(null); the preview is then dropped so the emptied row shows.
                if (nextValue == null) {
                    clearPending.value = true
                    onClear?.invoke()
                    updateValue(null)
                    hoveredValue.value = null
                    hoveredIndex.intValue = -1
                } else {
                    clearPending.value = false
                    updateValue(nextValue)
                    // Touch platforms get no Exit event, so the preview is dropped right after
                    // committing.
                    if (!supportsHover) {
                        hoveredValue.value = null
                        hoveredIndex.intValue = -1
                    }
                }
            }
            NativeRateItem(
                index = index,
                itemSize = itemSize,
                itemSizePx = itemSizePx,
                allowHalf = allowHalf,
                readonly = readonly,
                supportsHover = supportsHover,
                layoutDirection = layoutDirection,
                fullActive = fullActive,
                halfActive = halfActive,
                hovered = hovered,
                pressed = pressed,
                inactiveColor = inactiveColor,
                activeColor = activeColor,
                durationFast = motion.durationFast,
                durationMid = motion.durationMid,
                icon = icon,
                onHoverEnter = {
                    clearPending.value = false
                    hoveredIndex.intValue = index
                },
                onHoverMove = { pointerX ->
                    if (!clearPending.value) {
                        // The preview value follows the pointer, so with allowHalf moving across
                        // an item's midpoint switches between half and full.
                        hoveredIndex.intValue = index
                        hoveredValue.value = nativeRateDerivedValue(index, pointerX, itemSizePx, allowHalf, layoutDirection)
                    }
                },
                onPress = { pointerX ->
                        clearPending.value = false
                        hoveredIndex.intValue = index
                        pressedIndex.intValue = index
                        hoveredValue.value = nativeRateDerivedValue(index, pointerX, itemSizePx, allowHalf, layoutDirection)
                    },
                onRelease = {
                        pressedIndex.intValue = -1
                        if (!supportsHover) {
                            // Without hover support, lifting the finger removes the press preview;
                            // with hover, it stays until Exit.
                            hoveredValue.value = null
                            hoveredIndex.intValue = -1
                        }
                    },
                onCommit = { pointerX -> commit(pointerX) },
            )
        }
    }
}

/**
 * Draws one rating item: a base icon animated between inactive and active colors, a half-width
 * active overlay that fades in for half values, and a scale that grows on hover and shrinks on
 * press. Pointer handlers report raw x positions, and the parent converts them into values.
 */
@Composable
private fun NativeRateItem(
    index: Int,
    itemSize: Dp,
    itemSizePx: Float,
    allowHalf: Boolean,
    readonly: Boolean,
    supportsHover: Boolean,
    layoutDirection: LayoutDirection,
    fullActive: Boolean,
    halfActive: Boolean,
    hovered: Boolean,
    pressed: Boolean,
    inactiveColor: Color,
    activeColor: Color,
    durationFast: Int,
    durationMid: Int,
    icon: (@Composable (Int) -> Unit)?,
    onHoverEnter: () -> Unit,
    onHoverMove: (Float) -> Unit,
    onPress: (Float) -> Unit,
    onRelease: () -> Unit,
    onCommit: (Float) -> Unit,
) {
    // The pointerInput block is keyed only on index, so these wrappers let its long-lived
    // coroutine call the latest callbacks without restarting the gesture detector.
    val currentOnHoverEnter by rememberUpdatedState(onHoverEnter)
    val currentOnHoverMove by rememberUpdatedState(onHoverMove)
    val currentOnPress by rememberUpdatedState(onPress)
    val currentOnRelease by rememberUpdatedState(onRelease)
    val currentOnCommit by rememberUpdatedState(onCommit)
    // A half-active item keeps the inactive base color; only the clipped overlay shows the active
    // half.
    val baseColor by
        animateColorAsState(
            targetValue = if (fullActive) activeColor else inactiveColor,
            animationSpec = tween(durationMillis = durationMid),
            label = "nativeRateBaseColor$index",
        )
    // Animated separately so the overlay fades out rather than vanishing when the value moves off
    // the half.
    val halfAlpha by
        animateFloatAsState(
            targetValue = if (halfActive) 1f else 0f,
            animationSpec = tween(durationMillis = durationMid),
            label = "nativeRateHalfActiveAlpha$index",
        )
    // Readonly items never scale; press (0.96) takes priority over hover (1.05).
    val scale by
        animateFloatAsState(
            targetValue = if (readonly) 1f else if (pressed) 0.96f else if (hovered) 1.05f else 1f,
            animationSpec = tween(durationMillis = durationFast),
            label = "nativeRateScale$index",
        )

    Box(
        modifier =
            Modifier
                .size(itemSize)
                .graphicsLayer {
                    scaleX = scale
                    scaleY = scale
                }.then(
                    if (supportsHover && !readonly) {
                        Modifier
                            .pointerHoverIcon(PointerIcon.Hand)
                            .nativeOnPointerEvent(PointerEventType.Enter) { _, _ ->
                                currentOnHoverEnter()
                            }
                            .nativeOnPointerEvent(PointerEventType.Move) { _, event ->
                                val pointerX = event.changes.firstOrNull()?.position?.x ?: itemSizePx
                                currentOnHoverMove(pointerX)
                            }
                    } else {
                        Modifier
                    },
                ).then(
                    if (!readonly) {
                        // detectTapGestures calls onPress at press down, and tryAwaitRelease
                        // suspends until the pointer lifts or the gesture is cancelled, so
                        // onRelease runs in both cases; onTap commits only on a completed tap.
                        Modifier.pointerInput(index) {
                            detectTapGestures(
                                onPress = { offset ->
                                    currentOnPress(offset.x)
                                    tryAwaitRelease()
                                    currentOnRelease()
                                },
                                onTap = { currentOnCommit(it.x) },
                            )
                        }
                    } else {
                        Modifier
                    },
                ),
        contentAlignment = Alignment.Center,
    ) {
        CompositionLocalProvider(LocalContentColor provides baseColor) {
            NativeRateItemIcon(index, icon)
        }
        // Stays composed while the alpha is still fading out after halfActive turns false.
        if (allowHalf && (halfActive || halfAlpha > 0.001f)) {
            Box(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .alpha(halfAlpha)
                        .drawWithContent {
                            // Keeps the first half in reading order: the left half in LTR, the
                            // right half in RTL.
                            val (clipLeft, clipRight) = nativeRateHalfClipBounds(size.width, layoutDirection)
                            clipRect(left = clipLeft, top = 0f, right = clipRight, bottom = size.height) {
                                this@drawWithContent.drawContent()
                            }
                        },
                contentAlignment = Alignment.TopStart,
            ) {
                // Lays out the overlay icon at the full item size so its clipped half lines up
                // exactly with the base icon.
                Box(
                    modifier = Modifier.requiredSize(itemSize),
                    contentAlignment = Alignment.Center,
                ) {
                    CompositionLocalProvider(LocalContentColor provides activeColor) {
                        NativeRateItemIcon(index, icon)
                    }
                }
            }
        }
    }
}

@Composable
private fun NativeRateItemIcon(
    index: Int,
    icon: (@Composable (Int) -> Unit)?,
) {
    // A custom icon receives the item index and is drawn under the provided LocalContentColor, so
    // it shows active and inactive colors only if it reads that local.
    if (icon != null) {
        icon(index)
    } else {
        Icon(
            painter = painterResource(Res.drawable.rate_star),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            tint = LocalContentColor.current,
        )
    }
}

/**
 * Null, NaN and infinite inputs become null; others are clamped to 0..count, so 7 becomes 5 and -1
 * becomes 0 for count 5.
 */
internal fun nativeRateNormalizeValue(
    value: Float?,
    count: Int,
): Float? = value?.takeIf { it.isFinite() }?.coerceIn(0f, count.coerceAtLeast(0).toFloat())

internal fun nativeRateVisualValue(
    value: Float?,
    count: Int,
    allowHalf: Boolean,
): Float {
    val normalized = nativeRateNormalizeValue(value, count) ?: return 0f
    val step = if (allowHalf) 0.5f else 1f
    // The small epsilon keeps float error from dropping a step; 2.99995 floors to 3, not 2, while
    // 2.7 with half steps floors to 2.5.
    return (floor((normalized + 0.0001f) / step) * step).coerceIn(0f, count.coerceAtLeast(0).toFloat())
}

internal fun nativeRateQuantizeProgress(
    value: Float,
    count: Int,
    allowHalf: Boolean,
): Float {
    if (!value.isFinite()) return 0f
    val max = count.coerceAtLeast(0).toFloat()
    val step = if (allowHalf) 0.5f else 1f
    // Uses Kotlin's round, which sends ties to even: 2.25 / 0.5 = 4.5 rounds to 4, giving 2.0,
    // while 2.75 / 0.5 = 5.5 rounds to 6, giving 3.0.
    return (kotlin.math.round(value.coerceIn(0f, max) / step) * step).toFloat().coerceIn(0f, max)
}

internal fun nativeRateDerivedValue(
    index: Int,
    pointerX: Float,
    itemWidth: Float,
    allowHalf: Boolean,
    layoutDirection: LayoutDirection,
): Float {
    // Without half steps, any position on item index selects index + 1.
    if (!allowHalf) return (index + 1).toFloat()
    val isFirstHalf =
        when (layoutDirection) {
            // With a 24px item, x = 10 on index 2 gives 2.5 in LTR and 3 in RTL, where the first
            // half is the right side.
            LayoutDirection.Ltr -> pointerX < itemWidth / 2f
            LayoutDirection.Rtl -> pointerX >= itemWidth / 2f
        }
    return index + if (isFirstHalf) 0.5f else 1f
}

/**
 * Compares within 0.001 so float noise in derived values still counts as a reselect.
 */
internal fun nativeRateShouldClear(
    clearable: Boolean,
    derived: Float,
    current: Float?,
): Boolean = clearable && current != null && kotlin.math.abs(derived - current) < 0.001f

/**
 * Returns the horizontal left and right clip edges of the half overlay.
 */
internal fun nativeRateHalfClipBounds(
    width: Float,
    layoutDirection: LayoutDirection,
): Pair<Float, Float> {
    val midpoint = width / 2f
    return when (layoutDirection) {
        LayoutDirection.Ltr -> 0f to midpoint
        LayoutDirection.Rtl -> midpoint to width
    }
}

/**
 * Up and Down step regardless of direction, Left and Right swap in RTL, Home and End jump to 0 and
 * count, and other keys return null; in RTL with half steps, Left from 2.5 gives 3.0.
 */
internal fun nativeRateKeyboardTarget(
    key: Key,
    current: Float,
    count: Int,
    allowHalf: Boolean,
    layoutDirection: LayoutDirection,
): Float? {
    val max = count.coerceAtLeast(0).toFloat()
    val step = if (allowHalf) 0.5f else 1f
    val direction =
        when (key) {
            Key.DirectionUp -> 1
            Key.DirectionDown -> -1
            Key.DirectionRight -> if (layoutDirection == LayoutDirection.Ltr) 1 else -1
            Key.DirectionLeft -> if (layoutDirection == LayoutDirection.Ltr) -1 else 1
            Key.MoveHome -> return 0f
            Key.MoveEnd -> return max
            else -> return null
        }
    return (current + direction * step).coerceIn(0f, max)
}

/**
 * Counts discrete values strictly between the endpoints: for 5 items, half steps allow 0.5 through
 * 4.5, which is 9, and full steps allow 1 through 4, which is 4.
 */
internal fun nativeRateSemanticsSteps(
    count: Int,
    allowHalf: Boolean,
): Int =
    when {
        count.coerceAtLeast(0) == 0 -> 0
        allowHalf -> count.coerceAtLeast(0) * 2 - 1
        else -> count.coerceAtLeast(0) - 1
    }

/**
 * Whole values print without a decimal part, so 3.0 becomes "3 / 5" and 3.5 stays "3.5 / 5".
 */
internal fun nativeRateStateDescription(
    value: Float,
    count: Int,
): String = "${if (value % 1f == 0f) value.toInt().toString() else value.toString()} / ${count.coerceAtLeast(0)}"

private fun NativeSize.toRateSize(): NativeRateSize =
    when (this) {
        // No tiny rate size exists, so Tiny shares the Small token.
        NativeSize.Tiny -> NativeRateSize.Small
        NativeSize.Small -> NativeRateSize.Small
        NativeSize.Medium -> NativeRateSize.Medium
        NativeSize.Large -> NativeRateSize.Large
    }

private fun NativeRateSize.toDp(tokens: NativeRateTokens): Dp =
    when (this) {
        NativeRateSize.Small -> tokens.itemSizeSmall
        NativeRateSize.Medium -> tokens.itemSizeMedium
        NativeRateSize.Large -> tokens.itemSizeLarge
        is NativeRateSize.Custom -> nativeRateResolveCustomSize(size, tokens.itemSizeMedium)
    }

/**
 * Non-finite or non-positive sizes, such as 0.dp, fall back; any positive finite size is used as
 * given.
 */
internal fun nativeRateResolveCustomSize(
    size: Dp,
    fallback: Dp,
): Dp = if (size.value.isFinite() && size.value > 0f) size else fallback
