/*
 * Defines composition locals for button content colour and group settings, the hover and pressed
 * colour blends, and a group container that publishes its settings to descendants. The blend
 * helpers alpha-composite a fixed white or black overlay onto a base colour. NativeButtonGroup
 * creates a context that survives recomposition, provides it with the group size and wave padding
 * through static locals, and lays the content out in a row or a column.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize

/**
 * Control points (0.4, 0) and (0.2, 1) give a curve that starts slowly and settles slowly at the
 * end.
 */
private val NaiveEasing: CubicBezierEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)
/**
 * The first control point sits at the origin, so the curve leaves at full speed and then
 * decelerates.
 */
internal val NaiveEaseOut: CubicBezierEasing = CubicBezierEasing(0f, 0f, 0.2f, 1f)

// ---------------------------------------------------------------------------
// Local composition values exposed for advanced customization.
// ---------------------------------------------------------------------------

/**
 * The content color to use inside a [NativeButton]. Override in a subtree to
 * restyle descendants.
 */
val LocalNativeButtonContentColor: ProvidableCompositionLocal<Color> =
    staticCompositionLocalOf(UnspecifiedContentColor)

/**
 * Optional override of the disabled text/icon content colors. Defaults to null.
 */
val LocalNativeButtonDisabledContentOverride: ProvidableCompositionLocal<NativeButtonDisabledContentOverride?> =
    staticCompositionLocalOf { null }

// ---------------------------------------------------------------------------
// Button group composition values and components.
// ---------------------------------------------------------------------------

internal val LocalNativeButtonGroupSize: ProvidableCompositionLocal<NativeSize?> =
    staticCompositionLocalOf { null }

internal val LocalNativeButtonGroupWaveOverflowPadding: ProvidableCompositionLocal<Dp?> =
    staticCompositionLocalOf { null }

internal val LocalNativeButtonGroupContext: ProvidableCompositionLocal<NativeButtonGroupContext?> =
    staticCompositionLocalOf { null }

// ---------------------------------------------------------------------------
// Interaction state: hover / pressed blend colors.
//
// A fixed overlay colour is composited over the resolved base colour.
// ---------------------------------------------------------------------------

/** Standard alpha-over composite of [overlayColor] (with [overlayAlpha]) onto [baseColor]. */
private fun naiveCompositeColor(baseColor: Color, overlayColor: Color, overlayAlpha: Float): Color {
    // Source-over alpha: a 0.16 overlay on an opaque base gives 0.16 + 1 × 0.84 = 1, while the
    // same overlay on a fully transparent base gives 0.16.
    val outAlpha = overlayAlpha + baseColor.alpha * (1f - overlayAlpha)
    // Both inputs are fully transparent here, so returning early avoids dividing by zero below.
    if (outAlpha <= 0f) return Color.Transparent
    // Each channel is weighted by its alpha and then divided by outAlpha; white at 0.16 over an
    // opaque red of 0.5 gives (0.16 + 0.42) / 1 = 0.58.
    val r = (overlayColor.red * overlayAlpha +
        baseColor.red * baseColor.alpha * (1f - overlayAlpha)) / outAlpha
    val g = (overlayColor.green * overlayAlpha +
        baseColor.green * baseColor.alpha * (1f - overlayAlpha)) / outAlpha
    val b = (overlayColor.blue * overlayAlpha +
        baseColor.blue * baseColor.alpha * (1f - overlayAlpha)) / outAlpha
    return Color(r, g, b, outAlpha)
}

// White overlay at 16% alpha.
internal fun createNaiveHoverColor(baseColor: Color): Color =
    naiveCompositeColor(baseColor, Color.White, 16f / 100f)

// Black overlay at 12% alpha.
internal fun createNaivePressedColor(baseColor: Color): Color =
    naiveCompositeColor(baseColor, Color.Black, 12f / 100f)

@Composable
fun NativeButtonGroup(
    modifier: Modifier = Modifier,
    vertical: Boolean = false,
    size: NativeSize? = null,
    waveOverflowPadding: Dp = 6.dp,
    content: @Composable () -> Unit,
) {
    // Keyed on vertical, so descendants keep the same context instance until the orientation
    // changes.
    val groupContext = remember(vertical) { NativeButtonGroupContext(vertical = vertical) }
    // These are static locals, so a changed value recomposes the whole content. A null size
    // provides the same value as the default.
    CompositionLocalProvider(
        LocalNativeButtonGroupSize provides size,
        LocalNativeButtonGroupWaveOverflowPadding provides waveOverflowPadding,
        LocalNativeButtonGroupContext provides groupContext,
    ) {
        // The caller's modifier goes on whichever container is chosen, not on the children.
        if (vertical) {
            Column(modifier = modifier) { content() }
        } else {
            Row(modifier = modifier) { content() }
        }
    }
}
