/*
 * Two internal composables for pagination controls: a page-size picker built on NativeTypedSelect,
 * and a quick-jump row that pairs a label with NativePaginationQuickInput. Both take a size and a
 * disabled flag and read text and styling from NativeThemeDefaults. Neither keeps its own state:
 * the picker reports a chosen size through onUpdate, and the jumper passes text edits and commits
 * back to the caller.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * The nullable Int from the select goes to onUpdate unchanged, so callers must handle null
 * themselves.
 */
@Composable
internal fun NativePaginationSizePicker(
    options: List<NativePaginationSizeOption>,
    value: Int,
    size: NativeSize,
    disabled: Boolean,
    onUpdate: (Int?) -> Unit,
) {
    // The locale is read once and keys the optionRenderer remember, so the suffix labels are
    // rebuilt when the locale changes.
    val locale = NativeThemeDefaults.locale
    NativeTypedSelect(
        // Options without an explicit label show "<value> / <suffix>".
        options = options.map { option ->
            NativeTypedSelectOption(
                label = option.label ?: "${option.value} / ${locale.paginationSelectionSuffixText}",
                value = option.value,
                disabled = option.disabled,
            )
        },
        value = value,
        onValueChange = remember(onUpdate) { { next: Int? -> onUpdate(next) } },
        modifier = Modifier.width(NativeThemeDefaults.semantic.pagination.selectWidth),
        disabled = disabled,
        size = size,
        bordered = true,
        filterable = false,
        showCheckmark = false,
        optionRenderer = remember(locale) {
            { raw: Int ->
                NativeTypedSelectOption(
                    label = "$raw / ${locale.paginationSelectionSuffixText}",
                    value = raw,
                )
            }
        },
    )
}

/**
 * The caller owns the typed text in value; this composable only displays it and forwards edits and
 * commits.
 */
@Composable
internal fun NativePaginationQuickJumper(
    value: String,
    size: NativeSize,
    disabled: Boolean,
    goto: (@Composable () -> Unit)?,
    onValueChange: (String) -> Unit,
    onCommit: () -> Unit,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(NativeThemeDefaults.semantic.pagination.itemMargin),
    ) {
        // A supplied goto slot replaces the default text, and the disabled color is not applied to
        // it.
        if (goto != null) {
            goto()
        } else {
            Text(
                text = NativeThemeDefaults.locale.paginationGotoText,
                color = if (disabled) {
                    NativeThemeDefaults.semantic.pagination.jumperTextColorDisabled
                } else {
                    NativeThemeDefaults.semantic.pagination.jumperTextColor
                },
                fontSize = NativeThemeDefaults.semantic.pagination.itemFontSize(size),
            )
        }
        // Both callbacks go to the input as given, so when a commit fires is up to
        // NativePaginationQuickInput.
        NativePaginationQuickInput(
            value = value,
            size = size,
            disabled = disabled,
            onValueChange = onValueChange,
            onCommit = onCommit,
        )
    }
}
