/*
 * Holds the state logic and small content helpers behind the pagination component. Page, page size
 * and jumper text live in Compose state holders that are read and written through thin accessor
 * functions. Each page change goes through updatePage, which clamps the target, stores it
 * internally only when the caller supplies no page, and then notifies the callback. updatePageSize
 * and commitJumper both finish by calling updatePage. The composable helpers show caller-supplied
 * prev and next content when it is given, and the default arrows or icons otherwise.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeLocale
import xyz.valmevex.compose.nativeui.theme.NativePaginationTokens

/**
 * Tiny and Small share the small icon size, so only three icon sizes exist for four component
 * sizes.
 */
internal fun NativePaginationTokens.buttonIconSize(size: NativeSize) = when (size) {
    NativeSize.Tiny, NativeSize.Small -> buttonIconSizeSmall
    NativeSize.Medium -> buttonIconSizeMedium
    NativeSize.Large -> buttonIconSizeLarge
}

internal fun readInnerPage(innerPage: MutableIntState): Int = innerPage.intValue

internal fun writeInnerPage(innerPage: MutableIntState, value: Int) {
    innerPage.intValue = value
}

internal fun readInnerPageSize(innerPageSize: MutableIntState): Int = innerPageSize.intValue

internal fun writeInnerPageSize(innerPageSize: MutableIntState, value: Int) {
    innerPageSize.intValue = value
}

internal fun readJumperValue(jumperValue: MutableState<String>): String = jumperValue.value

internal fun writeJumperValue(jumperValue: MutableState<String>, value: String) {
    jumperValue.value = value
}

internal fun updatePage(
    disabled: Boolean,
    resolvedPageCount: Int,
    currentPage: Int,
    page: Int?,
    onUpdatePage: ((Int) -> Unit)?,
    simple: Boolean,
    innerPage: MutableIntState,
    jumperValue: MutableState<String>,
    next: Int,
) {
    if (disabled) return
    // coerceIn needs resolvedPageCount to be at least 1. With a count of 5, a request of 0 becomes
    // 1 and a request of 9 becomes 5.
    val safePage = next.coerceIn(1, resolvedPageCount)
    // Returns when the clamped page equals the current page, so no callback fires for a click on
    // the active page or for an out-of-range request that clamps back to it.
    if (safePage == currentPage) return
    // A null page means the page is uncontrolled, so innerPage holds it. When the page is
    // controlled, the new value shows only after the caller passes it back.
    if (page == null) writeInnerPage(innerPage, safePage)
    onUpdatePage?.invoke(safePage)
    // In simple mode the jumper field shows the current page, so it is kept equal to the page just
    // chosen.
    if (simple) writeJumperValue(jumperValue, safePage.toString())
}

// Moves back to the last page when the new page size leaves the current page out of range.
internal fun updatePageSize(
    disabled: Boolean,
    currentPageSize: Int,
    pageSize: Int?,
    onUpdatePageSize: ((Int) -> Unit)?,
    itemCount: Int?,
    pageCount: Int?,
    defaultPageCount: Int,
    currentPage: Int,
    innerPageSize: MutableIntState,
    resolvedPageCount: Int,
    page: Int?,
    onUpdatePage: ((Int) -> Unit)?,
    simple: Boolean,
    innerPage: MutableIntState,
    jumperValue: MutableState<String>,
    next: Int,
) {
    if (disabled) return
    // Sizes below 1 become 1, which keeps the page-count calculation from dividing by zero or a
    // negative number.
    val safeSize = next.coerceAtLeast(1)
    if (safeSize == currentPageSize) return
    if (pageSize == null) writeInnerPageSize(innerPageSize, safeSize)
    onUpdatePageSize?.invoke(safeSize)
    // The page count is recomputed from the new size here because currentPageSize still holds the
    // old size at this point.
    val nextPageCount = nativePaginationPageCount(itemCount, pageCount, defaultPageCount, safeSize)
    if (currentPage > nextPageCount) {
        updatePage(disabled, resolvedPageCount, currentPage, page, onUpdatePage, simple, innerPage, jumperValue, nextPageCount)
    }
}

