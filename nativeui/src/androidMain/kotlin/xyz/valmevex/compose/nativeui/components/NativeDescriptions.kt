/*
 * Renders a key-value description list by first turning items into rows of cells measured in grid
 * units, then laying out each row with a custom measure policy. NativeDescriptions resolves the
 * column count and size. nativeDescriptionsRows splits items into header, content or inline cells.
 * NativeDescriptionsTable hands each row to NativeDescriptionsRowLayout, which divides the row
 * width among cells by span through nativeDescriptionsCellWidths. Each column holds two units, one
 * for a label and one for its value, so totalUnits is always twice the column count and all cell
 * spans are counted in those units. In bordered mode, a drawing modifier uses the same spans to
 * paint each row's cell backgrounds and dividers.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import kotlin.math.ceil
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDescriptionsTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Native key-value description list.
 *
 * Items are laid out in rows of grid columns, with labels above or beside their content,
 * either as borderless text or as a cell-divided table. Items can span several columns,
 * and the last item stretches over the columns left in its row.
 *
 * @param title Optional native text header.
 * @param header Optional composable header, shown when [title] is null or empty.
 * @param columns Number of grid columns per row.
 * @param column Overrides [columns] when set.
 * @param labelPlacement Placement of labels relative to content.
 * @param labelAlign Horizontal alignment for header labels.
 * @param separator Colon-like separator for inline borderless labels. Empty hides it.
 * @param size Text and padding scale; falls back to the theme default, then medium.
 * @param bordered Render a cell-divided table shell when true.
 * @param labelModifier Shared label modifier in addition to item-level modifiers.
 * @param contentModifier Shared content modifier in addition to item-level modifiers.
 * @param items Description items.
 * @param modifier Outer list modifier.
 */
@Composable
fun NativeDescriptions(
    items: List<NativeDescriptionItem>,
    modifier: Modifier = Modifier,
    title: String? = null,
    columns: Int = 3,
    column: Int? = null,
    labelPlacement: NativeDescriptionsLabelPlacement = NativeDescriptionsLabelPlacement.Top,
    labelAlign: NativeDescriptionsLabelAlign = NativeDescriptionsLabelAlign.Left,
    separator: String = ":",
    size: NativeSize? = null,
    bordered: Boolean = false,
    labelModifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    header: (@Composable BoxScope.() -> Unit)? = null,
) {
    // Tokens are read once here and passed down to every child composable as a parameter.
    val tokens = NativeThemeDefaults.semantic.descriptions
    // An explicit column wins over columns, and zero or negative counts become 1, so a row always
    // has at least one column of two units.
    val resolvedColumn = (column ?: columns).coerceAtLeast(1)
    val configuredSize = size ?: NativeThemeDefaults.componentDefaults.descriptions?.size ?: NativeSize.Medium
    // Tiny is mapped to Small here, so the token helpers below never get Tiny from this path;
    // their Tiny branches return the Small values anyway.
    val resolvedSize = if (configuredSize == NativeSize.Tiny) NativeSize.Small else configuredSize
    // There are two grid units per column, one for the label and one for the value. With columns =
    // 3 the total is 6, and a span-1 item takes 2 units unless it is the last item.
    val total = resolvedColumn * 2
    // Rows are recomputed on every composition, not remembered. With Top placement, each logical
    // row becomes two rows: labels first, then values.
    val rows = nativeDescriptionsRows(
        items = items,
        columns = resolvedColumn,
        labelPlacement = labelPlacement,
        bordered = bordered,
    )

    // Sets the default body text color, size and line height for everything inside, including the
    // header, which then merges its own title style over them.
    NativeDescriptionsTextProvider(tokens, resolvedSize) {
        Column(modifier = modifier.fillMaxWidth()) {
            // An empty title counts as absent, so a non-null header lambda is shown instead. With
            // neither, no header box and no bottom margin are added.
            if (nativeDescriptionsTitleUsesText(title) || header != null) {
                NativeDescriptionsHeader(tokens, header, title)
            }

            NativeDescriptionsTable(
                rows = rows,
                totalUnits = total,
                tokens = tokens,
                size = resolvedSize,
                bordered = bordered,
                labelPlacement = labelPlacement,
                labelAlign = labelAlign,
                separator = separator,
                labelModifier = labelModifier,
                contentModifier = contentModifier,
            )
        }
    }
}

