/*
 * Draws an autocomplete field's dropdown as an animated, elevated box holding a bordered column.
 * The column shows either an empty placeholder or the option menu. Pending-highlight state comes
 * in as shared mutable holders: a key and a scroll signal. The key is read here and turned into a
 * node index through the key-to-target map. Selection is folded into one callback that passes the
 * field's value, the append, clear and blur flags, the form state, the input controller and the
 * activation flag to onSelectOption, so the menu only reports which option was picked.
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

// Popup menu content: the option list, or the empty state when there are no nodes.
@Composable
private fun NativeAutoCompletePopup(
    zIndex: Float,
    width: Dp,
    transformOrigin: TransformOrigin,
    menuShape: RoundedCornerShape,
    tokens: NativeSelectTokens,
    nodes: List<NativeAutoCompleteNode>,
    optionHeight: Dp,
    menuFontSize: TextUnit,
    menuMaxHeightResolved: Dp,
    renderLabel: @Composable (NativeAutoCompleteOption, Boolean) -> Unit,
    renderOption: @Composable (NativeAutoCompleteOption, Boolean, Boolean) -> Unit,
    onSelect: (NativeAutoCompleteOption) -> Unit,
    onValueChange: (String) -> Unit,
    displayValue: String,
    append: Boolean,
    clearAfterSelect: Boolean,
    formFieldState: NativeFormFieldState?,
    blurAfterSelect: Boolean,
    inputController: NativeInputController?,
    empty: (@Composable () -> Unit)?,
    locale: NativeLocale,
    pendingKey: MutableState<String?>,
    pendingTargetsByKey: Map<String, NativeAutoCompletePendingTarget>,
    pendingScrollSignal: MutableLongState,
    canBeActivated: MutableState<Boolean>,
    popupMotion: NativeOverlayScaleMotion,
): Unit {
    // The outer box fixes the stacking order and width, then hands the motion, transform origin,
    // 8.dp elevation and menu shape to nativeOverlayScaleLayer.
    Box(
        modifier = Modifier
            .zIndex(zIndex)
            .width(width)
            .nativeOverlayScaleLayer(
                motion = popupMotion,
                transformOrigin = transformOrigin,
                elevation = 8.dp,
                shape = menuShape
            )
    ) {
        // Background and border take the same menuShape, so the fill and the 1.dp outline follow
        // the same rounded corners.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(tokens.menuBackground, shape = menuShape)
                .border(1.dp, tokens.menuBorder, menuShape),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // With an empty node list, no menu is built and no pending state is read, so the
            // selection callback is never created.
            if (nodes.isEmpty()) {
                // The placeholder reuses the option horizontal padding, and it takes
                // loadingPaddingVertical rather than an option height for the vertical padding.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = tokens.menuOptionHorizontalPadding,
                            vertical = tokens.loadingPaddingVertical
                        )
                ) {
                    // A caller-supplied empty slot wins over the default placeholder.
                    if (empty != null) {
                        empty.invoke()
                    } else {
                        // The default placeholder gets its text from the locale and one token
                        // colour for both content and description.
                        NativeEmpty(
                            description = locale.emptyDescription,
                            contentColor = tokens.emptyText,
                            descriptionColor = tokens.emptyText
                        )
                    }
                }
            } else {
                // The pending key is read from its shared holder on every recomposition of this
                // branch.
                val menuPendingKey = readPendingKey(pendingKey)
                // A key with no entry in the map gives a null target, so the menu gets the key but
                // a null index; for example, a stale key "x" absent from pendingTargetsByKey
                // yields pendingIndex = null.
                val menuPendingTarget = menuPendingKey?.let { pendingTargetsByKey[it] }
                val menuPendingIndex = menuPendingTarget?.nodeIndex
                // The local name shadows the parameter, so from here on it holds the read value,
                // not the holder.
                val pendingScrollSignal = readPendingScrollSignal(pendingScrollSignal)
                // Remembered with no keys, so the menu gets the same key-update callback across
                // recompositions.
                val updatePendingKey = remember { { key: String? -> setPendingKey(pendingKey, key) } }
                // Rebuilt whenever any listed input changes. displayValue is one of them, so after
                // each text change the callback carries the current text into onSelectOption.
                val selectOption = remember(
                    onSelect,
                    onValueChange,
                    displayValue,
                    append,
                    clearAfterSelect,
                    formFieldState,
                    blurAfterSelect,
                    inputController
                ) {
                    { option: NativeAutoCompleteOption ->
                        onSelectOption(
                            onSelect = onSelect,
                            onValueChange = onValueChange,
                            displayValue = displayValue,
                            append = append,
                            clearAfterSelect = clearAfterSelect,
                            formFieldState = formFieldState,
                            blurAfterSelect = blurAfterSelect,
                            inputController = inputController,
                            canBeActivated = canBeActivated,
                            option = option
                        )
                    }
                }
                // The menu gets plain values for the key, index and scroll signal, and changes
                // state only through the two callbacks.
                NativeAutoCompleteMenu(
                    nodes = nodes,
                    pendingKey = menuPendingKey,
                    pendingIndex = menuPendingIndex,
                    pendingScrollSignal = pendingScrollSignal,
                    optionHeight = optionHeight,
                    menuFontSize = menuFontSize,
                    menuMaxHeightResolved = menuMaxHeightResolved,
                    renderLabel = renderLabel,
                    renderOption = renderOption,
                    onPendingKeyChange = updatePendingKey,
                    onSelectOption = selectOption
                )
            }
        }
    }
}
