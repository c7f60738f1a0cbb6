/*
 * Draws a button's visual slot, switching between a spinner and caller content as `loading`
 * changes, inside a box fixed at `spinnerSize`. One color drives the spinner and is passed to the
 * content through two composition locals.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * Static local that falls back to Color.Unspecified where nothing provides it; changing a provided
 * value recomposes the whole subtree under the provider.
 */
val LocalNativeButtonContentColor: ProvidableCompositionLocal<Color> =
    staticCompositionLocalOf { Color.Unspecified }

/**
 * Switches between the loading spinner and the slot content, providing the
 * given color as the content color of the slot.
 */
@Composable
private fun AnimatedVisibilityScope.nativeButtonVisualSlotContent(
    loading: Boolean,
    durationMillis: Int,
    spinnerSize: Dp,
    color: Color,
    spinProps: NativeButtonSpinProps,
    content: (@Composable () -> Unit)?
) {
    NativeIconSwitchTransition(
        targetState = loading,
        durationMillis = durationMillis,
        initialScale = 0.75f,
        targetScale = 0.75f,
        label = "nativeButtonIconSwitch"
    ) { isLoading ->
        Box(
            modifier = Modifier.size(spinnerSize),
            contentAlignment = Alignment.Center
        ) {
            // Branch on the lambda's isLoading rather than the outer loading flag.
            if (isLoading) {
                NativeButtonSpinner(spinnerSize, color, spinProps)
            } else {
                // Both locals carry the same color, so Material3 content reading LocalContentColor
                // and code reading the button-specific local match.
                CompositionLocalProvider(
                    LocalNativeButtonContentColor provides color,
                    LocalContentColor provides color
                ) {
                    // Null content leaves the box empty, but it still takes up `spinnerSize`, so
                    // the layout keeps its size.
                    content?.invoke()
                }
            }
        }
    }
}
