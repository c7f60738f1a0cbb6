/*
 * Groups the color, size, spacing, typography and loading settings for a data table's header,
 * cells, fixed-column shadow, empty state, pagination and actions into a single immutable value
 * that holds no logic of its own.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * The Immutable annotation promises Compose that these values never change after construction, so
 * composables that receive an equal instance can skip recomposing. Being a data class, one token
 * can be swapped with copy while the rest are kept, and equality compares every field.
 */
@Immutable
public data class NativeDataTableTokens(
    // 基础
    val borderColor: Color,
    val borderRadius: Dp,

    // Header
    val thColor: Color,
    val thColorHover: Color,
    val thColorSorting: Color,
    val thTextColor: Color,
    val thFontWeight: Int,
    val thIconColor: Color,
    val thIconColorActive: Color,

    // Cell
    val tdColor: Color,
    val tdColorHover: Color,
    val tdColorStriped: Color,
    val tdColorSorting: Color,
    val tdTextColor: Color,
    val summaryColor: Color,

    // Divider / shadow（固定列阴影颜色）
    val fixedColumnShadow: Color,

    // Typography
    val fontSizeSmall: TextUnit,
    val fontSizeMedium: TextUnit,
    val fontSizeLarge: TextUnit,
    val lineHeight: TextUnit,

    // Layout（Spacing）
    val thPaddingSmall: Dp,
    val thPaddingMedium: Dp,
    val thPaddingLarge: Dp,
    val tdPaddingSmall: Dp,
    val tdPaddingMedium: Dp,
    val tdPaddingLarge: Dp,
    val rowHeightSmall: Dp,
    val rowHeightMedium: Dp,
    val rowHeightLarge: Dp,

    // Icons / Controls
    val sorterSize: Dp,
    val filterSize: Dp,

    // Empty / Pagination
    val emptyPadding: Dp,
    val paginationMarginTop: Dp,

    // Actions
    val actionPaddingHorizontal: Dp,
    val actionPaddingVertical: Dp,

    // Loading
    val loadingColor: Color,
    val loadingSize: Dp,
    val opacityLoading: Float,
)
