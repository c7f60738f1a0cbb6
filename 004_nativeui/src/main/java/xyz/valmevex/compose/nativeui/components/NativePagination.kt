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
import xyz.valmevex.compose.nativeui.theme.NativeThemeTokens

/**
 * Each platform target supplies the actual select implementation.
 */
@Composable
internal expect fun PlatformSelectFromField(
    value: String,
    options: List<NativeSelectOption>,
    size: NativeSize?,
    disabled: Boolean,
    onValueChange: (String) -> Unit,
    modifier: Modifier,
)

/**
 * 分页显示区域。
 *
 * 组件顺序可由调用方调整。
 */
enum class NativePaginationDisplaySection {
    Pages,
    SizePicker,
    QuickJumper,
}

/**
 * 分页信息。
 *
 * 由页码、页容量和数据总数计算得出，作为 prefix/suffix/prev/next 插槽参数。
 *
 * @property page 当前页码，从 1 开始。
 * @property pageSize 每页数量。
 * @property pageCount 总页数。
 * @property startIndex 当前页起始条目索引，从 0 开始。
 * @property endIndex 当前页结束条目索引；无内容时为 -1。
 * @property itemCount 数据条数。
 */
data class NativePaginationInfo(
    val page: Int,
    val pageSize: Int,
    val pageCount: Int,
    val startIndex: Int,
    val endIndex: Int,
    val itemCount: Int,
)

/** 页码标签插槽参数。 */
data class NativePaginationLabelInfo(
    val page: Int,
    val type: NativePaginationItemKind,
)

/** 样式重置入口，当前为空操作。 */
fun resetNativePaginationStyle() = Unit

