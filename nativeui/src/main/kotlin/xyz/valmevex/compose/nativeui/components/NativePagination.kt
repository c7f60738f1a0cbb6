/*
 * Renders a pagination row where the caller can control the page and the page size or leave either
 * to internal state. From these the composable derives the page count, a clamped current page and
 * the visible item range. All derived values are packed into one NativePaginationInfo, which is
 * passed to the prefix, suffix, prev, next and label slots. Sections are emitted in displayOrder.
 * Page clicks, jumper commits and size changes go through shared helpers that each receive the
 * controlled value, its callback and the internal state together. The jumper text is separate
 * state and is resynced whenever the current page changes.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.dp
import kotlin.math.ceil
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/** 样式重置入口，当前为空操作。 */
fun resetNativePaginationStyle() = Unit

/**
 * 分页组件。
 *
 * - 传入 `page` 时使用外部页码，否则使用内部页码（初始为 `defaultPage`）。
 * - 缺省 `pageSizes` 为 10，缺省 `defaultPageCount` 为 1。
 * - pages、size picker、quick jumper 的显示顺序可通过 `displayOrder` 调整。
 * - `simple=true` 时不渲染尺寸选择和快速跳页控件。
 * - `prefix` / `suffix` 分别渲染在各显示区域之前和之后。
 */