/**
 * Convenience overload accepting [NativeDescriptionsScope].
 *
 * @param content Descriptions builder using [NativeDescriptionsScope].
 */
@Composable
fun NativeDescriptions(
    modifier: Modifier = Modifier,
    title: String? = null,
    columns: Int = 3,
    column: Int? = null,
    labelPlacement: NativeDescriptionsLabelPlacement = NativeDescriptionsLabelPlacement.Top,
    labelAlign: NativeDescriptionsLabelAlign = NativeDescriptionsLabelAlign.Left,
    separator: String = ":",
    size: NativeSize? = null,
    bordered: Boolean = false,
    labelModifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    header: (@Composable BoxScope.() -> Unit)? = null,
    content: NativeDescriptionsScope.() -> Unit,
) {
    // The builder runs on every recomposition of this overload, and the items it collects go
    // straight to the list-based overload.
    val scope = NativeDescriptionsScope().apply(content)
    NativeDescriptions(
        items = scope.items,
        modifier = modifier,
        title = title,
        columns = columns,
        column = column,
        labelPlacement = labelPlacement,
        labelAlign = labelAlign,
        separator = separator,
        size = size,
        bordered = bordered,
        labelModifier = labelModifier,
        contentModifier = contentModifier,
        header = header,
    )
}

/**
 * Returns true only for a non-empty title; an empty string falls through to the header lambda.
 */
internal fun nativeDescriptionsTitleUsesText(title: String?): Boolean = !title.isNullOrEmpty()

/**
 * Unlike the title check, any non-null label, even an empty one, is drawn as text and hides
 * labelContent.
 */
internal fun nativeDescriptionLabelUsesText(label: String?): Boolean = label != null

@Composable
private fun NativeDescriptionsHeader(
    tokens: NativeDescriptionsTokens,
    header: (@Composable BoxScope.() -> Unit)?,
    title: String?,
) {
    // Title text gets its own color, title font size and header font weight, merged over the body
    // style set by NativeDescriptionsTextProvider.
    CompositionLocalProvider(LocalContentColor provides tokens.titleTextColor) {
        ProvideTextStyle(
            LocalTextStyle.current.merge(
                TextStyle(
                    color = tokens.titleTextColor,
                    fontSize = tokens.titleFontSize,
                    fontWeight = FontWeight(tokens.thFontWeight),
                    lineHeight = tokens.lineHeight,
                ),
            ),
        ) {
            Box(
                modifier = Modifier.fillMaxWidth().padding(bottom = tokens.headerMarginBottom),
                contentAlignment = Alignment.TopStart,
            ) {
                // Title text takes priority. The header lambda runs only when the title is null or
                // empty, and it receives this Box's scope.
                if (nativeDescriptionsTitleUsesText(title)) {
                    Text(title ?: "")
                } else {
                    header?.invoke(this)
                }
            }
        }
    }
}

@Composable
private fun NativeDescriptionsTextProvider(
    tokens: NativeDescriptionsTokens,
    size: NativeSize,
    content: @Composable () -> Unit,
) {
    // Both LocalContentColor and the text style color are set, so plain Text and any component
    // that reads LocalContentColor both pick up tdTextColor.
    CompositionLocalProvider(LocalContentColor provides tokens.tdTextColor) {
        ProvideTextStyle(
            LocalTextStyle.current.merge(
                TextStyle(
                    color = tokens.tdTextColor,
                    fontSize = tokens.fontSize(size),
                    lineHeight = tokens.lineHeight,
                ),
            ),
        ) {
            content()
        }
    }
}

