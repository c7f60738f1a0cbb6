package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

/**
 * 自定义日期单元格作用域。
 *
 * 提供当前格子的日历数字与状态。
 */
@Stable
class NativeCalendarCellScope internal constructor(
    /** 当前格子的年份。 */
    val year: Int,
    /** 当前格子的月份。 */
    val month: Int,
    /** 当前格子的日期数字。 */
    val date: Int,
    /** 当前格子对应的时间戳。 */
    val timestamp: Long,
    /** 当前格子是否属于当前面板月份。 */
    val inCurrentMonth: Boolean,
    /** 当前格子是否为当前日期。 */
    val current: Boolean,
    /** 当前格子是否处于选中状态。 */
    val selected: Boolean,
    /** 当前格子是否处于禁用状态。 */
    val disabled: Boolean
)
