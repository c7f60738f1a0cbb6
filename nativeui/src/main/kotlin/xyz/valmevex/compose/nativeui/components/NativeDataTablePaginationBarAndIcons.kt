/*
 * Draws the data table's pagination bar and two small canvas icons that show sort and filter
 * state. The bar passes page and page-size changes straight to the caller's callbacks and turns
 * the configured page sizes into options for NativePagination. Each icon point is a fraction of
 * the canvas width or height, so the shapes scale with the size passed in, and the fill or stroke
 * color always comes from the caller.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

// 分页条：占满整行宽度，内容居右。
@Composable
internal fun NativeDataTablePaginationBar(
    pagination: NativeDataTablePagination,
    currentPage: Int,
    pageCount: Int,
    pageSize: Int,
    tokens: NativeDataTableTokens,
    onUpdatePage: (Int) -> Unit,
    onUpdatePageSize: (Int) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = tokens.paginationMarginTop),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Duplicate page sizes are dropped before the options are built, so [10, 20, 10] gives two
        // options, 10 and 20. The pager is always drawn at the small size, whatever size the table
        // uses.
        NativePagination(
            page = currentPage,
            pageCount = pageCount,
            showSizePicker = pagination.showSizePicker,
            pageSize = pageSize,
            pageSizes = pagination.pageSizes.distinct().map { NativePaginationSizeOption(value = it) },
            onUpdatePage = onUpdatePage,
            onUpdatePageSize = onUpdatePageSize,
            size = NativeSize.Small,
        )
    }
}

/**
 * 排序图标：asc 上三角、desc 下三角、未排序时上下各半。
 * 颜色由调用方传入。
 */
@Composable
internal fun NativeDataTableSorterIcon(
    order: NativeDataTableSortOrder?,
    size: Dp,
    color: Color,
) {
    Canvas(modifier = Modifier.size(size)) {
        val w = this.size.width
        val h = this.size.height
        // The triangles are inset 18% of the width on both sides, so on a 20px canvas they span x
        // from 3.6 to 16.4, with the apex at the centre.
        val pad = w * 0.18f
        val left = pad; val right = w - pad
        val cx = w / 2f
        // The up triangle has its apex at top and its base at bottom. The down triangle is the
        // same shape flipped, with its base at top and its apex at bottom.
        fun up(top: Float, bottom: Float) {
            val path = Path().apply {
                moveTo(cx, top); lineTo(left, bottom); lineTo(right, bottom); close()
            }
            drawPath(path, color)
        }
        fun down(top: Float, bottom: Float) {
            val path = Path().apply {
                moveTo(left, top); lineTo(right, top); lineTo(cx, bottom); close()
            }
            drawPath(path, color)
        }
        // A null order falls to else and draws both triangles: up in 18–48% of the height and down
        // in 52–82%, with a 4% gap between them. A single triangle for Ascend or Descend is taller
        // and sits nearer the middle.
        when (order) {
            NativeDataTableSortOrder.Ascend -> up(h * 0.30f, h * 0.78f)
            NativeDataTableSortOrder.Descend -> down(h * 0.22f, h * 0.70f)
            else -> { up(h * 0.18f, h * 0.48f); down(h * 0.52f, h * 0.82f) }
        }
    }
}

/** 筛选漏斗图标：激活时实心，否则描边。 */
@Composable
internal fun NativeDataTableFilterIcon(active: Boolean, size: Dp, color: Color) {
    Canvas(modifier = Modifier.size(size)) {
        val w = this.size.width
        val h = this.size.height
        // The active funnel is filled and spans 8–92% of the width. The inactive outline is
        // narrower, 16–84%, and is stroked at 6% of the width with round joins, so a 20px icon
        // gets a 1.2px line.
        if (active) {
            val funnel = Path().apply {
                moveTo(w * 0.08f, h * 0.16f); lineTo(w * 0.92f, h * 0.16f)
                lineTo(w * 0.58f, h * 0.56f); lineTo(w * 0.58f, h * 0.88f)
                lineTo(w * 0.42f, h * 0.80f); lineTo(w * 0.42f, h * 0.56f); close()
            }
            drawPath(funnel, color)
        } else {
            val funnel = Path().apply {
                moveTo(w * 0.16f, h * 0.14f); lineTo(w * 0.84f, h * 0.14f)
                lineTo(w * 0.54f, h * 0.54f); lineTo(w * 0.54f, h * 0.84f)
                lineTo(w * 0.46f, h * 0.84f); lineTo(w * 0.46f, h * 0.54f); close()
            }
            drawPath(funnel, color, style = androidx.compose.ui.graphics.drawscope.Stroke(
                width = w * 0.06f, join = androidx.compose.ui.graphics.StrokeJoin.Round,
            ))
        }
    }
}