@Composable
fun NativePagination(
    modifier: Modifier = Modifier,
    simple: Boolean = false,
    page: Int? = null,
    defaultPage: Int = 1,
    itemCount: Int? = null,
    pageCount: Int? = null,
    defaultPageCount: Int = 1,
    showSizePicker: Boolean = false,
    pageSize: Int? = null,
    defaultPageSize: Int? = null,
    pageSizes: List<NativePaginationSizeOption> = listOf(NativePaginationSizeOption(value = 10)),
    showQuickJumper: Boolean = false,
    size: NativeSize? = NativeSize.Medium,
    disabled: Boolean = false,
    pageSlot: Int = 9,
    displayOrder: List<NativePaginationDisplaySection> = listOf(
        NativePaginationDisplaySection.Pages,
        NativePaginationDisplaySection.SizePicker,
        NativePaginationDisplaySection.QuickJumper,
    ),
    showQuickJumpDropdown: Boolean = true,
    onUpdatePage: ((Int) -> Unit)? = null,
    onUpdatePageSize: ((Int) -> Unit)? = null,
    prefix: (@Composable (NativePaginationInfo) -> Unit)? = null,
    suffix: (@Composable (NativePaginationInfo) -> Unit)? = null,
    prev: (@Composable (NativePaginationInfo) -> Unit)? = null,
    next: (@Composable (NativePaginationInfo) -> Unit)? = null,
    function: (@Composable () -> Unit)? = null,
    label: (@Composable (NativePaginationLabelInfo) -> Unit)? = null,
) {
    // A null size falls back to Medium, so every child below receives a non-null size.
    val itemSize = size ?: NativeSize.Medium
    // Drops non-positive values and duplicate values, keeping the first option for each value. If
    // nothing is left, it restores the single option of 10, so [0, 20, 20, -5] becomes [20] and
    // [0, -1] becomes [10]. The list is recomputed only when the pageSizes instance changes.
    val safePageSizes = remember(pageSizes) {
        pageSizes.filter { it.value > 0 }.distinctBy { it.value }
            .ifEmpty { listOf(NativePaginationSizeOption(value = 10)) }
    }
    // The internal page starts at defaultPage but never below 1. The state is recreated, which
    // resets the page, whenever defaultPage changes.
    val innerPage = remember(defaultPage) { mutableIntStateOf(defaultPage.coerceAtLeast(1)) }
    // The internal size is seeded from the filtered options. It resets when either the default or
    // the filtered option list changes.
    val innerPageSize = remember(defaultPageSize, safePageSizes) {
        mutableIntStateOf(nativePaginationDefaultPageSize(defaultPageSize, safePageSizes))
    }
    // A controlled pageSize takes priority over the internal one. Coercing to at least 1 means a
    // size of 0 or a negative size is treated as 1.
    val currentPageSize = (pageSize ?: innerPageSize.intValue).coerceAtLeast(1)
    val resolvedPageCount = nativePaginationPageCount(itemCount, pageCount, defaultPageCount, currentPageSize)
    val rawPage = page ?: innerPage.intValue
    // Only the displayed page is clamped. For example, a raw page of 12 with 5 pages shows page 5,
    // but a controlled page value is never written back here.
    val currentPage = rawPage.coerceIn(1, resolvedPageCount)
    // In uncontrolled mode the clamped page is stored back into innerPage, so the internal value
    // stays in range after the page count shrinks. Controlled pages are left to the caller.
    LaunchedEffect(rawPage, currentPage, page) {
        if (page == null && rawPage != currentPage) innerPage.intValue = currentPage
    }
    // Without itemCount, every page is assumed to be full, so 4 pages of 10 items give a total of
    // 40.
    val resolvedItemCount = itemCount ?: (resolvedPageCount * currentPageSize)
    val startIndex = (currentPage - 1) * currentPageSize
    // endIndex is the zero-based last item on the page, capped at the final item. With 23 items,
    // size 10 and page 3, the start is 20 and the end is min(29, 22) = 22. When there are no
    // items, the end is -1.
    val endIndex = if (resolvedItemCount <= 0) -1 else minOf(currentPage * currentPageSize - 1, resolvedItemCount - 1)
    val info = NativePaginationInfo(currentPage, currentPageSize, resolvedPageCount, startIndex, endIndex, resolvedItemCount)
    // Remembered without keys, so the typed text survives recomposition. Only user edits or the
    // effect below overwrite it.
    val jumperValue = remember { mutableStateOf(currentPage.toString()) }
    // Resets the text to the current page when the page changes or simple mode toggles, which
    // discards any uncommitted input.
    LaunchedEffect(currentPage, simple) { jumperValue.value = currentPage.toString() }

    Row(
        modifier = modifier.wrapContentWidth(),
        horizontalArrangement = Arrangement.spacedBy(NativeThemeDefaults.semantic.pagination.itemMargin),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (prefix != null) {
            Box(contentAlignment = Alignment.CenterStart) { prefix(info) }
        }
        // Sections render in list order. A section that is missing from displayOrder is not
        // rendered, and a repeated one renders once per entry.
        displayOrder.forEach { section ->
            when (section) {
                // Pages renders in every mode; simple mode is passed down to it instead of hiding
                // it.
                NativePaginationDisplaySection.Pages -> NativePaginationPages(
                    currentPage = currentPage,
                    pageCount = resolvedPageCount,
                    simple = simple,
                    disabled = disabled,
                    size = itemSize,
                    pageSlot = pageSlot,
                    showQuickJumpDropdown = showQuickJumpDropdown,
                    jumperValue = jumperValue.value,
                    onJumperValueChange = { jumperValueChanged(jumperValue, it) },
                    onJumperCommit = { commitJumper(currentPage, jumperValue, disabled, resolvedPageCount, page, onUpdatePage, simple, innerPage) },
                    onPage = { updatePage(disabled, resolvedPageCount, currentPage, page, onUpdatePage, simple, innerPage, jumperValue, it) },
                    info = info,
                    prev = prev,
                    next = next,
                    label = label,
                )
                // The size picker appears only outside simple mode and only when showSizePicker is
                // set. It uses the size returned by smallerNativePaginationSize.
                NativePaginationDisplaySection.SizePicker -> if (!simple && showSizePicker) {
                    NativePaginationSizePicker(
                        options = safePageSizes,
                        value = currentPageSize,
                        size = itemSize.smallerNativePaginationSize(),
                        disabled = disabled,
                        onUpdate = { next ->
                            sizePickerChanged({
                                // The size helper is given the page state and onUpdatePage
                                // together with the size state and its callback.
                                updatePageSize(disabled, currentPageSize, pageSize, onUpdatePageSize, itemCount, pageCount, defaultPageCount, currentPage, innerPageSize, resolvedPageCount, page, onUpdatePage, simple, innerPage, jumperValue, it)
                            }, next)
                        },
                    )
                }
                // The quick jumper reads and writes the same jumperValue as the Pages section, and
                // it commits through the same commitJumper call.
                NativePaginationDisplaySection.QuickJumper -> if (!simple && showQuickJumper) {
                    NativePaginationQuickJumper(
                        value = jumperValue.value,
                        size = itemSize.smallerNativePaginationSize(),
                        disabled = disabled,
                        goto = function,
                        onValueChange = { jumperValueChanged(jumperValue, it) },
                        onCommit = { commitJumper(currentPage, jumperValue, disabled, resolvedPageCount, page, onUpdatePage, simple, innerPage) },
                    )
                }
            }
        }
        // The suffix receives the same info object as the prefix and the other slots.
        if (suffix != null) Box(contentAlignment = Alignment.CenterStart) { suffix(info) }
    }
}