// Jumps to the typed page, then resets the input to the current page.
internal fun commitJumper(
    currentPage: Int,
    jumperValue: MutableState<String>,
    disabled: Boolean,
    resolvedPageCount: Int,
    page: Int?,
    onUpdatePage: ((Int) -> Unit)?,
    simple: Boolean,
    innerPage: MutableIntState,
) {
    // Blank or non-numeric text gives null and skips the page change. For example, " 12 " trims
    // and parses to 12, which updatePage then clamps.
    readJumperValue(jumperValue).trim().toIntOrNull()?.let {
        updatePage(disabled, resolvedPageCount, currentPage, page, onUpdatePage, simple, innerPage, jumperValue, it)
    }
    writeJumperValue(jumperValue, currentPage.toString())
}

// Keeps only the digits typed into the jumper input.
internal fun jumperValueChanged(jumperValue: MutableState<String>, text: String) {
    // For example, "1a2" is stored as "12". Pasted text that has no digits leaves the field empty.
    writeJumperValue(jumperValue, text.filter(Char::isDigit))
}

@Composable
internal fun NativePaginationPrevItemContent(
    prev: (@Composable NativePaginationInfo.() -> Unit)?,
    info: NativePaginationInfo,
    size: NativeSize,
) {
    // A custom prev lambda receives info as its receiver, so it can read the pagination state
    // directly.
    if (prev != null) prev(info) else NativePaginationArrow(forward = false, size = size)
}

@Composable
internal fun NativePaginationPageItemContent(item: NativePaginationPageItem, size: NativeSize, hovered: Boolean) {
    when (item.type) {
        // A Page item with no page number shows empty text.
        NativePaginationItemType.Page -> Text(item.page?.toString() ?: "")
        NativePaginationItemType.FastBackward -> NativePaginationFastIcon(backward = true, size = size, active = hovered)
        NativePaginationItemType.FastForward -> NativePaginationFastIcon(backward = false, size = size, active = hovered)
        // Previous and Next draw nothing here because the prev and next content functions render
        // them.
        NativePaginationItemType.Previous, NativePaginationItemType.Next -> Unit
    }
}

@Composable
internal fun NativePaginationNextItemContent(
    next: (@Composable NativePaginationInfo.() -> Unit)?,
    info: NativePaginationInfo,
    size: NativeSize,
) {
    if (next != null) next(info) else NativePaginationArrow(forward = true, size = size)
}

internal fun sizePickerChanged(onUpdatePageSize: (Int) -> Unit, next: Int?) {
    // A null selection leaves the page size unchanged.
    next?.let(onUpdatePageSize)
}

/**
 * The label joins the raw size, a slash and the locale suffix. The option's value stays the plain
 * integer, so selecting it passes raw to the size handler.
 */
internal fun sizePickerOption(locale: xyz.valmevex.compose.nativeui.theme.NativeLocale, raw: Int) =
    NativeTypedSelectOption(
        "$raw / ${locale.paginationSelectionSuffixText}",
        raw,
    )

internal fun quickInputCommitted(onJumperCommit: () -> Unit, text: String) {
    onJumperCommit()
}

/**
 * Reading State.value during composition subscribes the caller to changes, so these readers
 * recompose an item whenever its hover, press or color state changes.
 */
internal fun itemHovered(hovered: androidx.compose.runtime.State<Boolean>) = hovered.value

internal fun itemPressed(pressed: androidx.compose.runtime.State<Boolean>) = pressed.value

internal fun itemTextColor(textColor: androidx.compose.runtime.State<Color>) = textColor.value

internal fun itemBorderColor(borderColor: androidx.compose.runtime.State<Color>) = borderColor.value

internal fun itemBackgroundColor(backgroundColor: androidx.compose.runtime.State<Color>) = backgroundColor.value
