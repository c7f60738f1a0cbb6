/*
 * Renders a popover surface from theme tokens and caller-supplied sizes. NativePopoverBody first
 * builds one size modifier from the width and height bounds, then either hands the bare, shadowed
 * box to raw content or wraps header, content and footer in a clipped, coloured column.
 * NativePopoverContent pads each slot and decides whether it stretches.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativePopoverTokens

// Lays out a boxed popover with optional header and footer slots.
@Composable
internal fun NativePopoverBody(
    tokens: NativePopoverTokens,
    raw: Boolean,
    scrollable: Boolean,
    width: Dp?,
    minWidth: Dp?,
    maxWidth: Dp?,
    maxHeight: Dp?,
    contentPadding: PaddingValues,
    headerPadding: PaddingValues,
    footerPadding: PaddingValues,
    header: (@Composable () -> Unit)?,
    footer: (@Composable () -> Unit)?,
    content: @Composable () -> Unit,
) {
    val shape = RoundedCornerShape(tokens.borderRadius)
    // A raw popover passes zero as the radius, since no rounded clip is drawn around its content.
    val shadowModifier = Modifier
        .nativePopoverBoxShadow(
            if (raw) 0.dp else tokens.borderRadius,
            tokens.boxShadow,
        )
    val hasHeaderOrFooter = header != null || footer != null
    // Slots stretch only when the popover has a set or minimum width. Otherwise each slot wraps
    // its own content, and the widest slot sets the box width.
    val fillSlotWidth = width != null || minWidth != null

    // Scrolling needs a finite height. When a scrollable popover has no maxHeight, it falls back
    // to NativePopoverDefaultScrollableMaxHeight.
    val resolvedMaxHeight = if (scrollable) {
        maxHeight ?: NativePopoverDefaultScrollableMaxHeight
    } else {
        maxHeight
    }
    // The fixed width comes before widthIn, so it wins. For example, width 200.dp with maxWidth
    // 150.dp still measures 200.dp.
    val sizeModifier = Modifier
        .then(if (width != null) Modifier.width(width) else Modifier)
        .then(
            when {
                // When both bounds are given, one widthIn call applies them together. For example,
                // 120.dp to 320.dp.
                minWidth != null && maxWidth != null -> {
                    Modifier.widthIn(minWidth, maxWidth)
                }
                minWidth != null -> Modifier.widthIn(min = minWidth)
                maxWidth != null -> Modifier.widthIn(max = maxWidth)
                else -> Modifier
            },
        )
        .then(
            if (resolvedMaxHeight != null) {
                Modifier.heightIn(max = resolvedMaxHeight)
            } else {
                Modifier
            },
        )

    // Raw mode skips the clip, background, text colour, padding and slots. The caller's content
    // draws everything inside the sized, shadowed box.
    if (raw) {
        Box(modifier = sizeModifier.then(shadowModifier), contentAlignment = Alignment.TopStart) {
            content()
        }
        return
    }

    // Text inside the popover inherits tokens.textColor unless a child overrides it.
    CompositionLocalProvider(LocalContentColor provides tokens.textColor) {
        // The shadow modifier comes before the clip, so the rounded clip does not cut what it
        // draws.
        Box(
            modifier = sizeModifier
                .then(shadowModifier)
                .clip(shape)
                .background(tokens.color),
            contentAlignment = Alignment.TopStart,
        ) {
            // The header and footer sit inside the scrolled column, so they scroll along with the
            // content.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier),
            ) {
                if (header != null) {
                    NativePopoverContent(headerPadding, fillSlotWidth) { header() }
                }
                NativePopoverContent(
                    padding = contentPadding,
                    fillWidth = fillSlotWidth,
                    content = content,
                )
                if (footer != null) {
                    NativePopoverContent(footerPadding, fillSlotWidth) { footer() }
                }
            }
        }
    }
}

/**
 * Each slot gets its own padding. Because fillMaxWidth comes before padding, the padding insets
 * the content within the full width.
 */
@Composable
private fun ColumnScope.NativePopoverContent(
    padding: PaddingValues,
    fillWidth: Boolean,
    content: @Composable () -> Unit,
) {
    Box(
        modifier = Modifier
            .then(if (fillWidth) Modifier.fillMaxWidth() else Modifier)
            .padding(padding),
        contentAlignment = Alignment.TopStart,
    ) {
        content()
    }
}
