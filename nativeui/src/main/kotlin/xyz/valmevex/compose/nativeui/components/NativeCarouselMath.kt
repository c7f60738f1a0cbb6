/*
 * Pure helpers for a carousel: mapping pointer movement onto the main axis, recognising a drag
 * that follows one pointer, clamping or wrapping slide indices, computing the autoplay wait and
 * turning keys into navigation actions. The drag recogniser reports through the callbacks it is
 * given and sends every amount through nativeCarouselMainAxisDelta, so amounts are already
 * sign-corrected for right-to-left layouts. The other functions keep no state.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.input.pointer.isPrimaryPressed
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.abs
import kotlin.math.sign

// Horizontal movement is mirrored for right-to-left layouts.
fun nativeCarouselMainAxisDelta(
    direction: NativeCarouselDirection,
    layoutDirection: LayoutDirection,
    offset: Offset,
): Float = when (direction) {
    NativeCarouselDirection.Horizontal -> if (layoutDirection == LayoutDirection.Ltr) offset.x else -offset.x
    NativeCarouselDirection.Vertical -> offset.y
}

// Follows the first pointer along the main axis once it passes the touch slop;
// gives the gesture up when the pointer moves further across than along the axis.
internal suspend fun AwaitPointerEventScope.nativeCarouselAwaitDragGesture(
    direction: NativeCarouselDirection,
    layoutDirection: LayoutDirection,
    draggable: Boolean,
    touchable: Boolean,
    onDragStart: () -> Unit,
    onDrag: (Float) -> Unit,
    onDragEnd: () -> Unit,
    onDragCancel: () -> Unit,
) {
    // Listens in the Initial pass and accepts an already consumed down, so a press is seen even
    // when a child handles it first; later moves are read in the Main pass.
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    if (!nativeCarouselPointerDragEnabled(down.type, draggable, touchable)) {
        return
    }
    if (down.type == PointerType.Mouse && !currentEvent.buttons.isPrimaryPressed) {
        return
    }

    // origin anchors the slop and direction test on total travel, while previous lets each active
    // step report only the movement since the last event.
    val origin = down.position
    var previous = origin
    var active = false

    while (true) {
        val change = awaitPointerEvent(PointerEventPass.Main).changes
            .firstOrNull { it.id == down.id }
        // The tracked pointer is absent from this event, so the gesture ends as a cancel;
        // onDragCancel runs only if onDragStart already ran.
        if (change == null) {
            if (active) onDragCancel()
            return
        }
        if (!change.pressed) {
            if (active) onDragEnd()
            return
        }
        if (change.isConsumed) {
            if (active) onDragCancel()
            return
        }

        val delta = change.position - origin
        val mainDelta = nativeCarouselMainAxisDelta(direction, layoutDirection, delta)
        val crossDelta = when (direction) {
            NativeCarouselDirection.Horizontal -> delta.y
            NativeCarouselDirection.Vertical -> delta.x
        }

        if (!active) {
            val slop = viewConfiguration.touchSlop
            // The cross-axis check runs only until the drag starts: with slop 8, crossDelta 10 and
            // mainDelta 5 it returns and leaves the gesture to other handlers.
            if (abs(crossDelta) > slop && abs(crossDelta) > abs(mainDelta)) {
                return
            }
            if (abs(mainDelta) <= slop) {
                previous = change.position
                continue
            }
            active = true
            onDragStart()
            // The first step reports only the distance past the slop, so content does not jump:
            // slop 8 and mainDelta 20 give 12, and mainDelta -20 gives -12.
            val consumedSlop = mainDelta - sign(mainDelta) * slop
            if (consumedSlop != 0f) onDrag(consumedSlop)
            change.consume()
        } else {
            // After activation each step is measured from previous, not origin, so the onDrag
            // increments add up to the total travel minus the slop.
            val mainStep = nativeCarouselMainAxisDelta(
                direction,
                layoutDirection,
                change.position - previous,
            )
            if (mainStep != 0f) onDrag(mainStep)
            change.consume()
        }
        previous = change.position
    }
}

fun nativeCarouselClampIndex(index: Int, total: Int): Int =
    if (total <= 0) 0 else index.coerceIn(0, total - 1)

fun nativeCarouselBoundedIndex(
    target: Int,
    total: Int,
    loopNavigation: Boolean,
): Int {
    if (total <= 0) return 0
    // Loop mode wraps both ways: target -1 with total 5 gives ((-1 % 5) + 5) % 5 = 4, and target 7
    // gives 2; adding total undoes Kotlin's negative remainder.
    return if (loopNavigation) {
        ((target % total) + total) % total
    } else {
        target.coerceIn(0, total - 1)
    }
}

// Never shorter than 16 ms.
fun nativeCarouselAutoplayDelay(intervalMillis: Long, transitionDurationMillis: Int): Long =
    maxOf(
        16L,
        maxOf(
            intervalMillis.coerceAtLeast(0L),
            transitionDurationMillis.coerceAtLeast(0).toLong(),
        ),
    )

fun nativeCarouselKeyboardAction(
    direction: NativeCarouselDirection,
    key: Key,
): NativeCarouselKeyboardAction {
    // Enter and Space select in either direction and are checked before the axis-specific keys.
    if (key == Key.Enter || key == Key.Spacebar) {
        return NativeCarouselKeyboardAction.Select
    }

    return when (direction) {
        NativeCarouselDirection.Horizontal -> when (key) {
            Key.DirectionLeft,
            Key.PageDown,
            -> NativeCarouselKeyboardAction.Previous
            Key.DirectionRight,
            Key.PageUp,
            -> NativeCarouselKeyboardAction.Next
            else -> NativeCarouselKeyboardAction.None
        }
        NativeCarouselDirection.Vertical -> when (key) {
            Key.DirectionDown,
            Key.PageDown,
            -> NativeCarouselKeyboardAction.Previous
            Key.DirectionUp,
            Key.PageUp,
            -> NativeCarouselKeyboardAction.Next
            else -> NativeCarouselKeyboardAction.None
        }
    }
}