@Composable
private fun NativeDescriptionsTable(
    rows: List<NativeDescriptionsRow>,
    totalUnits: Int,
    tokens: NativeDescriptionsTokens,
    size: NativeSize,
    bordered: Boolean,
    labelPlacement: NativeDescriptionsLabelPlacement,
    labelAlign: NativeDescriptionsLabelAlign,
    separator: String,
    labelModifier: Modifier,
    contentModifier: Modifier,
) {
    // In bordered mode the table gets the cell background, then the outer border, then a clip, so
    // the rounded corners also cut off the row backgrounds painted by each row's chrome.
    val shape = RoundedCornerShape(tokens.borderRadius)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (bordered) Modifier.background(tokens.tdColor, shape) else Modifier)
            .then(if (bordered) Modifier.border(tokens.borderWidth, tokens.borderColor, shape) else Modifier)
            .then(if (bordered) Modifier.clip(shape) else Modifier),
    ) {
        // Only the final row is flagged as last. That drops its bottom divider in bordered mode
        // and its bottom value padding otherwise.
        rows.forEachIndexed { rowIndex, row ->
            NativeDescriptionsRowLayout(
                row = row,
                totalUnits = totalUnits,
                tokens = tokens,
                size = size,
                bordered = bordered,
                labelAlign = labelAlign,
                separator = separator,
                labelModifier = labelModifier,
                contentModifier = contentModifier,
                isLastRow = rowIndex == rows.lastIndex,
            )
        }
    }
}

@Composable
private fun NativeDescriptionsRowLayout(
    row: NativeDescriptionsRow,
    totalUnits: Int,
    tokens: NativeDescriptionsTokens,
    size: NativeSize,
    bordered: Boolean,
    labelAlign: NativeDescriptionsLabelAlign,
    separator: String,
    labelModifier: Modifier,
    contentModifier: Modifier,
    isLastRow: Boolean,
) {
    // The chrome modifier draws backgrounds and dividers only when bordered; otherwise it returns
    // the modifier unchanged.
    val rowModifier = Modifier
        .fillMaxWidth()
        .nativeDescriptionsRowChrome(
            row = row,
            totalUnits = totalUnits,
            tokens = tokens,
            bordered = bordered,
            isLastRow = isLastRow,
        )
    // The policy captures totalUnits and this row's spans, so it is rebuilt when either key
    // changes.
    val policy = remember(totalUnits, row) {
        object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints,
            ): MeasureResult {
                // Without a width bound, size the row from the widest cell relative to its span.
                val naturalSpanWidths = if (constraints.maxWidth == Constraints.Infinity) {
                    // Yields one max intrinsic width per cell, in cell order, so the list lines up
                    // with the span list it is zipped against later.
                    measurables.map { measurable ->
                        measurable.maxIntrinsicWidth(Constraints.Infinity)
                    }
                } else {
                    // With a bounded width, no intrinsic queries run and this empty list is never
                    // read.
                    listOf()
                }
                // The natural width never drops below the incoming minWidth. For example,
                // totalUnits 6 with spans [2, 4] and intrinsic widths [50, 90] needs
                // max(ceil(50*6/2), ceil(90*6/4)) = max(150, 135) = 150 px.
                val availableWidth = if (constraints.maxWidth == Constraints.Infinity) {
                    maxOf(
                        constraints.minWidth,
                        nativeDescriptionsNaturalWidth(
                            totalUnits = totalUnits,
                            spans = row.cells.map { it.span },
                            measuredWidths = naturalSpanWidths,
                        ),
                    )
                } else {
                    // With a bound, the row takes the full maximum width whatever its content, and
                    // the cells share it by span.
                    constraints.maxWidth
                }
                // Widths come from cumulative unit edges, so for a non-empty row they add up
                // exactly to availableWidth.
                val cellWidths = nativeDescriptionsCellWidths(
                    availableWidth = availableWidth,
                    totalUnits = totalUnits,
                    spans = row.cells.map { it.span },
                )
                // Each cell is measured at an exact width so its text wraps inside its share.
                // minHeight is reset to 0 so a cell is only as tall as its content, while the
                // parent's maxHeight still applies.
                val placeables = measurables.mapIndexed { index, measurable ->
                    measurable.measure(
                        constraints.copy(
                            minWidth = cellWidths[index],
                            maxWidth = cellWidths[index],
                            minHeight = 0,
                        ),
                    )
                }
                // Row height is that of the tallest cell. Shorter cells are not stretched, and in
                // bordered mode the row chrome paints the backgrounds over the full row height.
                val rowHeight = placeables.maxOfOrNull { it.height } ?: 0
                // A row with no cells gets zero height, but with a bounded width it still takes
                // the full width.
                return layout(availableWidth, rowHeight) {
                    var x = 0
                    // Cells sit side by side starting at x = 0. placeRelative mirrors the
                    // positions in right-to-left layouts, matching the mirrored rectangles the
                    // chrome draws.
                    placeables.forEach { placeable ->
                        placeable.placeRelative(x, 0)
                        x += placeable.width
                    }
                }
            }
        }
    }
    // Children are emitted in row.cells order, which the policy depends on when it pairs each
    // measurable with cellWidths and spans by index.
    Layout(
        content = {
            row.cells.forEach { cell ->
                NativeDescriptionsCell(
                    cell = cell,
                    tokens = tokens,
                    size = size,
                    bordered = bordered,
                    labelAlign = labelAlign,
                    separator = separator,
                    labelModifier = labelModifier,
                    contentModifier = contentModifier,
                    isLastRow = isLastRow,
                )
            }
        },
        modifier = rowModifier,
        measurePolicy = policy,
    )
}