private val NativePaginationEasing = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)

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
    // Drops non-positive and duplicate sizes so the select has unique values, and falls back to 10
    // if nothing is left.
    val safePageSizes = remember(pageSizes) {
        pageSizes.filter { it.value > 0 }.distinctBy { it.value }
            .ifEmpty { listOf(NativePaginationSizeOption(value = 10)) }
    }
    // Keyed on `defaultPage`, so changing it resets the internal page.
    val innerPage = remember(defaultPage) { mutableIntStateOf(defaultPage.coerceAtLeast(1)) }
    // Resets the internal size whenever the default or the option list changes.
    val innerPageSize = remember(defaultPageSize, safePageSizes) {
        mutableIntStateOf(nativePaginationDefaultPageSize(defaultPageSize, safePageSizes))
    }
    // An external `pageSize` overrides the internal one. Coercing to at least 1 keeps the
    // page-count division from dividing by zero.
    val currentPageSize = (pageSize ?: innerPageSize.intValue).coerceAtLeast(1)
    val resolvedPageCount = nativePaginationPageCount(itemCount, pageCount, defaultPageCount, currentPageSize)
    val rawPage = page ?: innerPage.intValue
    val currentPage = rawPage.coerceIn(1, resolvedPageCount)
    // Only uncontrolled mode writes the clamped page back; a controlled `page` outside
    // 1..pageCount is clamped for display, and the caller's value stays as it is.
    LaunchedEffect(rawPage, currentPage, page) {
        if (page == null && rawPage != currentPage) innerPage.intValue = currentPage
    }
    // Without `itemCount` the total is derived as pageCount times pageSize, e.g. 5 pages of 10
    // gives 50.
    val resolvedItemCount = itemCount ?: (resolvedPageCount * currentPageSize)
    val startIndex = (currentPage - 1) * currentPageSize
    // Example: page 3, size 10, 25 items gives startIndex 20 and endIndex min(29, 24) = 24. With 0
    // items the page count is 1, startIndex 0 and endIndex -1.
    val endIndex = if (resolvedItemCount <= 0) -1 else minOf(currentPage * currentPageSize - 1, resolvedItemCount - 1)
    val info = NativePaginationInfo(currentPage, currentPageSize, resolvedPageCount, startIndex, endIndex, resolvedItemCount)
    val jumperValue = remember { mutableStateOf(currentPage.toString()) }
    // Any unsubmitted jumper text is replaced whenever the page or `simple` changes.
    LaunchedEffect(currentPage, simple) { jumperValue.value = currentPage.toString() }

    Row(
        modifier = modifier.wrapContentWidth(),
        horizontalArrangement = Arrangement.spacedBy(NativeThemeDefaults.semantic.pagination.itemMargin),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Prefix and suffix each render once, around the whole sequence of sections.
        if (prefix != null) {
            Box(contentAlignment = Alignment.CenterStart) { prefix(info) }
        }
        // Sections render in list order. A duplicated entry renders twice, and an empty list
        // leaves only prefix and suffix.
        displayOrder.forEach { section ->
            when (section) {
                NativePaginationDisplaySection.Pages -> NativePaginationPages(
                    scope = this,
                    currentPage = currentPage,
                    pageCount = resolvedPageCount,
                    simple = simple,
                    disabled = disabled,
                    size = size,
                    pageSlot = pageSlot,
                    showQuickJumpDropdown = showQuickJumpDropdown,
                    jumperText = jumperValue.value,
                    onJumperTextChange = { jumperValue.value = it },
                    onCommitJumper = { commitJumper(currentPage, jumperValue, disabled, resolvedPageCount, page, onUpdatePage, simple, innerPage) },
                    onUpdatePage = { updatePage(disabled, resolvedPageCount, currentPage, page, onUpdatePage, simple, innerPage, jumperValue, it) },
                    info = info,
                    prev = prev,
                    next = next,
                    label = label,
                )
                // `simple` hides the size picker even when `showSizePicker` is true.
                NativePaginationDisplaySection.SizePicker -> if (!simple && showSizePicker) {
                    NativePaginationSizePicker(
                        pageSizes = safePageSizes,
                        currentPageSize = currentPageSize,
                        size = size.smallerNativePaginationSize(),
                        disabled = disabled,
                        onUpdatePageSize = {
                            updatePageSize(disabled, currentPageSize, pageSize, onUpdatePageSize, itemCount, pageCount, defaultPageCount, currentPage, innerPageSize, resolvedPageCount, page, onUpdatePage, simple, innerPage, jumperValue, it)
                        },
                    )
                }
                // `simple` hides the quick jumper even when `showQuickJumper` is true.
                NativePaginationDisplaySection.QuickJumper -> if (!simple && showQuickJumper) {
                    NativePaginationQuickJumper(
                        jumperText = jumperValue.value,
                        size = size.smallerNativePaginationSize(),
                        disabled = disabled,
                        function = function,
                        onJumperTextChange = { jumperValue.value = it },
                        onCommitJumper = { commitJumper(currentPage, jumperValue, disabled, resolvedPageCount, page, onUpdatePage, simple, innerPage) },
                    )
                }
            }
        }
        if (suffix != null) Box(contentAlignment = Alignment.CenterStart) { suffix(info) }
    }
}

@Composable
private fun NativePaginationSizePicker(
    pageSizes: List<NativePaginationSizeOption>,
    currentPageSize: Int,
    size: NativeSize?,
    disabled: Boolean,
    onUpdatePageSize: (Int) -> Unit,
) {
    PlatformSelectFromField(
        value = currentPageSize.toString(),
        options = pageSizes.mapIndexed { index, option ->
            NativeSelectOption(option.value.toString(), option.label ?: "${option.value} / \u9875", disabled = disabled)
        },
        size = size,
        disabled = disabled,
        onValueChange = { value -> value.toIntOrNull()?.let(onUpdatePageSize) },
        modifier = Modifier.width(NativeThemeTokens.layout.selectWidth).height(NativeThemeDefaults.semantic.input.height(size)),
    )
}
private val NativePaginationQuickJumpMenuWidth = 60.dp
private const val NativePaginationQuickJumpHideDelayMillis = 100L

