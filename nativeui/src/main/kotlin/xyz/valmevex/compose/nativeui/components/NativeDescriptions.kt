/*
 * Lays out label and value items as a table whose cell widths are proportional to their spans.
 * buildDescriptionsRows first flattens the items into rows of cells, counting spans in layout
 * units of two per logical column. Each row is then measured by a custom MeasurePolicy that gives
 * every cell span × (width / units) pixels and packs the cells from the start edge. Text styling
 * flows down through nested CompositionLocal providers: a base size and colour for the whole
 * table, then label and content overrides merged on top. In bordered mode the table is clipped to
 * a rounded shape, and each row paints its own cell backgrounds and divider lines around its
 * content.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDescriptionsTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Renders descriptive `key + value` data through a row-based table layout.
 *
 * Three layouts are supported:
 *
 * - `Top`: label occupies one row and content the next.
 * - `Left`: inline "label separator content" cells.
 * - `Left + bordered=true`: traditional table with separate label and content cells.
 *
 * @param columns Number of logical columns (default `3`), replaced by [column] when that is set.
 * Each logical column spans two layout units, so an item's cells occupy `item.span * 2` units.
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
    size: NativeSize = NativeSize.Medium,
    bordered: Boolean = false,
    labelModifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    header: (@Composable BoxScope.() -> Unit)? = null,
) {
    val tokens = NativeThemeDefaults.semantic.descriptions
    // column, when set, overrides columns, and the result is clamped to at least 1, so columns = 0
    // gives one logical column and a row width of 2 layout units.
    val effectiveColumns = (column ?: columns).coerceAtLeast(1)
    // Tiny is mapped to Small here, so the size lookups below receive only Small, Medium or Large
    // through this entry point.
    val normalizedSize = if (size == NativeSize.Tiny) NativeSize.Small else size
    // Rows are rebuilt from the current items on every recomposition; nothing is cached across
    // calls.
    val rows = buildDescriptionsRows(
        items = items,
        columns = effectiveColumns,
        labelPlacement = labelPlacement,
        isBordered = bordered,
    )

    NativeDescriptionsTextProvider(tokens = tokens, size = normalizedSize) {
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The header area is emitted only when there is something to show; with both null the
            // table starts at the top with no header margin.
            if (title != null || header != null) {
                NativeDescriptionsHeader(tokens = tokens, title = title, header = header)
            }
            // columnUnits must use the same two-units-per-column count as buildDescriptionsRows,
            // because the row measure policy divides the width by it.
            NativeDescriptionsTable(
                rows = rows,
                columnUnits = effectiveColumns * 2,
                tokens = tokens,
                size = normalizedSize,
                isBordered = bordered,
                labelPlacement = labelPlacement,
                labelAlign = labelAlign,
                separator = separator,
                labelModifier = labelModifier,
                contentModifier = contentModifier,
            )
        }
    }
}

/** Builds the descriptions table with a child-content DSL. */
@Composable
fun NativeDescriptions(
    modifier: Modifier = Modifier,
    title: String? = null,
    columns: Int = 3,
    column: Int? = null,
    labelPlacement: NativeDescriptionsLabelPlacement = NativeDescriptionsLabelPlacement.Top,
    labelAlign: NativeDescriptionsLabelAlign = NativeDescriptionsLabelAlign.Left,
    separator: String = ":",
    size: NativeSize = NativeSize.Medium,
    bordered: Boolean = false,
    labelModifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    header: (@Composable BoxScope.() -> Unit)? = null,
    content: NativeDescriptionsScope.() -> Unit,
) {
    // content is a plain, non-composable lambda, so it runs on each composition of this overload
    // and only collects items, which go straight to the list-based overload.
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

@Composable
private fun NativeDescriptionsHeader(
    tokens: NativeDescriptionsTokens,
    title: String?,
    header: (@Composable BoxScope.() -> Unit)?,
) {
    CompositionLocalProvider(LocalContentColor provides tokens.titleTextColor) {
        // The title gets its own colour, font size and the label weight, merged over the inherited
        // style so that any other properties carry through.
        ProvideTextStyle(
            value = LocalTextStyle.current.merge(
                TextStyle(
                    color = tokens.titleTextColor,
                    fontSize = tokens.titleFontSize,
                    fontWeight = FontWeight(tokens.thFontWeight),
                    lineHeight = tokens.lineHeight,
                ),
            ),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = tokens.headerMarginBottom),
                contentAlignment = Alignment.TopStart,
            ) {
                // A custom header takes precedence over the title; the empty-string fallback is
                // reached only when header is null, and the caller's guard then ensures title is
                // non-null.
                if (header != null) header() else Text(title ?: "")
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
    // Sets the base font size and colour for the whole table; the label and content providers
    // below merge styles without a font size, so they inherit this one.
    CompositionLocalProvider(LocalContentColor provides tokens.tdTextColor) {
        ProvideTextStyle(
            value = LocalTextStyle.current.merge(
                TextStyle(
                    color = tokens.tdTextColor,
                    fontSize = descriptionsFontSize(tokens, size),
                    lineHeight = tokens.lineHeight,
                ),
            ),
            content = content,
        )
    }
}

@Composable
private fun NativeDescriptionsTable(
    rows: List<NativeDescriptionsRow>,
    columnUnits: Int,
    tokens: NativeDescriptionsTokens,
    size: NativeSize,
    isBordered: Boolean,
    labelPlacement: NativeDescriptionsLabelPlacement,
    labelAlign: NativeDescriptionsLabelAlign,
    separator: String,
    labelModifier: Modifier,
    contentModifier: Modifier,
) {
    // The background, border and clip all share one rounded shape, and the clip makes the
    // rectangular cell backgrounds painted by each row follow the rounded corners.
    val shape = RoundedCornerShape(tokens.borderRadius)
    val tableModifier = Modifier
        .fillMaxWidth()
        .then(if (isBordered) Modifier.background(tokens.tdColor, shape) else Modifier)
        .then(if (isBordered) Modifier.border(tokens.borderWidth, tokens.borderColor, shape) else Modifier)
        .then(if (isBordered) Modifier.clip(shape) else Modifier)

    Column(
        modifier = tableModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Only the final row is flagged, which drops its bottom divider and, when unbordered, its
        // content bottom padding.
        rows.forEachIndexed { rowIndex, row ->
            NativeDescriptionsRowLayout(
                row = row,
                columnUnits = columnUnits,
                tokens = tokens,
                size = size,
                isBordered = isBordered,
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
    columnUnits: Int,
    tokens: NativeDescriptionsTokens,
    size: NativeSize,
    isBordered: Boolean,
    labelAlign: NativeDescriptionsLabelAlign,
    separator: String,
    labelModifier: Modifier,
    contentModifier: Modifier,
    isLastRow: Boolean,
) {
    // Row chrome is added only in bordered mode; otherwise the plain fillMaxWidth modifier is
    // returned unchanged.
    val rowModifier = descriptionsRowChrome(
        modifier = Modifier.fillMaxWidth(),
        row = row,
        columnUnits = columnUnits,
        tokens = tokens,
        isBordered = isBordered,
        isLastRow = isLastRow,
    )
    // The policy is recreated only when the unit count or the row changes; it indexes row.cells by
    // measurable position, so each cell must emit exactly one layout child in the Layout below.
    val measurePolicy = remember(columnUnits, row) {
        MeasurePolicy { measurables, constraints ->
            val totalWidth = constraints.maxWidth
            // Each cell gets a fixed width of span × unitWidth, rounded and clamped to the row
            // width. Example: maxWidth 601 px and 6 units give unitWidth ≈ 100.17, so a span-1
            // header is 100 px and a span-5 content cell rounds 500.83 to 501, filling all 601 px.
            val unitWidth = totalWidth.toFloat() / columnUnits
            val placeables = measurables.mapIndexed { index, measurable ->
                val width = (unitWidth * row.cells[index].span).roundToInt().coerceAtLeast(0).coerceAtMost(totalWidth)
                measurable.measure(
                    constraints.copy(
                        minWidth = width,
                        maxWidth = width,
                        minHeight = 0,
                    ),
                )
            }
            // The row is as tall as its tallest cell, and an empty row is 0 tall. Shorter cells
            // keep their own height because minHeight is 0, so in bordered mode the full-height
            // backgrounds come from the row chrome, not from the cells.
            val height = placeables.maxOfOrNull { it.height } ?: 0
            layout(totalWidth, height) {
                // Cells are packed edge to edge from the start, and placeRelative mirrors their
                // positions in right-to-left layouts. If the spans add up to fewer units than
                // columnUnits, the rest of the width stays empty.
                var xPos = 0
                placeables.forEach { placeable ->
                    placeable.placeRelative(xPos, 0)
                    xPos += placeable.width
                }
            }
        }
    }

    Layout(
        content = {
            row.cells.forEach { cell ->
                NativeDescriptionsCell(
                    cell = cell,
                    tokens = tokens,
                    size = size,
                    isBordered = isBordered,
                    labelAlign = labelAlign,
                    separator = separator,
                    labelModifier = labelModifier,
                    contentModifier = contentModifier,
                    isLastRow = isLastRow,
                )
            }
        },
        modifier = rowModifier,
        measurePolicy = measurePolicy,
    )
}

@Composable
private fun NativeDescriptionsCell(
    cell: NativeDescriptionsCell,
    tokens: NativeDescriptionsTokens,
    size: NativeSize,
    isBordered: Boolean,
    labelAlign: NativeDescriptionsLabelAlign,
    separator: String,
    labelModifier: Modifier,
    contentModifier: Modifier,
    isLastRow: Boolean,
) {
    val padding = descriptionsCellPadding(
        tokens = tokens,
        size = size,
        isBordered = isBordered,
        kind = cell.kind,
        isLastRow = isLastRow,
    )

    // fillMaxWidth makes the box take the exact width fixed by the row measure policy, so
    // contentAlignment can position a label inside its cell.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(padding),
        contentAlignment = labelTextAlign(cell = cell, labelAlign = labelAlign),
    ) {
        // Header cells show only the label, Content cells only the value, and Inline cells show
        // both side by side; row-level modifiers are applied before the item's own.
        when (cell.kind) {
            NativeDescriptionsCellKind.Header -> NativeDescriptionsLabel(
                item = cell.item,
                tokens = tokens,
                isBordered = isBordered,
                labelModifier = labelModifier.then(cell.item.labelModifier),
            )

            NativeDescriptionsCellKind.Content -> NativeDescriptionsContent(
                item = cell.item,
                tokens = tokens,
                contentModifier = contentModifier.then(cell.item.contentModifier),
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
    isBordered: Boolean,
    labelModifier: Modifier,
) {
    // Labels use the header text colour and either the bordered or the regular header weight; the
    // font size is inherited from the table-wide provider.
    CompositionLocalProvider(LocalContentColor provides tokens.thTextColor) {
        ProvideTextStyle(
            value = LocalTextStyle.current.merge(
                TextStyle(
                    color = tokens.thTextColor,
                    fontWeight = FontWeight(if (isBordered) tokens.borderedThFontWeight else tokens.thFontWeight),
                    lineHeight = tokens.lineHeight,
                ),
            ),
        ) {
            Box(
                modifier = labelModifier,
                contentAlignment = Alignment.TopStart,
            ) {
                val labelContent = item.labelContent
                // A composable label replaces the text label; when neither is set, an empty Text
                // is shown.
                if (labelContent != null) labelContent() else Text(item.label ?: "")
            }
        }
    }
}

@Composable
private fun NativeDescriptionsContent(
    item: NativeDescriptionItem,
    tokens: NativeDescriptionsTokens,
    contentModifier: Modifier,
) {
    // Content resets the colour to the cell text colour, so a value nested beside a label does not
    // pick up the label's colour.
    CompositionLocalProvider(LocalContentColor provides tokens.tdTextColor) {
        ProvideTextStyle(
            value = LocalTextStyle.current.merge(
                TextStyle(
                    color = tokens.tdTextColor,
                    lineHeight = tokens.lineHeight,
                ),
            ),
        ) {
            Box(
                modifier = contentModifier,
                contentAlignment = Alignment.TopStart,
                content = item.content,
            )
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
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The label and separator share an inner row, so the inlineLabelMarginEnd gap falls
        // between the separator and the value.
        Row(
            modifier = Modifier.padding(end = tokens.inlineLabelMarginEnd),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Inline cells are built only in unbordered Left mode, so the regular header weight is
            // always the one used here.
            NativeDescriptionsLabel(
                item = item,
                tokens = tokens,
                isBordered = false,
                labelModifier = labelModifier,
            )
            // An empty separator emits nothing, which also drops its start and end margins.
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
            contentModifier = contentModifier,
        )
    }
}

/**
 * Flattens items into rows of cells measured in layout units, two per logical column. Top
 * placement produces pairs of rows: Header cells followed by matching Content cells. Left produces
 * single rows of Inline cells, and bordered Left pairs a 1-unit Header with a Content cell in the
 * same row. Example with columns = 3 and four span-1 items in Top mode: the rows are [H2, H2, H2],
 * [C2, C2, C2], [H6], [C6], because the final item stretches over the three free columns.
 */
private fun buildDescriptionsRows(
    items: List<NativeDescriptionItem>,
    columns: Int,
    labelPlacement: NativeDescriptionsLabelPlacement,
    isBordered: Boolean,
): List<NativeDescriptionsRow> {
    val rows = mutableListOf<NativeDescriptionsRow>()
    var currentCells = mutableListOf<NativeDescriptionsCell>()
    // Holds Top-placement Content cells until the header row above them has been emitted; the Left
    // branches never add to it.
    var pendingContentCells = mutableListOf<NativeDescriptionsCell>()
    // Counts the logical columns already taken on the current row, from 0 up to columns.
    var usedSpan = 0

    // Each span is clamped to 1..columns, so a span of 0 counts as 1 and an oversized span fills
    // exactly one row.
    items.forEachIndexed { itemIndex, item ->
        val itemSpan = item.span.coerceAtLeast(1).coerceAtMost(columns)
        // An item that does not fit in the columns left on the current row starts a new row.
        if (usedSpan > 0 && usedSpan + itemSpan > columns) {
            usedSpan = 0
            // The header row is emitted before its pending content row, which keeps each Content
            // row directly under the Header row that labels it.
            rows += NativeDescriptionsRow(cells = currentCells)
            currentCells = mutableListOf()
            if (pendingContentCells.isNotEmpty()) {
                rows += NativeDescriptionsRow(cells = pendingContentCells)
                pendingContentCells = mutableListOf()
            }
        }
        // This is true only for the last item of the whole list. It makes that item stretch over
        // every column left on its row and forces the final flush below.
        val isLastItemOnRow = itemIndex == items.lastIndex

        when {
            // Example with columns = 3: a non-final span-1 item gives cells of 1 and 1 unit. If
            // the final item follows with usedSpan = 1, its content gets (3 - 1) × 2 - 1 = 3
            // units, so 1 + 1 + 1 + 3 = 6 fills the row.
            labelPlacement == NativeDescriptionsLabelPlacement.Left && isBordered -> {
                // The header cell takes one unit, the content cell the rest of the item's units.
                val contentSpan = if (isLastItemOnRow) {
                    ((columns - usedSpan).coerceAtLeast(1) * 2) - 1
                } else {
                    (itemSpan * 2) - 1
                }
                currentCells += NativeDescriptionsCell(item = item, kind = NativeDescriptionsCellKind.Header, span = 1)
                currentCells += NativeDescriptionsCell(item = item, kind = NativeDescriptionsCellKind.Content, span = contentSpan)
            }

            labelPlacement == NativeDescriptionsLabelPlacement.Left -> {
                // After the fit check above, columns - usedSpan is at least itemSpan. Example:
                // with columns = 2 and usedSpan = 1, the last item gets (2 - 1) × 2 = 2 units.
                val spanUnits = if (isLastItemOnRow) {
                    (columns - usedSpan).coerceAtLeast(1) * 2
                } else {
                    itemSpan * 2
                }
                currentCells += NativeDescriptionsCell(
                    item = item,
                    kind = NativeDescriptionsCellKind.Inline,
                    span = spanUnits,
                )
            }

            else -> {
                // Top placement gives the header and its content the same span; the header goes
                // into the current row and the content into the pending row beneath it.
                val spanUnits = if (isLastItemOnRow) {
                    (columns - usedSpan).coerceAtLeast(1) * 2
                } else {
                    itemSpan * 2
                }
                currentCells += NativeDescriptionsCell(
                    item = item,
                    kind = NativeDescriptionsCellKind.Header,
                    span = spanUnits,
                )
                pendingContentCells += NativeDescriptionsCell(
                    item = item,
                    kind = NativeDescriptionsCellKind.Content,
                    span = spanUnits,
                )
            }
        }

        // usedSpan advances by the clamped span, not by any stretched width; a full row or the
        // last item triggers a flush.
        usedSpan += itemSpan
        if (usedSpan >= columns || isLastItemOnRow) {
            usedSpan = 0
            if (currentCells.isNotEmpty()) {
                rows += NativeDescriptionsRow(cells = currentCells)
                currentCells = mutableListOf()
            }
            if (
                labelPlacement == NativeDescriptionsLabelPlacement.Top &&
                pendingContentCells.isNotEmpty()
            ) {
                // Content cells are emitted straight after their header row, so each header and
                // value pair stays adjacent.
                rows += NativeDescriptionsRow(cells = pendingContentCells)
                pendingContentCells = mutableListOf()
            }
        }
    }

    return rows
}

private fun labelTextAlign(
    cell: NativeDescriptionsCell,
    labelAlign: NativeDescriptionsLabelAlign,
): Alignment {
    // Label alignment applies only to Header cells; Content and Inline cells always sit at the top
    // start, so labelAlign has no visible effect in unbordered Left mode.
    if (cell.kind != NativeDescriptionsCellKind.Header) return Alignment.TopStart
    return when (labelAlign) {
        NativeDescriptionsLabelAlign.Left -> Alignment.TopStart
        NativeDescriptionsLabelAlign.Center -> Alignment.TopCenter
        NativeDescriptionsLabelAlign.Right -> Alignment.TopEnd
    }
}

private fun descriptionsFontSize(
    tokens: NativeDescriptionsTokens,
    size: NativeSize,
) = when (size) {
    // Tiny and Small share the small font size.
    NativeSize.Tiny, NativeSize.Small -> tokens.fontSizeSmall
    NativeSize.Medium -> tokens.fontSizeMedium
    NativeSize.Large -> tokens.fontSizeLarge
}

private fun descriptionsCellPadding(
    tokens: NativeDescriptionsTokens,
    size: NativeSize,
    isBordered: Boolean,
    kind: NativeDescriptionsCellKind,
    isLastRow: Boolean,
): PaddingValues {
    // Bordered cells all get the same symmetric padding for a given size, whatever their kind or
    // row.
    if (isBordered) {
        val vertical = when (size) {
            NativeSize.Tiny, NativeSize.Small -> tokens.borderedPaddingVerticalSmall
            NativeSize.Medium -> tokens.borderedPaddingVerticalMedium
            NativeSize.Large -> tokens.borderedPaddingVerticalLarge
        }
        val horizontal = when (size) {
            NativeSize.Tiny, NativeSize.Small -> tokens.borderedPaddingHorizontalSmall
            NativeSize.Medium -> tokens.borderedPaddingHorizontalMedium
            NativeSize.Large -> tokens.borderedPaddingHorizontalLarge
        }
        return PaddingValues(horizontal = horizontal, vertical = vertical)
    }

    // Unbordered cells have no top padding. Only Content and Inline cells outside the last row get
    // bottom padding, which supplies the gap between item rows; Top-mode header rows get 0 so
    // labels sit right above their values.
    val computedPaddingBottom = when {
        kind != NativeDescriptionsCellKind.Content &&
            kind != NativeDescriptionsCellKind.Inline -> 0.dp
        isLastRow -> 0.dp
        else -> contentPaddingBottom(tokens, size)
    }

    return PaddingValues(
        start = padding(tokens, size),
        top = 0.dp,
        end = padding(tokens, size),
        bottom = computedPaddingBottom,
    )
}

/**
 * Horizontal cell padding by size; it is used for both start and end.
 */
private fun padding(tokens: NativeDescriptionsTokens, size: NativeSize): Dp =
    when (size) {
        NativeSize.Tiny, NativeSize.Small -> tokens.paddingSmall
        NativeSize.Medium -> tokens.paddingMedium
        NativeSize.Large -> tokens.paddingLarge
    }

private fun contentPaddingBottom(
    tokens: NativeDescriptionsTokens,
    size: NativeSize,
): Dp =
    when (size) {
        NativeSize.Tiny, NativeSize.Small -> tokens.contentPaddingBottomSmall
        NativeSize.Medium -> tokens.contentPaddingBottomMedium
        NativeSize.Large -> tokens.contentPaddingBottomLarge
    }

/**
 * For bordered rows, returns a modifier that paints cell backgrounds beneath the row content and
 * draws the vertical dividers and a bottom rule above it.
 */
private fun descriptionsRowChrome(
    modifier: Modifier,
    row: NativeDescriptionsRow,
    columnUnits: Int,
    tokens: NativeDescriptionsTokens,
    isBordered: Boolean,
    isLastRow: Boolean,
): Modifier {
    if (!isBordered) return modifier
    return modifier.drawWithContent {
        val totalWidth = size.width
        // Widths here are unrounded floats taken from the drawn size, using the same unit count as
        // the measure policy.
        val unitWidth = totalWidth / columnUnits
        var start = 0f
        val isRtl = layoutDirection == LayoutDirection.Rtl

        // Paints one rectangle per cell: the header colour for Header cells and the cell colour
        // otherwise. The last cell always extends to the full width, so rows whose spans add up to
        // fewer units than columnUnits leave no unpainted gap. In right-to-left layouts each
        // rectangle is mirrored to totalWidth - end.
        row.cells.forEachIndexed { index, cell ->
            val end = if (index == row.cells.lastIndex) {
                totalWidth
            } else {
                start + (unitWidth * cell.span)
            }
            drawRect(
                color = when (cell.kind) {
                    NativeDescriptionsCellKind.Header -> tokens.thColor
                    NativeDescriptionsCellKind.Content,
                    NativeDescriptionsCellKind.Inline -> tokens.tdColor
                },
                topLeft = Offset(if (isRtl) totalWidth - end else start, 0f),
                size = Size((end - start).coerceAtLeast(0f), size.height),
            )
            start = end
        }

        // Content is drawn between the backgrounds and the dividers, so the dividers stay visible
        // above cell content.
        drawContent()

        val strokeWidth = tokens.borderWidth.toPx()
        start = 0f
        // A vertical divider follows every cell except the last. Example: width 600 px, 6 units, a
        // 1 px stroke and a span-1 first cell put the boundary at 100, so the line is centred at
        // 99.5 in LTR and at 500.5 in RTL.
        row.cells.forEachIndexed { index, cell ->
            start += unitWidth * cell.span
            if (index != row.cells.lastIndex) {
                val x = (if (isRtl) totalWidth - start else start).coerceIn(0f, totalWidth) +
                    (if (isRtl) strokeWidth / 2f else -(strokeWidth / 2f))
                // Offsetting by half the stroke keeps each divider just before the boundary,
                // inside the cell it closes.
                drawLine(
                    color = tokens.borderColor,
                    start = Offset(x, 0f),
                    end = Offset(x, size.height),
                    strokeWidth = strokeWidth,
                )
            }
        }

        // The last row skips its bottom rule, leaving the bottom edge to the table's outer border.
        if (!isLastRow) {
            drawLine(
                color = tokens.borderColor,
                start = Offset(0f, size.height - (strokeWidth / 2f)),
                end = Offset(totalWidth, size.height - (strokeWidth / 2f)),
                strokeWidth = strokeWidth,
            )
        }
    }
}