@Composable
private fun NativeDescriptionsCell(
    cell: NativeDescriptionsCell,
    tokens: NativeDescriptionsTokens,
    size: NativeSize,
    bordered: Boolean,
    labelAlign: NativeDescriptionsLabelAlign,
    separator: String,
    labelModifier: Modifier,
    contentModifier: Modifier,
    isLastRow: Boolean,
) {
    // The Box fills the exact width the row gave it, so contentAlignment can move a header label
    // to the center or end of its cell.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(tokens.cellPadding(size, bordered, cell.kind, isLastRow)),
        contentAlignment = cell.contentAlignment(labelAlign),
    ) {
        // Header and Content cells come from Top placement or bordered Left placement; Inline
        // cells come only from unbordered Left placement. In every branch the shared modifier is
        // applied before the item's own modifier.
        when (cell.kind) {
            NativeDescriptionsCellKind.Header -> NativeDescriptionsLabel(
                item = cell.item,
                tokens = tokens,
                bordered = bordered,
                modifier = labelModifier.then(cell.item.labelModifier),
            )
            NativeDescriptionsCellKind.Content -> NativeDescriptionsContent(
                item = cell.item,
                tokens = tokens,
                modifier = contentModifier.then(cell.item.contentModifier),
            )
            NativeDescriptionsCellKind.Inline -> NativeDescriptionsInlineContent(
                item = cell.item,
                tokens = tokens,
                separator = separator,
                labelModifier = labelModifier.then(cell.item.labelModifier),
                contentModifier = contentModifier.then(cell.item.contentModifier),
            )
        }
    }
}

