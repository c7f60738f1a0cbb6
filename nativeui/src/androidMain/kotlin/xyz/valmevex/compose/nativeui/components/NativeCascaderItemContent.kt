/*
 * Renders one row of a lazily built cascader list, where the row is the NativeCascaderPath picked
 * by index from items. On each composition the row works out its selection state, keyboard focus
 * and loading flag and hands them to NativeCascaderMenuItem. Loading and selection work goes to a
 * NativeCascaderLoadAction that is remembered per path. That action gets the caller's mutable
 * state holders, so anything it changes lands in state the caller also reads.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusManager
import kotlinx.coroutines.CoroutineScope
import xyz.valmevex.compose.nativeui.core.NativeSize

/**
 * Every input is fixed at construction, so new values need a new instance. The MutableState,
 * MutableIntState and SnapshotStateList fields are shared by reference with the caller.
 */
internal class NativeCascaderItemContent(
    private val items: List<NativeCascaderPath>,
    private val showCheckmark: Boolean,
    private val loadingKeys: SnapshotStateList<String>,
    private val resolvedSize: NativeSize,
    private val optionHeight: Float,
    private val optionFontSize: Long,
    private val separator: String,
    private val supportsMouseHover: Boolean,
    private val onLoad: NativeCascaderLoadData?,
    private val scope: CoroutineScope?,
    private val multiple: Boolean,
    private val checkStrategy: NativeCascaderCheckStrategy,
    private val cascade: Boolean,
    private val mergedValues: List<String>?,
    private val onValuesChange: ((List<String>) -> Unit)?,
    private val formFieldState: NativeFormFieldState?,
    private val canonicalMultipleValues: Set<String>,
    private val treeIndex: NativeCascaderTreeIndex,
    private val options: List<NativeDataSourceOption<String>>,
    private val allowCheckingNotLoaded: Boolean,
    private val expanded: Boolean,
    private val effectiveFilterable: Boolean,
    private val resolvedDisabled: Boolean,
    private val onValueChange: ((String) -> Unit)?,
    private val focusManager: FocusManager?,
    private val show: Boolean?,
    private val onShowChange: ((Boolean) -> Unit)?,
    private val clearFilterAfterSelect: Boolean,
    private val selectedSinglePath: NativeCascaderPath?,
    private val selectedValueSet: Set<String>,
    private val keyboardKeyState: MutableState<String?>,
    private val hoverKeyState: MutableState<String?>,
    private val uncontrolledValuesState: MutableState<List<String>>,
    private val requestQueryFocusSignalState: MutableIntState,
    private val uncontrolledValueState: MutableState<String?>,
    private val queryState: MutableState<String>,
    private val requestTriggerFocusSignalState: MutableIntState,
    private val innerShowState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // index must lie in 0 until items.size; any other value makes the list lookup throw
        // IndexOutOfBoundsException.
        val path = items[index]
        // The selection state is not remembered, so it is worked out again from the current sets
        // each time this row recomposes.
        val state = selectionStateOf(
            multiple = multiple,
            selectedSinglePath = selectedSinglePath,
            cascade = cascade,
            selectedValueSet = selectedValueSet,
            canonicalMultipleValues = canonicalMultipleValues,
            treeIndex = treeIndex,
            path = path
        )
        // Keyboard focus compares the whole path value, so only the row whose path value equals
        // the stored key is highlighted.
        val isKeyboardFocused = path.value == keyboardKeyState.value
        // Loading is tracked by the last node's value, not the full path. Every row whose path
        // ends in the same node value shows as loading at once; for example, paths [a, b] and [c,
        // b] both load when "b" is in loadingKeys.
        val isLoading = loadingKeys.contains(path.last.value)
        // Pressing an item does nothing by itself; selection is handled by the load action.
        val onPress: () -> Unit = remember { {} }
        // The action is rebuilt only when one of these keys changes. The state holders,
        // loadingKeys and hoverKeyState are not keys, so they must stay the same instances while
        // the row lives; otherwise the remembered action keeps using the old ones.
        val onLoadItem = remember(
            onLoad,
            scope,
            multiple,
            checkStrategy,
            cascade,
            mergedValues,
            onValuesChange,
            formFieldState,
            canonicalMultipleValues,
            treeIndex,
            options,
            allowCheckingNotLoaded,
            expanded,
            effectiveFilterable,
            resolvedDisabled,
            onValueChange,
            focusManager,
            show,
            onShowChange,
            clearFilterAfterSelect,
            path
        ) {
            // Every selection, filter, focus and visibility input passes through to the action,
            // and this row writes none of the shared states itself.
            NativeCascaderLoadAction(
                path = path,
                hoverKeyState = hoverKeyState,
                onLoad = onLoad,
                loadingKeys = loadingKeys,
                scope = scope,
                multiple = multiple,
                checkStrategy = checkStrategy,
                cascade = cascade,
                mergedValues = mergedValues,
                onValuesChange = onValuesChange,
                canonicalMultipleValues = canonicalMultipleValues,
                treeIndex = treeIndex,
                expanded = expanded,
                effectiveFilterable = effectiveFilterable,
                onValueChange = onValueChange,
                clearFilterAfterSelect = clearFilterAfterSelect,
                uncontrolledValuesState = uncontrolledValuesState,
                formFieldState = formFieldState,
                options = options,
                allowCheckingNotLoaded = allowCheckingNotLoaded,
                resolvedDisabled = resolvedDisabled,
                requestQueryFocusSignalState = requestQueryFocusSignalState,
                uncontrolledValueState = uncontrolledValueState,
                focusManager = focusManager,
                show = show,
                onShowChange = onShowChange,
                queryState = queryState,
                requestTriggerFocusSignalState = requestTriggerFocusSignalState,
                innerShowState = innerShowState
            )
        }

        // isDisabled and hasChildren are both fixed to false, so resolvedDisabled reaches only the
        // load action and each row renders as an enabled leaf.
        NativeCascaderMenuItem(
            path = path,
            selectionState = state,
            isKeyboardFocused = isKeyboardFocused,
            isDisabled = false,
            showCheckmark = showCheckmark,
            isLoading = isLoading,
            hasChildren = false,
            resolvedSize = resolvedSize,
            height = optionHeight,
            fontSize = optionFontSize,
            selectable = true,
            pathSeparator = separator,
            labelContent = null,
            prefixContent = null,
            suffixContent = null,
            extraContent = null,
            supportsMouseHover = supportsMouseHover,
            onPress = onPress,
            onPressEnd = null,
            onLoad = onLoadItem
        )
    }
}
