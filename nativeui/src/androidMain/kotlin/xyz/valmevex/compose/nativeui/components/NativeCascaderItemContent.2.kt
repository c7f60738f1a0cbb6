/*
 * Renders one option row of a cascader column as the item-content function a lazy list calls with
 * each index. For each row it works out the option's full path from the hovered path and the
 * column depth, derives its selection state, and hands display flags plus three memoized actions
 * (hover expand, checkbox toggle, row click) to NativeCascaderMenuItem. All mutable cascader
 * state, such as the hover key, keyboard key, loading keys, query, uncontrolled values and open
 * flag, comes in as shared state holders owned by the caller. The actions receive those same
 * holder objects, so any change they make is seen by every other row and column.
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
import kotlinx.coroutines.CoroutineScope
import xyz.valmevex.compose.nativeui.core.NativeSize

// Item content of one cascader menu column: renders the option at the given index as a menu item.
internal class NativeCascaderItemContent(
    private val items: List<NativeCascaderOption>,
    private val hoveredPath: NativeCascaderPath?,
    private val depth: Int,
    private val hoverPathValues: List<Any>,
    private val showCheckbox: Boolean,
    private val showCheckmark: Boolean,
    private val loadingKeys: SnapshotStateList<Any>,
    private val resolvedSize: NativeSize,
    private val optionHeight: Dp,
    private val optionFontSize: androidx.compose.ui.unit.TextUnit,
    private val separator: String,
    private val renderPrefix: (@Composable (NativeCascaderOption, NativeCascaderSelectionState) -> Unit)?,
    private val renderLabel: (@Composable (NativeCascaderOption, NativeCascaderSelectionState) -> Unit)?,
    private val renderSuffix: (@Composable (NativeCascaderOption, NativeCascaderSelectionState) -> Unit)?,
    private val supportsMouseHover: Boolean,
    private val effectiveExpandTrigger: NativeCascaderExpandTrigger,
    private val onLoad: (suspend (NativeCascaderOption, NativeCascaderPath) -> List<NativeCascaderOption>)?,
    private val scope: CoroutineScope,
    private val multiple: Boolean,
    private val checkStrategy: NativeCascaderCheckStrategy,
    private val cascade: Boolean,
    private val mergedValues: List<Any>,
    private val onValuesChange: ((List<Any>) -> Unit)?,
    private val formFieldState: NativeFormFieldState?,
    private val canonicalMultipleValues: Set<Any>,
    private val treeIndex: NativeCascaderTreeIndex,
    private val options: List<NativeCascaderOption>,
    private val allowCheckingNotLoaded: Boolean,
    private val expanded: Boolean,
    private val effectiveFilterable: Boolean,
    private val resolvedDisabled: Boolean,
    private val onValueChange: ((List<Any>) -> Unit)?,
    private val focusManager: FocusManager,
    private val show: Boolean?,
    private val onShowChange: ((Boolean) -> Unit)?,
    private val clearFilterAfterSelect: Boolean,
    private val selectedSinglePath: NativeCascaderPath?,
    private val selectedValueSet: Set<Any>,
    private val keyboardKeyDelegate: MutableState<Any?>,
    private val hoverKeyDelegate: MutableState<Any?>,
    private val uncontrolledValuesDelegate: MutableState<List<Any>>,
    private val requestQueryFocusSignalDelegate: MutableIntState,
    private val uncontrolledValueDelegate: MutableState<Any?>,
    private val queryDelegate: MutableState<String>,
    private val requestTriggerFocusSignalDelegate: MutableIntState,
    private val innerShowDelegate: MutableState<Boolean>,
) : @Composable (LazyItemScope, Int) -> Unit {
    // Implementing the composable function type lets an instance be passed directly wherever a
    // `@Composable (LazyItemScope, Int) -> Unit` item lambda is expected, carrying all of its
    // inputs as fields.
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie in 0 until items.size; any other value makes this lookup throw
        // IndexOutOfBoundsException.
        val option = items[index]
        // Every later step (selection state, the `path` argument and the keys of all three
        // remembered actions) uses this resolved root-to-option path rather than the bare option.
        val resolvedPath = nativeCascaderResolvePathForDepth(hoveredPath = hoveredPath, depth = depth, option = option)
        // Both the single-selection path and the multi-select sets are passed in, so the helper
        // can choose between them using `multiple`; the result is what the row shows as
        // `selected`.
        val selectionState = selectionState(
            multiple = multiple,
            selectedSinglePath = selectedSinglePath,
            cascade = cascade,
            selectedValueSet = selectedValueSet,
            canonicalMultipleValues = canonicalMultipleValues,
            treeIndex = treeIndex,
            path = resolvedPath,
        )
        // The row counts as hovered if its key is on the mouse hover chain or its value equals the
        // keyboard cursor key. Reading keyboardKeyDelegate.value during composition subscribes
        // this row to that state, so moving the keyboard cursor recomposes it. Hover and loading
        // are looked up by optionKey, but the keyboard comparison uses option.value.
        NativeCascaderMenuItem(
            path = resolvedPath,
            selected = selectionState,
            hovered = hoverPathValues.contains(optionKey(option)) || option.value == keyboardKeyDelegate.value,
            showCheckbox = showCheckbox,
            showCheckmark = showCheckmark,
            loading = loadingKeys.contains(optionKey(option)),
            hasChildren = hasChildren(option),
            size = resolvedSize,
            optionHeight = optionHeight,
            optionFontSize = optionFontSize,
            keyed = false,
            separator = separator,
            renderPrefix = renderPrefix,
            renderLabel = renderLabel,
            renderSuffix = renderSuffix,
            renderFinalContent = null,
            supportsMouseHover = supportsMouseHover,
            onMouseEnter = remember(effectiveExpandTrigger, onLoad, scope, resolvedPath) {
                // Remembered on the trigger, loader, scope and path only. Recompositions caused by
                // hover, keyboard or loading changes, which alter values inside the shared holders
                // rather than the keys, reuse the same action instance.
                NativeCascaderExpandAction(
                    effectiveExpandTrigger = effectiveExpandTrigger,
                    resolvedPath = resolvedPath,
                    hoverKeyDelegate = hoverKeyDelegate,
                    onLoad = onLoad,
                    loadingKeys = loadingKeys,
                    scope = scope,
                )
            },
            onToggle = if (showCheckbox) {
                // The key list covers every selection input, so changing the merged values, tree
                // index, strategy, visibility or disabled flag rebuilds the action. Without this,
                // a toggle could act on a stale value list or tree.
                remember(
                    onLoad, scope, multiple, checkStrategy, cascade, mergedValues, onValuesChange, formFieldState,
                    canonicalMultipleValues, treeIndex, options, allowCheckingNotLoaded, expanded,
                    effectiveFilterable, resolvedDisabled, onValueChange, focusManager, show, onShowChange,
                    clearFilterAfterSelect, resolvedPath,
                ) {
                    // Receives exactly the same arguments as NativeCascaderSelectAction below;
                    // only the action type differs between a checkbox toggle and a row click.
                    NativeCascaderCheckboxAction(
                        resolvedPath = resolvedPath,
                        hoverKeyDelegate = hoverKeyDelegate,
                        onLoad = onLoad,
                        loadingKeys = loadingKeys,
                        scope = scope,
                        multiple = multiple,
                        cascade = cascade,
                        mergedValues = mergedValues,
                        onValuesChange = onValuesChange,
                        canonicalMultipleValues = canonicalMultipleValues,
                        treeIndex = treeIndex,
                        expanded = expanded,
                        effectiveFilterable = effectiveFilterable,
                        onValueChange = onValueChange,
                        clearFilterAfterSelect = clearFilterAfterSelect,
                        checkStrategy = checkStrategy,
                        uncontrolledValuesDelegate = uncontrolledValuesDelegate,
                        formFieldState = formFieldState,
                        options = options,
                        allowCheckingNotLoaded = allowCheckingNotLoaded,
                        resolvedDisabled = resolvedDisabled,
                        requestQueryFocusSignalDelegate = requestQueryFocusSignalDelegate,
                        uncontrolledValueDelegate = uncontrolledValueDelegate,
                        focusManager = focusManager,
                        show = show,
                        onShowChange = onShowChange,
                        queryDelegate = queryDelegate,
                        requestTriggerFocusSignalDelegate = requestTriggerFocusSignalDelegate,
                        innerShowDelegate = innerShowDelegate,
                    )
                }
            } else {
                // With no checkbox shown, the menu item gets no toggle handler, so selection goes
                // only through onClick.
                null
            },
            onClick = remember(
                onLoad, scope, multiple, checkStrategy, cascade, mergedValues, onValuesChange, formFieldState,
                canonicalMultipleValues, treeIndex, options, allowCheckingNotLoaded, expanded,
                effectiveFilterable, resolvedDisabled, onValueChange, focusManager, show, onShowChange,
                clearFilterAfterSelect, resolvedPath,
            ) {
                // The row click handler is always supplied, even when checkboxes are shown. It is
                // remembered with the same key list as onToggle, so both actions are rebuilt
                // together whenever the selection inputs change.
                NativeCascaderSelectAction(
                    resolvedPath = resolvedPath,
                    hoverKeyDelegate = hoverKeyDelegate,
                    onLoad = onLoad,
                    loadingKeys = loadingKeys,
                    scope = scope,
                    multiple = multiple,
                    cascade = cascade,
                    mergedValues = mergedValues,
                    onValuesChange = onValuesChange,
                    canonicalMultipleValues = canonicalMultipleValues,
                    treeIndex = treeIndex,
                    expanded = expanded,
                    effectiveFilterable = effectiveFilterable,
                    onValueChange = onValueChange,
                    clearFilterAfterSelect = clearFilterAfterSelect,
                    checkStrategy = checkStrategy,
                    uncontrolledValuesDelegate = uncontrolledValuesDelegate,
                    formFieldState = formFieldState,
                    options = options,
                    allowCheckingNotLoaded = allowCheckingNotLoaded,
                    resolvedDisabled = resolvedDisabled,
                    requestQueryFocusSignalDelegate = requestQueryFocusSignalDelegate,
                    uncontrolledValueDelegate = uncontrolledValueDelegate,
                    focusManager = focusManager,
                    show = show,
                    onShowChange = onShowChange,
                    queryDelegate = queryDelegate,
                    requestTriggerFocusSignalDelegate = requestTriggerFocusSignalDelegate,
                    innerShowDelegate = innerShowDelegate,
                )
            },
        )
    }
}