@Composable
private fun NativeDescriptionsLabel(
    item: NativeDescriptionItem,
    tokens: NativeDescriptionsTokens,
    bordered: Boolean,
    modifier: Modifier = Modifier,
) {
    CompositionLocalProvider(LocalContentColor provides tokens.thTextColor) {
        ProvideTextStyle(
            LocalTextStyle.current.merge(
                TextStyle(
                    color = tokens.thTextColor,
                    fontWeight = FontWeight(if (bordered) tokens.borderedThFontWeight else tokens.thFontWeight),
                    lineHeight = tokens.lineHeight,
                ),
            ),
        ) {
            Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
                // A non-null label string is drawn as Text. Otherwise labelContent runs in the Box
                // scope, and if both are null the label area stays empty.
                if (nativeDescriptionLabelUsesText(item.label)) Text(item.label ?: "") else item.labelContent?.invoke(this)
            }
        }
    }
}

@Composable
private fun NativeDescriptionsContent(
    item: NativeDescriptionItem,
    tokens: NativeDescriptionsTokens,
    modifier: Modifier = Modifier,
) {
    CompositionLocalProvider(LocalContentColor provides tokens.tdTextColor) {
        ProvideTextStyle(
            LocalTextStyle.current.merge(
                TextStyle(
                    color = tokens.tdTextColor,
                    lineHeight = tokens.lineHeight,
                ),
            ),
        ) {
            // Item content always runs, even when the item has no label.
            Box(modifier = modifier, contentAlignment = Alignment.TopStart) { item.content(this) }
        }
    }
}

@Composable
private fun NativeDescriptionsInlineContent(
    item: NativeDescriptionItem,
    tokens: NativeDescriptionsTokens,
    separator: String,
    labelModifier: Modifier,
    contentModifier: Modifier,
) {
    // Label and value share one line and are both top-aligned, so a value that wraps starts level
    // with its label.
    Row(verticalAlignment = Alignment.Top) {
        // The end margin comes after the label and its separator, so it separates the whole label
        // group from the value.
        Row(Modifier.padding(end = tokens.inlineLabelMarginEnd)) {
            NativeDescriptionsLabel(
                item = item,
                tokens = tokens,
                bordered = false,
                modifier = labelModifier,
            )
            // An empty separator drops both the text and its margins. The separator takes the
            // label color and the unbordered header weight, since inline cells only occur when the
            // list is unbordered.
            if (separator.isNotEmpty()) {
                Text(
                    text = separator,
                    modifier = Modifier.padding(
                        start = tokens.separatorMarginStart,
                        end = tokens.separatorMarginEnd,
                    ),
                    color = tokens.thTextColor,
                    fontWeight = FontWeight(tokens.thFontWeight),
                )
            }
        }
        NativeDescriptionsContent(
            item = item,
            tokens = tokens,
            modifier = contentModifier,
        )
    }
}

/**
 * Packs items into rows from left to right. A row breaks before an item that would overflow the
 * column count, and after any item that fills the row or is the last item. Example with columns =
 * 3, Top placement and spans 1, 1, 2: the first two items fit (occupied 2), but the third would
 * reach 4. So a label row [2, 2] and a value row [2, 2] are emitted, and the third item starts a
 * new row where, being last, it stretches to 6 units.
 */
