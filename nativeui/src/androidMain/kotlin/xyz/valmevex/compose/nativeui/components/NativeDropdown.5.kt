/*
 * Converts dropdown options into keyed render entries, resolves the text shown for a selected
 * value, and draws one option row. buildNativeDropdownRenderOptions gives every option a key and
 * splits its icon string into a name or a colour token. NativeDropdownRenderRow keeps a per-key
 * flag so that each +1 hover delta it sends on pointer enter is matched by a single -1 on exit or
 * on disposal. A parent can therefore keep a running hover count across rows.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent

internal const val NativeDropdownHoverExitSlackPx = 24

/**
 * Sizes are in Dp, except the stroke fields and popupWidthPx, which are whole pixels; popupWidthPx
 * and maxHeight default to null, leaving them unset.
 */
data class NativeDropdownMenuStyle(
    val popupWidthPx: Int? = null,
    val maxHeight: Dp? = null,
    val itemHeight: Dp = 32.dp,
    val headerHeight: Dp = 26.dp,
    val marginX: Dp = 4.dp,
    val marginY: Dp = 4.dp,
    val itemGap: Dp = 0.dp,
    val sectionGap: Dp = 0.dp,
    val surfacePadding: Dp = 4.dp,
    val scrollSlack: Dp = 16.dp,
    val cornerRadius: Dp = 8.dp,
    val borderStrokePx: Int = 1,
    val innerBorderStrokePx: Int = 0,
    val itemInnerHorizontalPadding: Dp = 12.dp,
    val itemInnerVerticalPadding: Dp = 6.dp,
    val itemTextPadding: Dp = 8.dp,
    val surfaceColor: Color = Color.White,
    val groupLabelColor: Color = Color(255, 17, 24, 39),
    val itemTextColor: Color = Color(255, 31, 41, 55),
    val itemHoverColor: Color = Color(22, 37, 99, 235),
)

/**
 * Pairs a source option with its row key, its parsed icon fields and its group-label flag.
 */
data class NativeDropdownRenderOption(
    val option: VdsDropdownOption,
    val key: String,
    val iconName: String?,
    val iconColorToken: String?,
    val isGroupLabel: Boolean
)

fun buildNativeDropdownRenderOptions(options: List<VdsDropdownOption>): List<NativeDropdownRenderOption> {
    return buildList {
        options.forEachIndexed { index, opt ->
            if (opt.divider) {
                // The index is part of the key so that dividers with the same text stay distinct;
                // a divider at index 3 with text "More" gets "divider:3:More".
                val dividerKey = buildString {
                    append("divider:")
                    append(index)
                    append(':')
                    append(opt.text)
                }
                add(
                    NativeDropdownRenderOption(
                        option = opt,
                        key = dividerKey,
                        iconName = null,
                        iconColorToken = null,
                        isGroupLabel = false
                    )
                )
                return@forEachIndexed
            }
            // A blank value falls back to a text-based key with colons replaced, so the text "A:B"
            // gives "option:A_B"; a non-blank value is used as the key unchanged.
            val optionKey = if (opt.value.isBlank()) {
                buildString {
                    append("option:")
                    append(opt.text.replace(':', '_'))
                }
            } else {
                opt.value
            }
            // The prefix check matters because substringAfter returns the whole string when the
            // delimiter is missing; "icon:star" gives iconName "star" and a null colour token.
            add(
                NativeDropdownRenderOption(
                    option = opt,
                    key = optionKey,
                    iconName = opt.icon.substringAfter("icon:").takeIf { it.isNotBlank() && opt.icon.startsWith("icon:") },
                    iconColorToken = opt.icon.substringAfter("iconColor:").takeIf { it.isNotBlank() && opt.icon.startsWith("iconColor:") },
                    isGroupLabel = opt.isLabel
                )
            )
        }
    }
}

fun nativeDropdownValueText(
    value: String,
    options: List<VdsDropdownOption>,
    emptyLabel: String,
): String {
    // Dividers and labels are skipped even if their value matches, and the first matching option
    // wins.
    val matched = options.firstOrNull { !it.divider && !it.isLabel && it.value == value }
    if (matched != null) return matched.text
    // With no match, a blank value shows emptyLabel and any other value is echoed as is.
    if (value.isBlank()) return emptyLabel
    return value
}

@Composable
private fun NativeDropdownRenderRow(
    node: NativeDropdownRenderOption,
    onHoverDelta: (Int) -> Unit,
    interactive: Boolean,
    onMeasuredWidth: (Int) -> Unit,
) {
    // Tracks whether this row has reported a hover to the parent, so it can be undone on exit or disposal.
    var renderHoverReported by remember(node.key) { mutableStateOf(false) }
    // Disposal, when the row leaves or its key changes, withdraws an outstanding hover so the
    // parent's count cannot stay raised.
    DisposableEffect(node.key) {
        onDispose {
            if (renderHoverReported) {
                renderHoverReported = false
                onHoverDelta(-1)
            }
        }
    }
    Box(
        modifier = Modifier
            .widthIn(min = 0.dp)
            .wrapContentWidth(Alignment.Start, unbounded = true)
            .nativeOnPointerEvent(PointerEventType.Enter) { _ ->
                if (interactive && !renderHoverReported) {
                    renderHoverReported = true
                    onHoverDelta(1)
                }
            }
            .nativeOnPointerEvent(PointerEventType.Exit) { _ ->
                if (renderHoverReported) {
                    renderHoverReported = false
                    onHoverDelta(-1)
                }
            }
            .onSizeChanged { onMeasuredWidth(it.width) }
            .padding(vertical = 0.dp)
    ) {
        SelectionContainer {
            BasicText(text = node.option.text)
        }
    }
}
