/*
 * Renders the middle of a pagination row: a Previous button, then either a compact jumper or a
 * computed list of page items, then a Next button. In simple mode the jumper shows an input, a
 * slash and the total page count. The input text is held by the caller through jumperValue,
 * onJumperValueChange and onJumperCommit. Every click only reports a target page through onPage,
 * so the caller owns currentPage and decides whether to accept it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/** Compose 使用的分页控件。 */

/** 根据给定的数值构建分页尺寸选项。 */
fun nativePaginationSizeOptions(vararg values: Int): List<NativePaginationSizeOption> {
    // Each value becomes one option in the same order; duplicates are kept, and no arguments give
    // an empty list.
    return values.map { NativePaginationSizeOption(value = it) }
}

@Composable
internal fun RowScope.NativePaginationPages(
    currentPage: Int,
    pageCount: Int,
    simple: Boolean,
    disabled: Boolean,
    size: NativeSize,
    pageSlot: Int,
    showQuickJumpDropdown: Boolean,
    jumperValue: String,
    onJumperValueChange: (String) -> Unit,
    onJumperCommit: () -> Unit,
    onPage: (Int) -> Unit,
    info: NativePaginationInfo,
    prev: @Composable ((NativePaginationInfo) -> Unit)?,
    next: @Composable ((NativePaginationInfo) -> Unit)?,
    label: @Composable ((NativePaginationLabelInfo) -> Unit)?,
) {
    // Previous is disabled on page 1 and also when currentPage is past pageCount, for example page
    // 5 of 3.
    NativePaginationItem(
        NativePaginationItemType.Previous,
        currentPage - 1,
        size,
        disabled || currentPage <= 1 || currentPage > pageCount,
        true,
        false,
        labelContent = label,
        onClick = { onPage(currentPage - 1) },
        content = { hovered: Boolean ->
            NativePaginationPrevItemContent(prev, info, size)
        },
    )
    if (simple) {
        // The input is drawn one size smaller than the other items in the row.
        NativePaginationQuickInput(
            jumperValue,
            size.smallerNativePaginationSize(),
            disabled,
            onJumperValueChange,
            onJumperCommit,
        )
        val jumperTextStyle = if (disabled) {
            NativeThemeDefaults.semantic.pagination.jumperTextColorDisabled
        } else {
            NativeThemeDefaults.semantic.pagination.jumperTextColor
        }
        Text(
            text = "/",
            color = jumperTextStyle,
            fontSize = NativeThemeDefaults.semantic.pagination.itemFontSize(size),
        )
        val jumperTotalStyle = if (disabled) {
            NativeThemeDefaults.semantic.pagination.jumperTextColorDisabled
        } else {
            NativeThemeDefaults.semantic.pagination.jumperTextColor
        }
        Text(
            text = pageCount.toString(),
            color = jumperTotalStyle,
            fontSize = NativeThemeDefaults.semantic.pagination.itemFontSize(size),
        )
    } else {
        // The item list is rebuilt only when one of these four keys changes; disabled and size are
        // not keys because they only affect how items are drawn.
        val pageItemsInfo = remember(currentPage, pageCount, pageSlot, showQuickJumpDropdown) {
            nativePaginationCreatePageItemsInfo(currentPage, pageCount, pageSlot, showQuickJumpDropdown)
        }
        pageItemsInfo.items.forEach { item ->
            val targetPage = when (item.type) {
                // A Page item without a number falls back to currentPage, so clicking it reports
                // the page already shown.
                NativePaginationItemType.Page -> item.page ?: currentPage
                NativePaginationItemType.FastBackward -> pageItemsInfo.fastBackwardTo
                NativePaginationItemType.FastForward -> pageItemsInfo.fastForwardTo
                // Previous and Next entries inside the list report currentPage unchanged; the real
                // step buttons are drawn outside the loop.
                NativePaginationItemType.Previous, NativePaginationItemType.Next -> currentPage
            }
            // The dropdown is used only when the row is enabled, the option is on, the item is a
            // fast jump and it has options. Otherwise a fast jump acts as a plain button to
            // fastBackwardTo or fastForwardTo.
            if (
                !disabled &&
                showQuickJumpDropdown &&
                (item.type == NativePaginationItemType.FastBackward || item.type == NativePaginationItemType.FastForward) &&
                !item.options.isNullOrEmpty()
            ) {
                NativePaginationQuickJumpMenuItem(item, size, onPage)
            } else {
                NativePaginationItem(
                    type = item.type,
                    page = item.page,
                    size = size,
                    disabled = disabled,
                    button = false,
                    active = item.active,
                    labelContent = label,
                    onClick = { onPage(targetPage) },
                    content = { hovered: Boolean ->
                        NativePaginationPageItemContent(item, size, hovered)
                    },
                )
            }
        }
    }
    // Next is disabled on the last page and also when currentPage is below 1, for example page 0.
    NativePaginationItem(
        NativePaginationItemType.Next,
        currentPage + 1,
        size,
        disabled || currentPage < 1 || currentPage >= pageCount,
        true,
        false,
        labelContent = label,
        onClick = { onPage(currentPage + 1) },
        content = { hovered: Boolean ->
            NativePaginationNextItemContent(next, info, size)
        },
    )
}