@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun NativePaginationQuickJumper(
    jumperText: String,
    size: NativeSize?,
    disabled: Boolean,
    function: (@Composable () -> Unit)?,
    onJumperTextChange: (String) -> Unit,
    onCommitJumper: () -> Unit,
) {
    val expanded = remember { mutableStateOf(false) }
    // Collapses the menu on disable, so re-enabling does not bring it back open.
    LaunchedEffect(disabled) {
        if (disabled) expanded.value = false
    }
    // Also checks `disabled` directly, which covers the composition before the effect above runs.
    val showJumpMenu = !disabled && expanded.value
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = "\u8df3\u81f3",
            color = NativeThemeTokens.colors.textColor2.copy(alpha = if (disabled) 0.42f else 1f),
            style = NativeThemeTokens.typography.body.copy(fontSize = NativeThemeDefaults.scaledFontSize(NativeThemeDefaults.semantic.pagination.quickFontSize, size)),
        )
        Spacer(Modifier.width(4.dp))
        // The menu opens on pointer enter. It closes through dismissal or an item click.
        Box(modifier = Modifier.onPointerEvent(PointerEventType.Enter) {
            if (!disabled) expanded.value = true
        }) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                NativeTextField(
                    value = jumperText,
                    placeholder = "",
                    size = size,
                    disabled = disabled,
                    type = NativeInputType.Text,
                    modifier = Modifier.width(NativeThemeTokens.layout.inputNumberJumperWidth).onKeyEvent { event ->
                        if (event.type == KeyEventType.KeyDown && event.key == Key.Enter) {
                            onCommitJumper()
                            true
                        } else {
                            false
                        }
                    },
                    onValueChange = onJumperTextChange,
                    onBlur = onCommitJumper,
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = "\u9875",
                    color = NativeThemeTokens.colors.textColor2.copy(alpha = if (disabled) 0.42f else 1f),
                    style = NativeThemeTokens.typography.body,
                )
                if (function != null) {
                    Spacer(Modifier.width(8.dp))
                    Box { function() }
                }
            }
            if (showJumpMenu) {
                NativeDropdown(expanded = true, onDismissRequest = { expanded.value = false }, modifier = Modifier.width(NativePaginationQuickJumpMenuWidth)) {
                    // Always lists pages 1 to 10, whatever the page count. Picking one only fills
                    // the text field; the jump happens on Enter or blur.
                    repeat(10) { index ->
                        val value = index + 1
                        NativeDropdownMenuItem(
                            text = value.toString(),
                            disabled = disabled,
                            onClick = {
                            if (!disabled) {
                                onJumperTextChange(value.toString())
                                expanded.value = false
                            }
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * The size picker and quick jumper render one step smaller than the pagination. Small and null
 * both floor at Small.
 */
private fun NativeSize?.smallerNativePaginationSize(): NativeSize? = when (this) {
    NativeSize.Large -> NativeSize.Medium
    NativeSize.Medium -> NativeSize.Small
    NativeSize.Small, null -> NativeSize.Small
}

/**
 * A positive `defaultPageSize` wins. Otherwise the first positive option is used, then 10.
 */
private fun nativePaginationDefaultPageSize(defaultPageSize: Int?, pageSizes: List<NativePaginationSizeOption>): Int =
    defaultPageSize?.takeIf { it > 0 } ?: pageSizes.firstNotNullOfOrNull { option -> if (option.value > 0) option.value else null } ?: 10

private fun nativePaginationPageCount(itemCount: Int?, pageCount: Int?, defaultPageCount: Int, pageSize: Int): Int = when {
    // Example: 25 items at size 10 gives ceil(2.5) = 3 pages. Zero or negative item counts still
    // yield 1, so the later coerceIn(1, pageCount) always has a valid range.
    itemCount != null -> maxOf(1, ceil(itemCount.toDouble() / pageSize).toInt())
    pageCount != null -> maxOf(1, pageCount)
    else -> maxOf(1, defaultPageCount)
}
