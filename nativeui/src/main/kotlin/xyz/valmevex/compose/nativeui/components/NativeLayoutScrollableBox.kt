/*
 * Puts layout content in a box and picks how it scrolls: a plain box with no scrolling, a box with
 * the platform's vertical scroll, or the library's scrollbar container shown on hover. Every
 * branch applies contentPadding only when it is above zero. In the Hidden and Native branches the
 * padding comes after verticalScroll, so the padding scrolls with the content.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
internal fun NativeLayoutScrollableBox(
	modifier: Modifier,
	scrollable: Boolean,
	scrollbarMode: NativeLayoutScrollbarMode,
	scrollState: ScrollState,
	contentPadding: Dp = 0.dp,
	inverted: Boolean = false,
	content: @Composable BoxScope.() -> Unit,
) {
    // When scrolling is off, the scrollbar mode and the scroll state are ignored.
    if (!scrollable) {
        Box(
            modifier = modifier.then(if (contentPadding > 0.dp) Modifier.padding(contentPadding) else Modifier),
            content = content,
        )
    }
    else if (scrollbarMode == NativeLayoutScrollbarMode.Hidden) {
        Box(
            modifier = modifier.verticalScroll(scrollState)
                .then(if (contentPadding > 0.dp) Modifier.padding(contentPadding) else Modifier),
            content = content,
        )
    }
    else if (scrollbarMode == NativeLayoutScrollbarMode.Native) {
        Box(
            modifier = modifier.verticalScroll(scrollState)
                .then(if (contentPadding > 0.dp) Modifier.padding(contentPadding) else Modifier),
            content = content,
        )
    }
    else {
        // Scrollbar drawn by the library, shown while hovering.
        val scrollbarState = rememberNativeScrollbarState(scrollState)
        NativeScrollbar(
            modifier,
            scrollbarState,
            trigger = NativeScrollbarTrigger.Hover,
            inverted = inverted,
        ) {
            // In this branch the caller's modifier goes to the scrollbar container, so this inner
            // box gets only the padding.
            Box(
                modifier = if (contentPadding > 0.dp) Modifier.padding(contentPadding) else Modifier,
                content = content,
            )
        }
    }
}
