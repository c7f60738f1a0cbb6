/*
 * Holds a snapshot of a checkbox group's selection, size and min/max limits. It turns a single box
 * toggle into a new value list plus action metadata for onUpdate, but only when the limits allow
 * the change.
 */
package xyz.valmevex.compose.nativeui.components

import xyz.valmevex.compose.nativeui.core.NativeSize

internal data class NativeCheckboxGroupState(
    val values: List<Any?>,
    val valueSet: Set<Any?>,
    val disabled: Boolean,
    val size: NativeSize,
    val min: Int?,
    val max: Int?,
    val onUpdate: (List<Any?>, NativeCheckboxGroupMeta) -> Unit
) {
    /**
     * Checks membership in valueSet instead of scanning the values list.
     */
    fun contains(value: Any): Boolean = valueSet.contains(value)

    fun canToggle(checked: Boolean): Boolean =
        nativeCheckboxGroupCanToggle(
            count = values.size,
            checked = checked,
            min = min,
            max = max
        )

    /**
     * checked is taken as the box's current state, so true produces an Uncheck action and false a
     * Check. A toggle that canToggle rejects returns without calling onUpdate.
     */
    fun toggle(value: Any, checked: Boolean) {
        if (!canToggle(checked)) return
        onUpdate(
            nativeCheckboxGroupToggle(values, value, checked),
            NativeCheckboxGroupMeta(
                if (checked) NativeCheckboxGroupActionType.Uncheck else NativeCheckboxGroupActionType.Check,
                value
            )
        )
    }
}