private fun nativeDescriptionsRows(
    items: List<NativeDescriptionItem>,
    columns: Int,
    labelPlacement: NativeDescriptionsLabelPlacement,
    bordered: Boolean,
): List<NativeDescriptionsRow> {
    val rows = mutableListOf<NativeDescriptionsRow>()
    var rowCells = mutableListOf<NativeDescriptionsCell>()
    // With Top placement, value cells wait here until their labels' row is flushed, so each label
    // row is directly followed by a value row with the same spans.
    var pendingContentCells = mutableListOf<NativeDescriptionsCell>()
    var occupied = 0

    // Resets the column count for the next row and emits any collected cells. With Left placement
    // pendingContentCells is never filled, so only one row comes out.
    fun flushRow() {
        occupied = 0
        if (rowCells.isNotEmpty()) {
            rows += NativeDescriptionsRow(rowCells)
            rowCells = mutableListOf()
        }
        if (labelPlacement == NativeDescriptionsLabelPlacement.Top && pendingContentCells.isNotEmpty()) {
            rows += NativeDescriptionsRow(pendingContentCells)
            pendingContentCells = mutableListOf()
        }
    }

    // Each span is clamped to 1..columns, so an oversized item takes one whole row instead of
    // overflowing it.
    items.forEachIndexed { index, item ->
        val desiredSpan = item.span.coerceAtLeast(1).coerceAtMost(columns)
        val isLastItem = index == items.lastIndex
        // The occupied > 0 check stops an item at the start of a row from flushing an empty row
        // first.
        if (occupied > 0 && occupied + desiredSpan > columns) flushRow()

        // A column span becomes a unit span: each column is one label unit plus one value unit.
        val keyValueSpan = desiredSpan * 2
        val rowStartUnit = occupied
        occupied += desiredSpan
        // Left placement keeps each label and its value in the same row.
        if (labelPlacement == NativeDescriptionsLabelPlacement.Left) {
            if (bordered) {
                // Bordered Left placement gives the label one unit and the value the rest. The
                // last item stretches over the remaining columns: with columns = 3 and the item
                // starting at column 1, the value gets (3 - 1) * 2 - 1 = 3 units after a 1-unit
                // label.
                val contentUnits = if (isLastItem) {
                    (columns - rowStartUnit).coerceAtLeast(1) * 2 - 1
                } else {
                    keyValueSpan - 1
                }
                rowCells += NativeDescriptionsCell(item, NativeDescriptionsCellKind.Header, span = 1)
                rowCells += NativeDescriptionsCell(item, NativeDescriptionsCellKind.Content, span = contentUnits)
            } else {
                // Unbordered Left placement uses one inline cell for label, separator and value
                // across the item's full unit span, and stretches the last item the same way.
                val inlineUnits = if (isLastItem) {
                    (columns - rowStartUnit).coerceAtLeast(1) * 2
                } else {
                    keyValueSpan
                }
                rowCells += NativeDescriptionsCell(item, NativeDescriptionsCellKind.Inline, span = inlineUnits)
            }
        } else {
            // Top placement gives a label and its value the same span, so the two rows line up
            // column for column.
            val spanUnits = if (isLastItem) {
                (columns - rowStartUnit).coerceAtLeast(1) * 2
            } else {
                keyValueSpan
            }
            rowCells += NativeDescriptionsCell(item, NativeDescriptionsCellKind.Header, span = spanUnits)
            pendingContentCells += NativeDescriptionsCell(item, NativeDescriptionsCellKind.Content, span = spanUnits)
        }

        // Flushing on the last item is what emits the final partial row and its pending value row.
        if (occupied >= columns || isLastItem) flushRow()
    }
    return rows
}

/**
 * Only header cells follow labelAlign. Content and inline cells, including inline labels, always
 * align to the top start.
 */
private fun NativeDescriptionsCell.contentAlignment(
    labelAlign: NativeDescriptionsLabelAlign,
): Alignment =
    when {
        kind == NativeDescriptionsCellKind.Header -> when (labelAlign) {
            NativeDescriptionsLabelAlign.Left -> Alignment.TopStart
            NativeDescriptionsLabelAlign.Center -> Alignment.TopCenter
            NativeDescriptionsLabelAlign.Right -> Alignment.TopEnd
        }
        else -> Alignment.TopStart
    }

/**
 * Splits availableWidth among cells by cumulative unit edges. Each cell's right edge is width *
 * unitsSoFar / totalUnits, and its width is that edge minus the previous one. For example, width
 * 100 with totalUnits 6 and spans [2, 2, 2] gives edges 33, 66 and 100, so widths 33, 33 and 34,
 * and rounding never piles up.
 */
