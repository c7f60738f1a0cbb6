/*
 * Lays out the popselect popup as a column. An optional header with a divider comes first, then
 * either the option menu or an empty placeholder, then an optional action under a 1 dp border
 * line. Options are converted into menu nodes once per options list. NativePopselectMenu renders
 * them with an item height and font size derived from the size setting, and clicks go straight to
 * onOptionSelect. The panel uses a measured width in virtual-scroll mode and the intrinsic maximum
 * width otherwise, and both are held between 96 and 420 dp.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.IntrinsicSize
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Lower width bound, applied in both width modes.
 */
internal val NativePopselectMinWidth = 96.dp

/**
 * Upper width bound; wider content is constrained to this width in both modes.
 */
internal val NativePopselectMaxMeasuredWidth = 420.dp

// Popup panel: optional header, the option menu or an empty state, and an optional footer action.
@Composable
internal fun NativePopselectPanel(
    options: List<NativeSelectEntry>,
    value: String?,
    values: List<String>,
    multiple: Boolean,
    size: NativeSize,
    scrollable: Boolean,
    virtualScroll: Boolean,
    showCheckmark: Boolean,
    renderLabel: @Composable ((NativeSelectOption, Boolean) -> Unit)?,
    nodeProps: (NativeSelectOption) -> NativePopselectNodeProps,
    header: @Composable (() -> Unit)?,
    action: @Composable (() -> Unit)?,
    empty: @Composable (() -> Unit)?,
    onOptionSelect: (NativeSelectOption) -> Unit,
) {
    val nodes = remember(options) { popselectMenuNodes(options) }
    val tokens = NativeThemeDefaults.semantic.select
    val inputTokens = NativeThemeDefaults.semantic.input
    val itemHeight = popselectItemHeight(size)
    val itemFontSize = popselectItemFontSize(size)
    // The height fits menuMaxOptionCount rows plus padding at the top and bottom. For example, 32
    // dp rows, 6 options and 4 dp of padding would give 200 dp.
    val menuMaxHeight = itemHeight * tokens.menuMaxOptionCount + tokens.menuVerticalPadding * 2
    // Single mode treats a null value as nothing selected. Multiple mode collapses duplicate
    // values into one set.
    val selectedValues = if (multiple) values.toSet() else setOfNotNull(value)
    // Virtual scrolling only works for plain option lists without custom slots.
    val useVirtualScroll =
        virtualScroll && renderLabel == null && header == null && action == null && empty == null
    // Computed from the nodes, the font size and the checkmark flag on every composition, but only
    // used in virtual mode.
    val measuredVirtualWidth = rememberPopselectMenuWidth(nodes, itemFontSize, showCheckmark)
    // Virtual mode sets an explicit width because Compose lazy layouts do not answer intrinsic
    // measurement queries. The other mode sizes the panel to its widest child through
    // IntrinsicSize.Max.
    val panelModifier =
        if (useVirtualScroll) {
            Modifier
                .width(measuredVirtualWidth)
                .widthIn(NativePopselectMinWidth, NativePopselectMaxMeasuredWidth)
        } else {
            Modifier
                .width(IntrinsicSize.Max)
                .widthIn(NativePopselectMinWidth, NativePopselectMaxMeasuredWidth)
        }

    Column(modifier = panelModifier) {
        header?.let {
            NativePopselectSection(dividerAtBottom = true) { it() }
        }

        // The empty check uses the built nodes, not the raw options list.
        if (nodes.isEmpty()) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = tokens.menuOptionHorizontalPadding,
                        vertical = tokens.loadingPaddingVertical,
                    ),
            ) {
                // A caller-supplied empty slot replaces the default NativeEmpty, which shows the
                // locale's empty description in the select's empty-text color.
                if (empty != null) {
                    empty()
                } else {
                    NativeEmpty(
                        text = NativeThemeDefaults.locale.emptyDescription,
                        iconColor = tokens.emptyText,
                        textColor = tokens.emptyText,
                    )
                }
            }
        } else {
            NativePopselectMenu(
                nodes = nodes,
                selectedValues = selectedValues,
                itemHeight = itemHeight,
                itemFontSize = itemFontSize,
                maxHeight = menuMaxHeight,
                scrollable = scrollable,
                virtualScroll = useVirtualScroll,
                showCheckmark = showCheckmark,
                renderLabel = renderLabel,
                nodeProps = nodeProps,
                onOptionSelect = onOptionSelect,
            )
        }

        // The action is preceded by a 1 dp full-width line drawn in the input border color.
        action?.let {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(inputTokens.border),
            )
            NativePopselectSection { it() }
        }
    }
}
