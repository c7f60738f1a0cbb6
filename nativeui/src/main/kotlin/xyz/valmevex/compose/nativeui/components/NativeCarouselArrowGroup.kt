package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Lays out the previous and next arrow buttons of a carousel, in a column or a row by placement.
// Members used here, declared elsewhere in the file:
// private fun NativeCarouselArrowButton(forward: Boolean, direction: NativeCarouselDirection, enabled: Boolean, contentDescription: String, onClick: () -> Unit)
// private fun NativeCarouselDotPlacement.arrowAlignment(): Alignment
// private fun NativeCarouselDotPlacement.arrowPadding(): PaddingValues
@Composable
internal fun BoxScope.NativeCarouselArrowGroup(
    state: NativeCarouselState,
    placement: NativeCarouselDotPlacement,
    direction: NativeCarouselDirection,
) {
    // Side placements stack the arrows vertically; all others place them in a row.
    val verticalGroup = placement == NativeCarouselDotPlacement.Left ||
        placement == NativeCarouselDotPlacement.Right
    val locale = NativeThemeDefaults.locale
    // Computed once and shared by both branches, so side placements and other placements differ
    // only in the axis the buttons are stacked on.
    val modifier = Modifier
        .align(arrowAlignment(placement))
        .padding(arrowPadding(placement))
    if (verticalGroup) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Previous is emitted first, so it sits above next in the column and at the start of
            // the row. Each onClick is remembered with state as the key, so the same bound
            // reference survives recomposition and is replaced only when a different state object
            // is passed.
            NativeCarouselArrowButton(
                forward = false,
                direction = direction,
                enabled = state.canPrev,
                contentDescription = locale.t("carousel.previous", fallback = "Previous carousel page"),
                onClick = remember(state) { state::prev },
            )
            // Enabled follows state.canNext, so when next is unavailable the button stays in place
            // but is disabled instead of being removed.
            NativeCarouselArrowButton(
                forward = true,
                direction = direction,
                enabled = state.canNext,
                contentDescription = locale.t("carousel.next", fallback = "Next carousel page"),
                onClick = remember(state) { state::next },
            )
        }
    } else {
        // Same pair and 12.dp gap as the column, applied horizontally.
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            NativeCarouselArrowButton(
                forward = false,
                direction = direction,
                enabled = state.canPrev,
                contentDescription = locale.t("carousel.previous", fallback = "Previous carousel page"),
                onClick = remember(state) { state::prev },
            )
            NativeCarouselArrowButton(
                forward = true,
                direction = direction,
                enabled = state.canNext,
                contentDescription = locale.t("carousel.next", fallback = "Next carousel page"),
                onClick = remember(state) { state::next },
            )
        }
    }
}