internal fun nativeDescriptionsCellWidths(
    availableWidth: Int,
    totalUnits: Int,
    spans: List<Int>,
): List<Int> {
    // No cells means no widths, and the row layout then measures an empty row.
    if (spans.isEmpty()) return emptyList()
    val width = availableWidth.coerceAtLeast(0)
    val safeUnits = totalUnits.coerceAtLeast(1)
    var consumedUnits = 0
    var consumedWidth = 0
    // Negative spans count as zero units. The running total is capped at totalUnits, so later
    // cells cannot push an edge past the row.
    return spans.mapIndexed { index, span ->
        consumedUnits = (consumedUnits + span.coerceAtLeast(0)).coerceAtMost(safeUnits)
        // The last cell, or any cell that reaches totalUnits, ends at the full width. So when a
        // row's spans add up to less than totalUnits, its last cell takes the rest: spans [2, 2]
        // of 6 over 600 px give 200 and 400. The Long product keeps width * units from overflowing
        // Int.
        val nextWidth = if (index == spans.lastIndex || consumedUnits >= safeUnits) {
            width
        } else {
            ((width.toLong() * consumedUnits) / safeUnits).toInt()
        }
        // Cells after the edge has reached the full width get 0.
        val cellWidth = (nextWidth - consumedWidth).coerceAtLeast(0)
        consumedWidth = nextWidth
        cellWidth
    }
}

/**
 * Returns the smallest row width at which every cell's share, width * span / totalUnits, is at
 * least its measured width, taking the largest such requirement over all cells. zip stops at the
 * shorter list, and when there are no pairs the result is 0.
 */
internal fun nativeDescriptionsNaturalWidth(
    totalUnits: Int,
    spans: List<Int>,
    measuredWidths: List<Int>,
): Int {
    val safeUnits = totalUnits.coerceAtLeast(1)
    val requiredWidth = spans.zip(measuredWidths).maxOfOrNull { (span, measuredWidth) ->
        ceil(measuredWidth.coerceAtLeast(0) * safeUnits.toDouble() / span.coerceAtLeast(1)).toLong()
    } ?: 0L
    // Capped below Int.MAX_VALUE, so a huge intrinsic width cannot reach Constraints.Infinity or
    // overflow the Int conversion.
    return requiredWidth.coerceAtMost(Int.MAX_VALUE - 1L).toInt()
}

/**
 * Maps size to the body font size; Tiny shares the Small value.
 */
private fun NativeDescriptionsTokens.fontSize(size: NativeSize): TextUnit = when (size) {
    NativeSize.Tiny -> fontSizeSmall
    NativeSize.Small -> fontSizeSmall
    NativeSize.Medium -> fontSizeMedium
    NativeSize.Large -> fontSizeLarge
}

/**
 * Bordered cells get the same symmetric padding for every kind and row, chosen by size. Unbordered
 * cells have no top padding and header cells no bottom padding, so a Top label sits right on its
 * value; value and inline cells get bottom spacing except in the last row.
 */
private fun NativeDescriptionsTokens.cellPadding(
    size: NativeSize,
    bordered: Boolean,
    kind: NativeDescriptionsCellKind,
    lastRow: Boolean,
): PaddingValues {
    if (bordered) {
        val vertical = when (size) {
            NativeSize.Tiny -> borderedPaddingVerticalSmall
            NativeSize.Small -> borderedPaddingVerticalSmall
            NativeSize.Medium -> borderedPaddingVerticalMedium
            NativeSize.Large -> borderedPaddingVerticalLarge
        }
        val horizontal = when (size) {
            NativeSize.Tiny -> borderedPaddingHorizontalSmall
            NativeSize.Small -> borderedPaddingHorizontalSmall
            NativeSize.Medium -> borderedPaddingHorizontalMedium
            NativeSize.Large -> borderedPaddingHorizontalLarge
        }
        return PaddingValues(horizontal = horizontal, vertical = vertical)
    }
    // With Top placement a header row is never the last row, because its value row always follows
    // it.
    val bottom = when (kind) {
        NativeDescriptionsCellKind.Header -> 0.dp
        NativeDescriptionsCellKind.Content, NativeDescriptionsCellKind.Inline ->
            if (lastRow) 0.dp else contentPaddingBottom(size)
    }
    val horizontal = padding(size)
    return PaddingValues(start = horizontal, top = 0.dp, end = horizontal, bottom = bottom)
}

