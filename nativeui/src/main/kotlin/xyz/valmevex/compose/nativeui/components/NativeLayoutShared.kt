/*
 * Supplies what the layout regions share: layer colours, position modifiers, remembered state
 * holders and composition locals, and a two-way link between a region's scroll state and its entry
 * in NativeLayoutState. In that link, one effect writes each new scroll offset into the state and
 * passes it to onScroll. The other collects the stored offset for the key and animates the scroll
 * there, so writing an offset to the state moves the region.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

private val NativeLayoutEasing = CubicBezierEasing(
    a = 0.4f,
    b = 0f,
    c = 0.2f,
    d = 1f,
)

/**
 * Null means no container has provided a width; the sider then turns breakpoint collapsing off.
 */
internal val LocalNativeLayoutContainerWidthPx = staticCompositionLocalOf<Int?> { null }

/**
 * Defaults to null. The sider provides its collapsed flag here only in Width collapse mode and
 * provides null in Transform mode.
 */
public val LocalNativeLayoutSiderCollapsed: ProvidableCompositionLocal<Boolean?> = staticCompositionLocalOf { null }

@Composable
public fun rememberNativeLayoutState(): NativeLayoutState = remember { NativeLayoutState() }

@Composable
public fun rememberNativeLayoutScrollController(): NativeLayoutScrollController = remember { NativeLayoutScrollController() }

@Composable
internal fun layoutLayerColors(
    layer: NativeLayoutLayer,
    embedded: Boolean = false,
    inverted: Boolean,
): NativeLayoutLayerColors {
    // Inversion applies only to a light palette. In a dark palette the inverted flag changes
    // nothing: a Header stays palette.card either way. Embedded affects only the Root layer, and
    // only in a light palette.
    val palette = NativeThemeDefaults.palette
    val invertedBackground = Color(0xFF001428)
    val divider = if (palette.isDark) Color(0x17FFFFFF) else Color(0xFFEFEFF5)
    val background = when (layer) {
        NativeLayoutLayer.Root -> when {
            inverted && !palette.isDark -> invertedBackground
            embedded && !palette.isDark -> palette.cardAlt
            else -> palette.body
        }

        NativeLayoutLayer.Header -> if (inverted && !palette.isDark) invertedBackground else palette.card
        NativeLayoutLayer.Footer -> when {
            inverted && !palette.isDark -> invertedBackground
            palette.isDark -> palette.card
            else -> palette.cardAlt
        }

        NativeLayoutLayer.Sider -> if (inverted && !palette.isDark) invertedBackground else palette.card
    }
    return NativeLayoutLayerColors(
        background = background,
        text = if (inverted && !palette.isDark) Color.White else palette.text,
        border = if (inverted && !palette.isDark) invertedBackground else divider,
    )
}

internal fun Modifier.layoutPositionModifier(
    position: NativeLayoutPosition,
): Modifier = when (position) {
    NativeLayoutPosition.Static -> this
    NativeLayoutPosition.Absolute -> this
}

internal fun Modifier.layoutRootPositionModifier(
    position: NativeLayoutPosition,
): Modifier = when (position) {
    NativeLayoutPosition.Static -> this
    NativeLayoutPosition.Absolute -> this.fillMaxSize()
}

// Reports scroll offsets to the layout state and applies offsets requested through the state back to the scroll state.
@Composable
internal fun BindNativeLayoutScrollState(
    scrollState: ScrollState,
    scrollable: Boolean,
    state: NativeLayoutState?,
    stateKey: String?,
    onScroll: ((Int) -> Unit)?,
) {
    // Any key change restarts this effect, and first becomes true again, so the first value after
    // a restart is not stored either.
    LaunchedEffect(scrollState, scrollable, state, stateKey, onScroll) {
        // The first value is the offset before any stored offset is applied, so it is not written
        // to the state.
        var first = true
        snapshotFlow { scrollState.value }
            .collect { value ->
                if (scrollable) {
                    if (!first) state?.setScroll(stateKey, value)
                    onScroll?.invoke(value)
                }
                first = false
            }
    }
    LaunchedEffect(scrollState, scrollable, state, stateKey) {
        if (!scrollable || state == null) return@LaunchedEffect
        // The offset is paired with maxValue, so a stored offset past the end of the content is
        // applied again as the content grows.
        snapshotFlow { state.scrollOf(stateKey) to scrollState.maxValue }
            .collect { (requested, maxValue) ->
                val target = requested.coerceAtMost(maxValue)
                // Example: a stored 900 with maxValue 600 gives a target of 600. The equality
                // check stops an animation when the region is already there, such as right after
                // the first effect stored this same offset.
                if (target != scrollState.value) scrollState.animateScrollTo(target)
            }
    }
}
