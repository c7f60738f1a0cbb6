/*
 * Renders the body of the autocomplete popup: an outer layer that scales the popup in and out, a
 * bordered surface, and inside it either an empty-state placeholder or the option menu. The caller
 * owns the shared state objects pendingKey, pendingScrollSignal and canBeActivated. Composition
 * reads the first two and passes their plain values down to the menu. Writes come back only
 * through the two callbacks built here: one for highlight changes and one for picking an option.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import xyz.valmevex.compose.nativeui.theme.NativeLocale
import xyz.valmevex.compose.nativeui.theme.NativeSelectTokens

// Popup content of the native autocomplete: the positioned scale layer, the surface with
// its border and background, and either the empty state or the option menu.
@Composable
internal fun NativeAutoCompleteMenuContent(
    zIndex: Float,
    width: Dp,
    transformOrigin: TransformOrigin,
    menuShape: RoundedCornerShape,
    tokens: NativeSelectTokens,
    nodes: List<NativeAutoCompleteMenuNode>,
    optionHeight: Dp,
    menuFontSize: TextUnit,
    menuMaxHeight: Dp,
    renderLabel: (@Composable (NativeAutoCompleteOption, Boolean) -> Unit)?,
    renderOption: (@Composable (NativeAutoCompleteOption, Boolean, () -> Unit) -> Unit)?,
    onSelect: ((String) -> Unit)?,
    clearAfterSelect: Boolean,
    onValueChange: (String) -> Unit,
    append: Boolean,
    displayValue: String,
    formFieldState: NativeFormFieldState,
    blurAfterSelect: Boolean,
    inputController: NativeInputController,
    empty: (@Composable () -> Unit)?,
    locale: NativeLocale,
    pendingKey: MutableState<String?>,
    pendingScrollSignal: MutableLongState,
    canBeActivated: MutableState<Boolean>,
    scaleMotion: NativeOverlayScaleMotion,
) {
    // zIndex and width are applied before the scale layer, so the layer works on a box of fixed
    // width. Since minimum constraints are not propagated, children are measured freely instead of
    // being stretched to the box size.
    Box(
        modifier = Modifier.zIndex(zIndex).width(width).nativeOverlayScaleLayer(
            scaleMotion,
            transformOrigin,
            8.dp,
            menuShape,
        ),
        contentAlignment = Alignment.TopStart,
        propagateMinConstraints = false,
    ) {
        // The background is applied before the border, so the one-dp border is drawn over the
        // fill. Both use menuShape, so their corners match the scale layer's shape.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(tokens.menuBackground, menuShape)
                .border(1.dp, tokens.menuBorder, menuShape),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // An empty node list shows only the placeholder. In that case neither menu callback is
            // created and the pending state is not read.
            if (nodes.isEmpty()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = tokens.menuOptionHorizontalPadding,
                            vertical = tokens.loadingPaddingVertical,
                        ),
                    contentAlignment = Alignment.TopStart,
                    propagateMinConstraints = false,
                ) {
                    // A caller-supplied empty slot fully replaces the default placeholder.
                    if (empty != null) {
                        empty.invoke()
                    } else {
                        // The default placeholder takes its text from the locale and uses the same
                        // token colour for both icon and text.
                        NativeEmpty(
                            text = locale.emptyDescription,
                            iconColor = tokens.emptyText,
                            textColor = tokens.emptyText,
                        )
                    }
                }
            } else {
                // Reading the state values here subscribes this composition to them. A new pending
                // key or a bumped scroll signal then recomposes the menu with fresh plain values.
                val pendingKeyValue = pendingKey.value
                val pendingScrollSignalValue = pendingScrollSignal.longValue
                // Remembered without keys, so the menu receives the same lambda instance on every
                // recomposition. It writes through the pendingKey state object rather than
                // capturing a value.
                val onPendingKeyChange: (String?) -> Unit = remember {
                    { value: String? ->
                        nativeAutoCompletePendingKeyChanged(pendingKey, value)
                    }
                }
                // Keyed on the selection inputs, so the lambda is rebuilt whenever one of them
                // changes. For example, once typing changes displayValue, the next pick is applied
                // against the current text.
                val onOptionSelect: (NativeAutoCompleteOption) -> Unit = remember(
                    onSelect,
                    clearAfterSelect,
                    onValueChange,
                    append,
                    displayValue,
                    formFieldState,
                    blurAfterSelect,
                    inputController,
                ) {
                    { option: NativeAutoCompleteOption ->
                        nativeAutoCompleteOptionSelected(
                            onSelect,
                            clearAfterSelect,
                            onValueChange,
                            append,
                            displayValue,
                            formFieldState,
                            blurAfterSelect,
                            inputController,
                            canBeActivated,
                            option,
                        )
                    }
                }
                // The menu gets snapshot values for the highlighted key and scroll signal. It
                // reports highlight moves through onPendingChange and choices through
                // onOptionSelect.
                NativeAutoCompleteMenu(
                    nodes = nodes,
                    pendingKey = pendingKeyValue,
                    pendingScrollSignal = pendingScrollSignalValue,
                    itemHeight = optionHeight,
                    itemFontSize = menuFontSize,
                    maxHeight = menuMaxHeight,
                    renderLabel = renderLabel,
                    renderOption = renderOption,
                    onPendingChange = onPendingKeyChange,
                    onOptionSelect = onOptionSelect,
                )
            }
        }
    }
}