/**
 * Tiny falls back to the Small token, as in the other size helpers.
 */
private fun NativeDescriptionsTokens.padding(size: NativeSize): Dp = when (size) {
    NativeSize.Tiny -> paddingSmall
    NativeSize.Small -> paddingSmall
    NativeSize.Medium -> paddingMedium
    NativeSize.Large -> paddingLarge
}

/**
 * Tiny falls back to the Small token here as well.
 */
private fun NativeDescriptionsTokens.contentPaddingBottom(size: NativeSize): Dp = when (size) {
    NativeSize.Tiny -> contentPaddingBottomSmall
    NativeSize.Small -> contentPaddingBottomSmall
    NativeSize.Medium -> contentPaddingBottomMedium
    NativeSize.Large -> contentPaddingBottomLarge
}

/**
 * Paints bordered chrome for one row: label and value backgrounds under the content, then vertical
 * dividers between cells and a bottom divider over it. Positions use unitWidth * span in floating
 * point, with the last cell closing at the row's right edge.
 */
private fun Modifier.nativeDescriptionsRowChrome(
    row: NativeDescriptionsRow,
    totalUnits: Int,
    tokens: NativeDescriptionsTokens,
    bordered: Boolean,
    isLastRow: Boolean,
): Modifier {
    // Unbordered rows draw nothing extra.
    if (!bordered) return this
    return drawWithContent {
        // Gives one unit's width in pixels: with totalUnits 6 and a 600 px row, each unit is 100
        // px.
        val unitWidth = size.width / totalUnits.toFloat()
        val isRtl = layoutDirection == LayoutDirection.Rtl
        var left = 0f
        // Background rectangles run left to right in unit space and are mirrored for RTL by using
        // size.width - right as the left edge. The last cell always reaches the row's right edge,
        // as it does in the layout.
        row.cells.forEachIndexed { index, cell ->
            val right = if (index == row.cells.lastIndex) {
                size.width
            } else {
                left + unitWidth * cell.span
            }
            // Header cells get thColor, and value or inline cells get tdColor. Each rectangle
            // covers the full row height, so shorter cells still show a filled background.
            drawRect(
                color = when (cell.kind) {
                    NativeDescriptionsCellKind.Header -> tokens.thColor
                    else -> tokens.tdColor
                },
                topLeft = Offset(if (isRtl) size.width - right else left, 0f),
                size = Size((right - left).coerceAtLeast(0f), size.height),
            )
            left = right
        }
        // Content draws after the backgrounds and before the dividers, so the lines stay visible
        // over cell content.
        drawContent()
        val strokeWidth = tokens.borderWidth.toPx()
        left = 0f
        // A divider goes after every cell except the last, whose right edge meets the table's
        // outer border.
        row.cells.forEachIndexed { index, cell ->
            left += unitWidth * cell.span
            if (index != row.cells.lastIndex) {
                // After the edge is clamped into the row, the line is shifted half a stroke back
                // into the cell before it: left in LTR, right in RTL.
                val x = (if (isRtl) size.width - left else left).coerceIn(0f, size.width) +
                    (if (isRtl) strokeWidth / 2f else -strokeWidth / 2f)
                drawLine(
                    color = tokens.borderColor,
                    start = Offset(x, 0f),
                    end = Offset(x, size.height),
                    strokeWidth = strokeWidth,
                )
            }
        }
        // The last row relies on the outer table border for its bottom edge.
        if (!isLastRow) {
            // Inset by half the stroke so the full line width falls inside this row's bounds.
            val y = size.height - strokeWidth / 2f
            drawLine(
                color = tokens.borderColor,
                start = Offset(0f, y),
                end = Offset(size.width, y),
                strokeWidth = strokeWidth,
            )
        }
    }
}
