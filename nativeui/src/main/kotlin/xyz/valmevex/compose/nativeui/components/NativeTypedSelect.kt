/*
 * Draws a single-choice dropdown for any value type: a themed field sized by NativeSize that shows
 * the current label, and a Popup listing every option below it. The chosen value is never stored
 * here; the caller passes it in and gets each pick back through onValueChange. The only local
 * state is the expanded flag, which a click on the field toggles and which a pick or a popup
 * dismiss clears. Sizes, colors and paddings all come from theme tokens read on each composition.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Select over typed values: a field showing the chosen option's label, and a menu of the options
 * below it; picking one reports its value. A value that no option holds is shown through
 * [optionRenderer]. It offers only what its caller (the pagination's size picker) asks for;
 * [filterable] is accepted but no filter input is offered.
 */
@Composable
internal fun <T> NativeTypedSelect(
    options: List<NativeTypedSelectOption<T>>,
    value: T?,
    onValueChange: (T?) -> Unit,
    modifier: Modifier = Modifier,
    disabled: Boolean = false,
    size: NativeSize = NativeSize.Medium,
    bordered: Boolean = true,
    filterable: Boolean = false,
    showCheckmark: Boolean = true,
    optionRenderer: ((T) -> NativeTypedSelectOption<T>)? = null,
) {
    // The field's background and border use input tokens, while the menu and its option colors use
    // select tokens.
    val tokens = NativeThemeDefaults.semantic.select
    val input = NativeThemeDefaults.semantic.input
    val palette = NativeThemeDefaults.palette
    val metrics = NativeThemeDefaults.metrics
    // This height is reused as each option row's height and in the popup offset below.
    val height = when (size) {
        NativeSize.Tiny -> metrics.heightTiny
        NativeSize.Small -> metrics.heightSmall
        NativeSize.Medium -> metrics.heightMedium
        NativeSize.Large -> metrics.heightLarge
    }
    val fontSize = when (size) {
        NativeSize.Tiny -> tokens.fontSizeTiny
        NativeSize.Small -> tokens.fontSizeSmall
        NativeSize.Medium -> tokens.fontSizeMedium
        NativeSize.Large -> tokens.fontSizeLarge
    }
    // Kept with remember, so it survives recomposition but resets to closed when this select
    // leaves the composition.
    var expanded by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(3.dp)
    // Matching uses equals, so with duplicate values the first option wins; an unmatched non-null
    // value goes to optionRenderer, and a null value or a missing renderer leaves selected null.
    val selected = options.firstOrNull { it.value == value }
        ?: value?.let { raw -> optionRenderer?.invoke(raw) }
    Box(
        modifier = modifier
            .height(height)
            .background(if (disabled) input.backgroundDisabled else input.background, shape)
            .then(if (bordered) Modifier.border(1.dp, if (disabled) input.borderDisabled else input.border, shape) else Modifier)
            .pointerHoverIcon(nativeClickablePointerIcon(!disabled))
            .clickable(enabled = !disabled) { expanded = !expanded }
            .padding(start = tokens.paddingSingleStart, end = tokens.paddingSingleEnd),
        contentAlignment = Alignment.CenterStart,
    ) {
        // With no selection the label is an empty string; no placeholder is shown.
        Text(
            text = selected?.label.orEmpty(),
            color = if (disabled) palette.textDisabled else palette.text,
            fontSize = fontSize,
            maxLines = 1,
        )
        // Disabling hides the menu without clearing expanded, so it shows again if disabled turns
        // back to false.
        if (expanded && !disabled) {
            // The popup sits 4.dp below the field's bottom edge; for example, a 32.dp height at
            // density 2 gives (32 + 4) * 2 = 72 px.
            val offsetY = with(LocalDensity.current) { (height + 4.dp).roundToPx() }
            // A focusable popup takes key input, and its dismiss request, such as an outside
            // click, closes the menu.
            Popup(
                offset = IntOffset(0, offsetY),
                onDismissRequest = { expanded = false },
                properties = PopupProperties(focusable = true),
            ) {
                Column(
                    modifier = Modifier
                        .widthIn(min = 80.dp)
                        .background(tokens.menuBackground, shape)
                        .border(1.dp, tokens.menuBorder, shape)
                        .padding(vertical = tokens.menuVerticalPadding),
                ) {
                    // Disabled options are still listed, and their flag goes to the row; pending
                    // is fixed to false with a no-op onPending.
                    options.forEach { option ->
                        val chosen = option.value == value
                        // The menu is closed before the value is reported, so the pick and the
                        // close happen in one click.
                        NativeInternalSelectOptionRow(
                            disabled = option.disabled,
                            pending = false,
                            itemHeight = height,
                            onPending = {},
                            onClick = {
                                expanded = false
                                onValueChange(option.value)
                            },
                        ) {
                            // Only options equal to value get the two-space check mark suffix, and
                            // only when showCheckmark is set.
                            Text(
                                text = if (showCheckmark && chosen) "${option.label}  \u2713" else option.label,
                                color = when {
                                    // The disabled color takes precedence, so a disabled chosen
                                    // option is not shown in the selected color.
                                    option.disabled -> tokens.optionDisabledText
                                    chosen -> tokens.optionSelectedText
                                    else -> palette.text
                                },
                                fontSize = fontSize,
                                maxLines = 1,
                            )
                        }
                    }
                }
            }
        }
    }
}
