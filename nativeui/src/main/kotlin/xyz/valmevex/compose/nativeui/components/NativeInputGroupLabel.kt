/*
 * Draws one label segment of an input group and adopts the group's shape so that only the outer
 * corners of the whole group are rounded. Size and border come from the explicit argument, then
 * the theme's input defaults, then a fixed fallback. When a group context is present, the label
 * registers itself there and reads back its position and the group's member count.
 * nativeInputGroupShape turns that position into corner radii.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

@Composable
fun NativeInputGroupLabel(
    text: String,
    modifier: Modifier = Modifier,
    size: NativeSize? = null,
    bordered: Boolean? = null,
    content: (@Composable () -> Unit)? = null,
) {
    val palette = NativeThemeDefaults.palette
    val metrics = NativeThemeDefaults.metrics
    val inputDefaults = NativeThemeDefaults.componentDefaults.input

    // With no size argument and no input defaults in the theme, this falls through to Medium,
    // which picks metrics.heightMedium and 14.sp.
    val resolvedSize = size ?: inputDefaults?.size ?: NativeSize.Medium
    val resolvedBordered = bordered ?: inputDefaults?.bordered ?: true

    val height = when (resolvedSize) {
        NativeSize.Tiny -> metrics.heightTiny
        NativeSize.Small -> metrics.heightSmall
        NativeSize.Medium -> metrics.heightMedium
        NativeSize.Large -> metrics.heightLarge
    }

    val labelFontSize = when (resolvedSize) {
        NativeSize.Tiny -> 12.sp
        NativeSize.Small -> 14.sp
        NativeSize.Medium -> 14.sp
        NativeSize.Large -> 15.sp
    }

    val context = LocalNativeInputGroupContext.current
    // Stable identity of this label inside the surrounding input group
    val key = remember { Any() }
    // The label registers when it enters composition and unregisters when it leaves. Keying on
    // context means that moving to a different group re-registers it there.
    DisposableEffect(context, key) {
        context?.register(key)
        onDispose { context?.unregister(key) }
    }
    // Without a group context the index is -1 and the count is 0, so the shape below falls back to
    // fully rounded corners.
    val index = context?.indexOf(key) ?: -1
    val count = context?.count ?: 0
    val shape = nativeInputGroupShape(metrics.radiusSmall, context != null, index, count)

    Box(
        modifier = modifier
            .height(height)
            .background(palette.cardAlt, shape)
            .then(if (resolvedBordered) Modifier.border(1.dp, palette.border, shape) else Modifier)
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        // A content lambda replaces the text entirely, so labelFontSize and palette.text apply
        // only to the default Text.
        if (content != null) {
            content()
        } else {
            Text(
                text = text,
                color = palette.text,
                fontSize = labelFontSize,
            )
        }
    }
}

/**
 * Example: with groupCount 3, index 0 rounds only the start corners, index 2 rounds only the end
 * corners, and index 1 gets square corners.
 */
fun nativeInputGroupShape(
    radius: Dp,
    inGroup: Boolean,
    groupIndex: Int,
    groupCount: Int,
): RoundedCornerShape = if (!inGroup || groupCount <= 1 || groupIndex < 0) {
    // A standalone label, a group with a single member, or a negative index all get full rounding.
    RoundedCornerShape(radius)
} else if (groupIndex == 0) {
    RoundedCornerShape(topStart = radius, bottomStart = radius, topEnd = 0.dp, bottomEnd = 0.dp)
} else if (groupIndex == groupCount - 1) {
    RoundedCornerShape(topEnd = radius, bottomEnd = radius, topStart = 0.dp, bottomStart = 0.dp)
} else {
    RoundedCornerShape(0.dp)
}
