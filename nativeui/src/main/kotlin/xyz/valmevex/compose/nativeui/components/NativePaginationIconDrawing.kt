/*
 * Holds the quick-jump menu's hover flag and the pieces that draw the pagination control. The
 * pointer enter and exit handlers both write one shared MutableState, so anything reading it
 * recomposes when the pointer crosses the menu. The draw functions pick a direction or fast-icon
 * path and fill it with drawPath, which fills by default. The command functions add outlines to a
 * NativePaginationPathBuilder whose coordinates lie roughly between 2 and 18 around a center of
 * (10, 10).
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.text.style.TextAlign
import xyz.valmevex.compose.nativeui.theme.NativeSelectTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Hover flag of the quick-jump menu, backed by its mutable state.
private var MutableState<Boolean>.quickJumpMenuHovered: Boolean
    get() = value
    set(value) {
        // The setter writes straight into the state's value, so a Compose reader of the state is
        // notified of the change.
        this.value = value
    }

internal fun AwaitPointerEventScope.onQuickJumpMenuPointerEnter(
    hoveredState: MutableState<Boolean>,
    event: PointerEvent,
) {
    // Together with the exit handler below, this keeps the state true only from an enter until the
    // next exit.
    hoveredState.quickJumpMenuHovered = true
}

internal fun AwaitPointerEventScope.onQuickJumpMenuPointerExit(
    hoveredState: MutableState<Boolean>,
    event: PointerEvent,
) {
    hoveredState.quickJumpMenuHovered = false
}

@Composable
internal fun RowScope.quickJumpMenuOptionLabel(option: Int, selectTokens: NativeSelectTokens) {
    // The label fills the row width and centers its text, so one-digit and two-digit options such
    // as 5 and 50 share the same center line.
    Text(
        text = "$option",
        modifier =
            Modifier
                .fillMaxWidth(),
        color = NativeThemeDefaults.palette.text,
        fontSize = selectTokens.menuFontSizeSmall,
        textAlign = TextAlign.Center,
    )
}

internal fun DrawScope.drawNativePaginationArrow(
    forward: Boolean,
    color: Color,
) {
    // Forward chooses the right-pointing outline and backward chooses the left-pointing one.
    val path = if (forward) nativePaginationForwardIconPath() else nativePaginationBackwardIconPath()
    drawPath(path, color = color)
}

internal fun DrawScope.drawNativePaginationFastIcon(
    backward: Boolean,
    active: Boolean,
    color: Color,
) {
    // If not active, the icon is drawn with nativePaginationDrawMoreIcon in the same color rather
    // than a fast arrow, so the backward flag matters only when active is true.
    if (active) {
        val path =
            if (backward) {
                nativePaginationFastBackwardIconPath()
            } else {
                nativePaginationFastForwardIconPath()
            }
        drawPath(path, color = color)
    } else {
        nativePaginationDrawMoreIcon(color)
    }
}

// Outline of the single forward (right) arrow.
internal fun NativePaginationPathBuilder.nativePaginationForwardIconCommands() {
    // The chevron's outer tip is near (13.79, 10) and its inner notch is at (12.2155, 10.0005).
    // Both arms are traced as closed outlines with rounded ends, so the shape can be filled rather
    // than stroked.
    moveTo(7.73271f, 4.20694f)
    cubicTo(8.03263f, 3.92125f, 8.50737f, 3.93279f, 8.79306f, 4.23271f)
    lineTo(13.7944f, 9.48318f)
    cubicTo(14.0703f, 9.77285f, 14.0703f, 10.2281f, 13.7944f, 10.5178f)
    lineTo(8.79306f, 15.7682f)
    cubicTo(8.50737f, 16.0681f, 8.03263f, 16.0797f, 7.73271f, 15.794f)
    cubicTo(7.43279f, 15.5083f, 7.42125f, 15.0336f, 7.70694f, 14.7336f)
    lineTo(12.2155f, 10.0005f)
    lineTo(7.70694f, 5.26729f)
    cubicTo(7.42125f, 4.96737f, 7.43279f, 4.49264f, 7.73271f, 4.20694f)
    close()
}

// Outline of the single backward (left) arrow.
internal fun NativePaginationPathBuilder.nativePaginationBackwardIconCommands() {
    // This mirrors the forward outline across x = 10, so the x-coordinates pair up to about 20.
    // For example, 7.73271 + 12.2674 is about 20, and the tips sit at 13.79 and 6.21.
    moveTo(12.2674f, 15.793f)
    cubicTo(11.9675f, 16.0787f, 11.4927f, 16.0672f, 11.2071f, 15.7673f)
    lineTo(6.20572f, 10.5168f)
    cubicTo(5.9298f, 10.2271f, 5.9298f, 9.7719f, 6.20572f, 9.48223f)
    lineTo(11.2071f, 4.23177f)
    cubicTo(11.4927f, 3.93184f, 11.9675f, 3.92031f, 12.2674f, 4.206f)
    cubicTo(12.5673f, 4.49169f, 12.5789f, 4.96642f, 12.2932f, 5.26634f)
    lineTo(7.78458f, 9.99952f)
    lineTo(12.2932f, 14.7327f)
    cubicTo(12.5789f, 15.0326f, 12.5673f, 15.5074f, 12.2674f, 15.793f)
    close()
}

// Outline of the fast-backward arrow.
internal fun NativePaginationPathBuilder.nativePaginationFastBackwardIconCommands() {
    // A shaft runs from x ≈ 4.52 to 17.25 between y = 9.25 and 10.75, so it is 1.5 units thick.
    // The arrowhead's rounded point is at x ≈ 2 on the center line.
    moveTo(8.73171f, 16.7949f)
    cubicTo(9.03264f, 17.0795f, 9.50733f, 17.0663f, 9.79196f, 16.7654f)
    cubicTo(10.0766f, 16.4644f, 10.0634f, 15.9897f, 9.76243f, 15.7051f)
    lineTo(4.52339f, 10.75f)
    lineTo(17.2471f, 10.75f)
    cubicTo(17.6613f, 10.75f, 17.9971f, 10.4142f, 17.9971f, 10.0f)
    cubicTo(17.9971f, 9.58579f, 17.6613f, 9.25f, 17.2471f, 9.25f)
    lineTo(4.52112f, 9.25f)
    lineTo(9.76243f, 4.29275f)
    cubicTo(10.0634f, 4.00812f, 10.0766f, 3.53343f, 9.79196f, 3.2325f)
    cubicTo(9.50733f, 2.93156f, 9.03264f, 2.91834f, 8.73171f, 3.20297f)
    lineTo(2.31449f, 9.27241f)
    cubicTo(2.14819f, 9.4297f, 2.04819f, 9.62981f, 2.01448f, 9.8386f)
    cubicTo(2.00308f, 9.89058f, 1.99707f, 9.94459f, 1.99707f, 10.0f)
    cubicTo(1.99707f, 10.0576f, 2.00356f, 10.1137f, 2.01585f, 10.1675f)
    cubicTo(2.05084f, 10.3733f, 2.15039f, 10.5702f, 2.31449f, 10.7254f)
    lineTo(8.73171f, 16.7949f)
    close()
}

// Outline of the fast-forward arrow.
internal fun NativePaginationPathBuilder.nativePaginationFastForwardIconCommands() {
    // This mirrors the fast-backward outline across x = 10. For example, 8.73171 + 11.2654 is
    // about 20, the shaft again spans y 9.25 to 10.75, and the point is at x = 18.
    moveTo(11.2654f, 3.20511f)
    cubicTo(10.9644f, 2.92049f, 10.4897f, 2.93371f, 10.2051f, 3.23464f)
    cubicTo(9.92049f, 3.53558f, 9.93371f, 4.01027f, 10.2346f, 4.29489f)
    lineTo(15.4737f, 9.25f)
    lineTo(2.75f, 9.25f)
    cubicTo(2.33579f, 9.25f, 2.0f, 9.58579f, 2.0f, 10.000001f)
    cubicTo(2.0f, 10.4142f, 2.33579f, 10.75f, 2.75f, 10.75f)
    lineTo(15.476f, 10.75f)
    lineTo(10.2346f, 15.7073f)
    cubicTo(9.93371f, 15.9919f, 9.92049f, 16.4666f, 10.2051f, 16.7675f)
    cubicTo(10.4897f, 17.0684f, 10.9644f, 17.0817f, 11.2654f, 16.797f)
    lineTo(17.6826f, 10.7276f)
    cubicTo(17.8489f, 10.5703f, 17.9489f, 10.3702f, 17.9826f, 10.1614f)
    cubicTo(17.994f, 10.1094f, 18.0f, 10.0554f, 18.0f, 10.000001f)
    cubicTo(18.0f, 9.94241f, 17.9935f, 9.88633f, 17.9812f, 9.83246f)
    cubicTo(17.9462f, 9.62667f, 17.8467f, 9.42976f, 17.6826f, 9.27455f)
    lineTo(11.2654f, 3.20511f)
    close()
}
