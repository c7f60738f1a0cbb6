/*
 * Renders one row of a cascader column in a lazy list. An instance holds the column's items and
 * the menu's shared settings and state, and the list calls invoke once per index. For each row,
 * invoke resolves the option's path at this depth, works out the selection, hover and loading
 * flags, and builds remembered expand, checkbox and select actions. It passes all of these to
 * NativeCascaderMenuItem. The MutableState and MutableIntState holders are handed to every action,
 * so clicks from any row write back into the same hover, query, focus-signal and visibility state.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import kotlinx.coroutines.CoroutineScope
import xyz.valmevex.compose.nativeui.core.NativeSize

/**
 * items is the column shown at this depth and is indexed by invoke. options is the whole option
 * tree, used to resolve paths and passed to the actions. hoverPathKeys holds the option keys along
 * the current hover path, and depth is this column's position on that path.
 */
internal class NativeCascaderItemContent(
    private val items: List<NativeCascaderOption>,
    private val options: List<NativeCascaderOption>,
    private val hoverPathKeys: List<Any>,
    private val depth: Int,
    private val showCheckbox: Boolean,
    private val showCheckmark: Boolean,
    private val loadingKeys: SnapshotStateList<Any>,
    private val resolvedSize: NativeSize,
    private val optionHeight: Dp,
    private val optionFontSize: TextUnit,
    private val separator: String,
    private val renderPrefix: (@Composable NativeCascaderItemSlotScope<NativeCascaderOption>.(NativeCascaderOption) -> Unit)?,
    private val renderLabel: (@Composable NativeCascaderItemSlotScope<NativeCascaderOption>.(NativeCascaderOption) -> Unit)?,
    private val renderSuffix: (@Composable NativeCascaderItemSlotScope<NativeCascaderOption>.(NativeCascaderOption) -> Unit)?,
    private val effectiveExpandTrigger: NativeCascaderExpandTrigger,
    private val remote: Boolean,
    private val onLoad: suspend (List<NativeCascaderOption>, NativeCascaderOption) -> Unit,
    private val scope: CoroutineScope,
    private val multiple: Boolean,
    private val checkStrategy: NativeCascaderCheckStrategy,
    private val cascade: Boolean,
    private val values: List<Any?>,
    private val onValuesChange: ((List<Any?>) -> Unit)?,
    private val formFieldState: NativeFormFieldState,
    private val canonicalMultipleValues: Set<Any?>,
    private val allowCheckingNotLoaded: Boolean,
    private val expanded: Boolean,
    private val effectiveFilterable: Boolean,
    private val resolvedDisabled: Boolean,
    private val onValueChange: ((Any?) -> Unit)?,
    private val focusManager: FocusManager,
    private val show: Boolean?,
    private val onShowChange: ((Boolean) -> Unit)?,
    private val onFocus: (() -> Unit)?,
    private val onBlur: (() -> Unit)?,
    private val clearFilterAfterSelect: Boolean,
    private val selectedSinglePath: NativeCascaderPath?,
    private val selectedValueSet: Set<Any?>,
    private val keyboardKeyDelegate: MutableState<Any?>,
    private val hoverKeyDelegate: MutableState<Any?>,
    private val requestQueryFocusSignalDelegate: MutableIntState,
    private val queryDelegate: MutableState<String>,
    private val requestTriggerFocusSignalDelegate: MutableIntState,
    private val innerShowDelegate: MutableState<Boolean>,
) {
    // Called by the lazy list for each row. index must lie within items, or items[index] throws
    // IndexOutOfBoundsException. itemScope is accepted but not read here.
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val option = items[index]
        // The resolved path is given to the row as its option and is the last key of every
        // remember below. If the hover path above this column changes, all three actions for the
        // row are rebuilt against the new path.
        val path = nativeCascaderResolvePathForDepth(options, hoverPathKeys, depth, option)
        // Single and multiple mode both go through this call. Both the single selected path and
        // the multiple-mode sets are passed, and the multiple flag decides which of them applies.
        val selectionState = nativeCascaderSelectionState(
            multiple,
            selectedSinglePath,
            cascade,
            selectedValueSet,
            canonicalMultipleValues,
            allowCheckingNotLoaded,
            path
        )
        // Membership in the whole hover path keeps ancestor rows in earlier columns highlighted
        // while a deeper column is open.
        // The keyboard-highlighted option shows as hovered too.
        val isHovered = hoverPathKeys.contains(nativeCascaderOptionKey(option)) || option.value == keyboardKeyDelegate.value
        // loadingKeys is a SnapshotStateList, so reading it during composition subscribes the row.
        // Adding or removing this option's key recomposes it to show or hide the loading
        // indicator.
        val isLoading = loadingKeys.contains(nativeCascaderOptionKey(option))
        val hasChildren = nativeCascaderHasChildren(option)

        // The expand action depends only on the trigger, remote loading and path. It shares
        // hoverKeyDelegate and loadingKeys with the other two actions, so expanding, checking and
        // selecting all update one hover key and one loading list.
        val expandAction =
            remember(effectiveExpandTrigger, remote, onLoad, scope, path) {
                NativeCascaderHoverPathAction(
                    effectiveExpandTrigger,
                    path,
                    hoverKeyState = hoverKeyDelegate,
                    remote = remote,
                    onLoad = onLoad,
                    loadingKeys = loadingKeys,
                    scope = scope
                )
            }
        // When showCheckbox is false, no action is remembered and null is passed as
        // onCheckboxClick. The key list covers every captured value except the state holders, so a
        // change in values or in any callback rebuilds the action instead of leaving it with the
        // old capture.
        val checkboxAction =
            if (showCheckbox) remember(
                remote,
                onLoad,
                scope,
                multiple,
                checkStrategy,
                cascade,
                values,
                onValuesChange,
                formFieldState,
                canonicalMultipleValues,
                allowCheckingNotLoaded,
                options,
                expanded,
                effectiveFilterable,
                resolvedDisabled,
                onValueChange,
                focusManager,
                show,
                onShowChange,
                onFocus,
                onBlur,
                clearFilterAfterSelect,
                path
            ) {
                // This receives exactly the same arguments as the select action below. Only the
                // action type differs between a checkbox click and a checkmark click.
                NativeCascaderCheckboxClickAction(
                    path,
                    hoverKeyState = hoverKeyDelegate,
                    remote = remote,
                    onLoad = onLoad,
                    loadingKeys = loadingKeys,
                    scope = scope,
                    multiple = multiple,
                    cascade = cascade,
                    values = values,
                    onValuesChange = onValuesChange,
                    canonicalMultipleValues = canonicalMultipleValues,
                    allowCheckingNotLoaded = allowCheckingNotLoaded,
                    expanded = expanded,
                    effectiveFilterable = effectiveFilterable,
                    onValueChange = onValueChange,
                    clearFilterAfterSelect = clearFilterAfterSelect,
                    checkStrategy = checkStrategy,
                    formFieldState = formFieldState,
                    options = options,
                    resolvedDisabled = resolvedDisabled,
                    requestQueryFocusSignalState = requestQueryFocusSignalDelegate,
                    focusManager = focusManager,
                    show = show,
                    onShowChange = onShowChange,
                    onFocus = onFocus,
                    onBlur = onBlur,
                    queryState = queryDelegate,
                    requestTriggerFocusSignalState = requestTriggerFocusSignalDelegate,
                    innerShowState = innerShowDelegate
                )
            } else null
        // The select action is always built, even when showCheckbox is true, and it uses the same
        // key list as the checkbox action. Both therefore rebuild together when any of those
        // inputs changes.
        val selectAction = remember(
            remote,
            onLoad,
            scope,
            multiple,
            checkStrategy,
            cascade,
            values,
            onValuesChange,
            formFieldState,
            canonicalMultipleValues,
            allowCheckingNotLoaded,
            options,
            expanded,
            effectiveFilterable,
            resolvedDisabled,
            onValueChange,
            focusManager,
            show,
            onShowChange,
            onFocus,
            onBlur,
            clearFilterAfterSelect,
            path
        ) {
            NativeCascaderPathClickAction(
                path,
                hoverKeyState = hoverKeyDelegate,
                remote = remote,
                onLoad = onLoad,
                loadingKeys = loadingKeys,
                scope = scope,
                multiple = multiple,
                cascade = cascade,
                values = values,
                onValuesChange = onValuesChange,
                canonicalMultipleValues = canonicalMultipleValues,
                allowCheckingNotLoaded = allowCheckingNotLoaded,
                expanded = expanded,
                effectiveFilterable = effectiveFilterable,
                onValueChange = onValueChange,
                clearFilterAfterSelect = clearFilterAfterSelect,
                checkStrategy = checkStrategy,
                formFieldState = formFieldState,
                options = options,
                resolvedDisabled = resolvedDisabled,
                requestQueryFocusSignalState = requestQueryFocusSignalDelegate,
                focusManager = focusManager,
                show = show,
                onShowChange = onShowChange,
                onFocus = onFocus,
                onBlur = onBlur,
                queryState = queryDelegate,
                requestTriggerFocusSignalState = requestTriggerFocusSignalDelegate,
                innerShowState = innerShowDelegate
            )
        }

        // onRowClick is null, so the row does nothing on a plain click. Expanding, checking and
        // selecting each arrive through their own handler. option is the resolved path rather than
        // the raw option, which gives the item the whole ancestry, for example for joining labels
        // with separator.
        NativeCascaderMenuItem(
            option = path,
            selectionState = selectionState,
            hovered = isHovered,
            showCheckbox = showCheckbox,
            showCheckmark = showCheckmark,
            loading = isLoading,
            hasChildren = hasChildren,
            size = resolvedSize,
            optionHeight = optionHeight,
            optionFontSize = optionFontSize,
            compactIndicator = false,
            separator = separator,
            renderPrefix = renderPrefix,
            renderLabel = renderLabel,
            renderSuffix = renderSuffix,
            onRowClick = null,
            onExpandClick = expandAction,
            onCheckboxClick = checkboxAction,
            onCheckmarkClick = selectAction
        )
    }
}
