/*
 * Holds a checkbox group's selected values and applies single toggles. A toggle is refused if it
 * would break the min or max bounds. Otherwise the new list is passed to update with a Check or
 * Uncheck action.
 */
package xyz.valmevex.compose.nativeui.components

import xyz.valmevex.compose.nativeui.core.NativeSize

private data class NativeCheckboxGroupState(
    val values: List<Any>,
    val disabled: Boolean,
    val size: NativeSize,
    val min: Int?,
    val max: Int?,
    val update: (List<Any>, NativeCheckboxGroupMeta) -> Unit,
) {
    operator fun contains(value: Any): Boolean = values.any { it == value }

    /**
     * Here, checked is the box's current state, so true means the toggle would uncheck it. With
     * min = 2 and two values, unchecking is refused. With max = 3 and three values, checking is
     * refused.
     */
    fun canToggle(checked: Boolean): Boolean {
        val outOfMin = checked && min != null && values.size <= min
        val outOfMax = !checked && max != null && values.size >= max
        return !outOfMin && !outOfMax
    }

    fun toggle(value: Any, checked: Boolean) {
        if (!canToggle(checked)) return
        // Unchecking removes every equal entry, and checking appends the value.
        val next = if (checked) {
            values.filterNot { it == value }
        } else {
            values + value
        }
        update(
            next,
            NativeCheckboxGroupMeta(
                actionType = if (checked) {
                    NativeCheckboxGroupActionType.Uncheck
                } else {
                    NativeCheckboxGroupActionType.Check
                },
                value = value,
            ),
        )
    }
}
