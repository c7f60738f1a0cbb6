/*
 * Fills the filter popup and supplies small helpers for editing a filter selection held in a
 * MutableState<List<Any>>. The popup content puts either the column's renderFilterMenu or the
 * built-in NativeDataTableFilterPanel inside the same scale layer. Both branches report a new
 * selection through onFilterChange with the column's key. Both close the popup by setting the
 * shared open state to false.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Consumes every change of the event so it does not reach the content underneath the trigger.
internal fun AwaitPointerEventScope.consumePointerChanges(event: PointerEvent) {
    event.changes.forEach { it.consume() }
}

// Popup content of the filter trigger: a custom filter menu when the column supplies one,
// otherwise the built-in filter panel.
@Composable
internal fun <T> FilterTriggerPopupContent(
    column: NativeDataTableColumn<T>,
    values: List<Any>,
    tokens: NativeDataTableTokens,
    onFilterChange: (Any, List<Any>) -> Unit,
    open: MutableState<Boolean>,
    motion: NativeOverlayScaleMotion
) {
    // TransformOrigin(1f, 0f) is the top-right corner, so the scale animation grows from there.
    val popupModifier = Modifier
        .nativeOverlayScaleLayer(
            motion,
            TransformOrigin(1f, 0f),
            6.dp,
            RoundedCornerShape(3.dp),
            true,
            true
        )
    if (column.renderFilterMenu != null) {
        // The custom menu gets the dropdown background and border here, while the built-in panel
        // draws its own.
        Box(
            modifier = popupModifier
                .background(NativeThemeDefaults.semantic.dropdown.menuBackground)
                .border(1.dp, NativeThemeDefaults.semantic.dropdown.menuBorder, RoundedCornerShape(3.dp)),
            contentAlignment = Alignment.TopStart
        ) {
            // The custom menu's submit only reports the selection; the popup stays open until the
            // menu calls dismiss.
            val submit = remember(onFilterChange, column) {
                { next: List<Any> -> onFilterChange(column.key, next) }
            }
            val dismiss = remember {
                { open.value = false }
            }
            column.renderFilterMenu.invoke(
                NativeDataTableFilterMenuScope(
                    column,
                    values,
                    submit,
                    dismiss
                )
            )
        }
    } else {
        // dismiss is remembered without keys and keeps writing to the open state object it was
        // first given.
        val dismiss = remember {
            { open.value = false }
        }
        // Here submit also closes the popup right after reporting, so both reset and confirm in
        // the panel dismiss it.
        val submit = remember(onFilterChange, column) {
            { next: List<Any> ->
                onFilterChange(column.key, next)
                open.value = false
            }
        }
        NativeDataTableFilterPanel(
            column,
            values,
            tokens,
            popupModifier,
            dismiss,
            submit
        )
    }
}

internal fun MutableState<List<Any>>.read(): List<Any> = value

internal fun MutableState<List<Any>>.write(next: List<Any>) {
    value = next
}

/**
 * Multiple mode flips the option; single mode empties the list when the option was checked and
 * otherwise selects only that option. Example in single mode with [a]: toggling a while checked
 * gives [], and toggling b while unchecked gives [b].
 */
internal fun <T> MutableState<List<Any>>.toggleOption(
    column: NativeDataTableColumn<T>,
    checked: Boolean,
    option: NativeDataTableFilterOption
) {
    write(
        if (column.filterMultiple) {
            if (checked) read() - option.value else read() + option.value
        } else {
            if (checked) emptyList() else listOf(option.value)
        }
    )
}

internal fun MutableState<List<Any>>.setOptionChecked(option: NativeDataTableFilterOption, checked: Boolean) {
    write(if (checked) read() + option.value else read() - option.value)
}

internal fun MutableState<List<Any>>.setOptionCheckedSingle(option: NativeDataTableFilterOption, checked: Boolean) {
    write(if (checked) listOf(option.value) else emptyList())
}

/**
 * The list is emptied before onSubmit runs, so the callback sees the cleared state.
 */
internal fun MutableState<List<Any>>.clearAndSubmit(onSubmit: (List<Any>) -> Unit) {
    write(emptyList())
    onSubmit(emptyList())
}
