/*
 * Renders the strip of page dots, one per index from 0 to state.total − 1. Side placements get a
 * column; all others get a row. Each dot selects its own page through state.to. Its onPrev and
 * onNext move the carousel and then focus the dot for the new page, using a list of focus
 * requesters rebuilt whenever total changes. The trigger is first narrowed to what the platform
 * supports. Both branches wire the dots identically and differ only in container, spacing axis and
 * the vertical flag.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.LocalNativePlatformInfo
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Lays out the row or column of navigation dots, wires each dot to select, previous and next
// actions, and keeps focus requesters for the dots.
@Composable
internal fun BoxScope.NativeCarouselDots(
    state: NativeCarouselState,
    type: NativeCarouselDotType,
    placement: NativeCarouselDotPlacement,
    trigger: NativeCarouselTrigger,
    keyboard: Boolean,
    direction: NativeCarouselDirection,
    showArrow: Boolean,
) {
    val carouselTokens = NativeThemeDefaults.semantic.carousel
    val locale = NativeThemeDefaults.locale
    val platform = LocalNativePlatformInfo.current
    val supportsMouseHover = platform.capabilities.supportsMouseHover
    // Computed once and shared by every dot, so a Hover trigger can be replaced on platforms
    // without a mouse pointer.
    val effectiveTrigger = nativeCarouselTriggerForCapabilities(trigger, supportsMouseHover)

    // Keyed on total so the list always has one requester per dot and the index lookups below stay
    // in range. A change in total builds fresh requesters.
    val focusRequesters = remember(state.total) {
        List(state.total) { FocusRequester() }
    }

    val isVertical = placement == NativeCarouselDotPlacement.Left ||
        placement == NativeCarouselDotPlacement.Right
    // Alignment and padding are chosen together with showArrow, keeping the dots out of the arrow
    // group's corner.
    val containerModifier = Modifier
        .align(placement.dotAlignment(showArrow))
        .padding(dotPadding(placement, showArrow))

    if (isVertical) {
        // Container semantics come from setDotsSemantics; the block is remembered per locale, so
        // it is rebuilt only when the locale changes.
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = containerModifier
                .semantics(
                    mergeDescendants = false,
                    properties = remember(locale) {
                        { setDotsSemantics(locale, this) }
                    },
                ),
        ) {
            // With total 0 the loop does nothing and the column is empty.
            for (index in 0 until state.total) {
                val selected = index == state.currentIndex
                val focusRequester = focusRequesters[index]
                // Labels are 1-based: index 0 is announced with index 1, or "Carousel page 1" as
                // the fallback.
                val label = locale.t("carousel.page", mapOf("index" to index + 1), "Carousel page ${index + 1}")
                // Callbacks are remembered per state (and per index or requester list) so each dot
                // gets stable lambdas across recompositions.
                NativeCarouselDot(
                    active = selected,
                    type = type,
                    vertical = true,
                    tokens = carouselTokens,
                    trigger = effectiveTrigger,
                    supportsMouseHover = supportsMouseHover,
                    keyboard = keyboard,
                    direction = direction,
                    focusRequester = focusRequester,
                    contentDescription = label,
                    onSelect = remember(state, index) { { state.to(index) } },
                    onPrev = remember(state, focusRequesters) {
                        {
                            // When the state reports no previous page, nothing moves and focus
                            // stays put.
                            if (state.canPrev) {
                                // Worked out before prev() changes currentIndex. At index 0 it
                                // wraps to the last dot, e.g. total 5 → 4.
                                val previousIndex = if (state.currentIndex > 0) {
                                    state.currentIndex - 1
                                } else {
                                    state.total - 1
                                }
                                state.prev()
                                // Focus follows the move, so repeated Previous presses keep
                                // walking along the dots.
                                focusRequesters[previousIndex].requestFocus()
                            }
                        }
                    },
                    onNext = remember(state, focusRequesters) {
                        {
                            // When the state reports no next page, nothing moves and focus stays
                            // put.
                            if (state.canNext) {
                                // Also worked out before next(). From the last dot it wraps to 0,
                                // e.g. index 4 of 5 → 0.
                                val nextIndex = if (state.currentIndex < state.total - 1) {
                                    state.currentIndex + 1
                                } else {
                                    0
                                }
                                state.next()
                                focusRequesters[nextIndex].requestFocus()
                            }
                        }
                    },
                )
            }
        }
    } else {
        // Same wiring as the column branch, but dots are laid out in a row and line dots run
        // horizontally.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            modifier = containerModifier
                .semantics(
                    mergeDescendants = false,
                    properties = remember(locale) {
                        { setDotsSemantics(locale, this) }
                    },
                ),
        ) {
            for (index in 0 until state.total) {
                val selected = index == state.currentIndex
                val focusRequester = focusRequesters[index]
                val label = locale.t("carousel.page", mapOf("index" to index + 1), "Carousel page ${index + 1}")
                NativeCarouselDot(
                    active = selected,
                    type = type,
                    vertical = false,
                    tokens = carouselTokens,
                    trigger = effectiveTrigger,
                    supportsMouseHover = supportsMouseHover,
                    keyboard = keyboard,
                    direction = direction,
                    focusRequester = focusRequester,
                    contentDescription = label,
                    onSelect = remember(state, index) { { state.to(index) } },
                    onPrev = remember(state, focusRequesters) {
                        {
                            // Same rule as the column: no previous page means no move and no focus
                            // change.
                            if (state.canPrev) {
                                // Taken before prev() runs; index 0 of 5 focuses dot 4.
                                val previousIndex = if (state.currentIndex > 0) {
                                    state.currentIndex - 1
                                } else {
                                    state.total - 1
                                }
                                state.prev()
                                focusRequesters[previousIndex].requestFocus()
                            }
                        }
                    },
                    onNext = remember(state, focusRequesters) {
                        {
                            // Same rule as the column: no next page means no move and no focus
                            // change.
                            if (state.canNext) {
                                // Taken before next() runs; index 4 of 5 focuses dot 0.
                                val nextIndex = if (state.currentIndex < state.total - 1) {
                                    state.currentIndex + 1
                                } else {
                                    0
                                }
                                state.next()
                                focusRequesters[nextIndex].requestFocus()
                            }
                        }
                    },
                )
            }
        }
    }
}
