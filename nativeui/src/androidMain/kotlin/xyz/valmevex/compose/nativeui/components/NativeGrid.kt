/*
 * Lays out children in a grid whose column count and gaps can change with width. NativeGrid works
 * out the window width and passes it, with every other setting, to NativeGridMeasurePolicy. The
 * resolve extensions turn named breakpoints and the extra breakpoints map into a value for a given
 * width in dp. NativeGridItem wraps its content in a Box whose parent data carries span, offset,
 * suffix and an overflow flag, and the grid's itemModifier reaches each item through a composition
 * local. The measure policy writes the overflow flag back during measurement, which rebuilds the
 * item's scope.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Screen mode uses the window width only when it is positive. A zero or negative window width
 * falls back to the grid's own width.
 */
internal fun nativeGridResponsiveWidthDp(
    mode: NativeGridResponsiveMode,
    selfWidthDp: Float,
    windowWidthDp: Float,
): Float = when (mode) {
    NativeGridResponsiveMode.Self -> selfWidthDp
    NativeGridResponsiveMode.Screen -> if (windowWidthDp > 0f) windowWidthDp else selfWidthDp
}

// Picks the value of the largest breakpoint that does not exceed widthDp.
internal fun NativeResponsiveInt.resolve(widthDp: Float, fallback: Int): Int {
    // Entries from the breakpoints map come after the named ones, and maxByOrNull keeps the first
    // of equal maxima, so on a key clash the named value wins. Example: with s=2 and m=3 at 800
    // dp, only the 640 pair passes the filter, so the result is 2. Below 640 with no xs, fallback
    // is returned.
    return listOfNotNull(
        xs?.let { 0 to it },
        s?.let { 640 to it },
        m?.let { 1024 to it },
        l?.let { 1280 to it },
        xl?.let { 1536 to it },
        xxl?.let { 1920 to it },
        *breakpoints.map { it.key to it.value }.toTypedArray(),
    ).filter { (minWidthDp, _) -> widthDp >= minWidthDp }
        .maxByOrNull { (minWidthDp, _) -> minWidthDp }
        ?.second
        ?: fallback
}

// Picks the value of the largest breakpoint that does not exceed widthDp.
internal fun NativeResponsiveDp.resolve(widthDp: Float, fallback: Dp): Dp {
    // The filter uses >=, so a width of exactly 1024 dp selects m. A list left empty by the filter
    // returns fallback.
    return listOfNotNull(
        xs?.let { 0 to it },
        s?.let { 640 to it },
        m?.let { 1024 to it },
        l?.let { 1280 to it },
        xl?.let { 1536 to it },
        xxl?.let { 1920 to it },
        *breakpoints.map { it.key to it.value }.toTypedArray(),
    ).filter { (minWidthDp, _) -> widthDp >= minWidthDp }
        .maxByOrNull { (minWidthDp, _) -> minWidthDp }
        ?.second
        ?: fallback
}

/**
 * Defaults to the empty Modifier, so an item outside any NativeGrid gets no extra modifier.
 */
private val LocalNativeGridItemModifier = compositionLocalOf<Modifier> { Modifier }

@Composable
public fun NativeGrid(
    modifier: Modifier = Modifier,
    cols: Int = 24,
    colsResponsive: NativeResponsiveInt? = null,
    xGap: Dp = 0.dp,
    yGap: Dp = 0.dp,
    xGapResponsive: NativeResponsiveDp? = null,
    yGapResponsive: NativeResponsiveDp? = null,
    responsive: NativeGridResponsiveMode = NativeGridResponsiveMode.Self,
    itemResponsive: Boolean = false,
    collapsed: Boolean = false,
    collapsedRows: Int = 1,
    layoutShiftDisabled: Boolean = false,
    itemModifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Converts the window's container width from px to dp with the current density. The result is
    // a key of the remembered policy below, so a new window width builds a new policy.
    val windowWidthDp = with(LocalDensity.current) {
        LocalWindowInfo.current.containerSize.width.toDp().value
    }
    CompositionLocalProvider(LocalNativeGridItemModifier provides itemModifier) {
        // Every input is a key, so the same policy instance is reused until one of them changes by
        // equals. Layout then measures with the new instance.
        val measurePolicy = remember(
            responsive,
            windowWidthDp,
            layoutShiftDisabled,
            colsResponsive,
            cols,
            xGapResponsive,
            xGap,
            yGapResponsive,
            yGap,
            itemResponsive,
            collapsed,
            collapsedRows,
        ) {
            NativeGridMeasurePolicy(
                responsive = responsive,
                windowWidthDp = windowWidthDp,
                layoutShiftDisabled = layoutShiftDisabled,
                colsResponsive = colsResponsive,
                cols = cols,
                xGapResponsive = xGapResponsive,
                xGap = xGap,
                yGapResponsive = yGapResponsive,
                yGap = yGap,
                collapsed = collapsed,
                collapsedRows = collapsedRows,
                itemResponsive = itemResponsive,
            )
        }
        // Each child emitted by content becomes one measurable. The policy treats children without
        // item parent data as span 1 and offset 0.
        Layout(
            content = content,
            modifier = modifier,
            measurePolicy = measurePolicy,
        )
    }
}

@Composable
public fun NativeGridItem(
    modifier: Modifier = Modifier,
    span: Int = 1,
    offset: Int = 0,
    suffix: Boolean = false,
    spanResponsive: NativeResponsiveInt? = null,
    offsetResponsive: NativeResponsiveInt? = null,
    content: @Composable NativeGridItemScope.() -> Unit,
) {
    // Set by NativeGridMeasurePolicy through the parent data when collapsing hides items.
    val overflowState = remember { mutableStateOf(false) }
    // Keyed on the flag's value, so content receives a new scope carrying the updated overflow
    // after the policy flips it.
    val scope = remember(overflowState.value) {
        NativeGridItemScope(overflow = overflowState.value)
    }
    val itemModifier = LocalNativeGridItemModifier.current
    // The parent data modifier goes last in the chain so the grid's measure policy can read span,
    // offset and the overflow state from this child's measurable.
    Box(
        modifier = itemModifier
            .then(modifier)
            .then(
                NativeGridItemParentDataModifier(
                    span = span,
                    offset = offset,
                    suffix = suffix,
                    spanResponsive = spanResponsive,
                    offsetResponsive = offsetResponsive,
                    overflowState = overflowState,
                ),
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        scope.content()
    }
}
