/*
 * Declares a generic desktop autocomplete composable that takes the text value, a list of items
 * and slot lambdas for the input and for each item. On every recomposition it keeps one input
 * controller role, copies the current selection mode, select callback and list state into the
 * state object, and renders the input slot inside a Box.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.time.Duration

/**
 * The default key returns the item itself and ignores the index.
 */
@Composable
public fun <T : Any> NativeAutoComplete(
    value: String,
    onValueChange: (String) -> Unit,
    items: List<T>,
    input: @Composable NativeAutoCompleteInputScope.() -> Unit,
    item: @Composable NativeAutoCompleteItemScope.(T) -> Unit,
    modifier: Modifier = Modifier,
    overlayModifier: Modifier = Modifier,
    state: NativeAutoCompleteState = rememberNativeAutoCompleteState(initialValue = value),
    listState: LazyListState = rememberLazyListState(),
    selection: NativeAutoCompleteSelection = NativeAutoCompleteSelection.State,
    onSelect: ((T) -> Unit)? = null,
    onFocus: () -> Unit = {},
    onBlur: () -> Unit = {},
    isLoading: Boolean = false,
    onClear: (() -> Unit)? = null,
    disabledText: String? = null,
    key: (T, Int) -> Any? = { selectedItem, _ -> selectedItem },
    skeletonCount: Int = 3,
    minOpenDuration: Duration = NativeObjectDefaults.DefaultAsyncMinimumDuration,
    enableMinOpenDuration: Boolean = true,
    fetchStrategy: NativeAutoCompleteFetchStrategy = NativeAutoCompleteFetchStrategy.OnInput,
    clearAfterSelect: Boolean = false,
    append: Boolean = false,
    builtInSuggestAction: NativeAutoCompleteBuiltInSuggestAction? = null,
    builtInClearAction: NativeAutoCompleteBuiltInClearAction? = null,
    blurAfterSelect: Boolean = false,
    alignToField: Boolean = false,
    alignWidth: Boolean = true,
    alignmentOnMore: Boolean = true,
    minListHeight: Dp = 0.dp,
    maxListHeight: Dp = 300.dp,
    closeOnClickOutside: Boolean = true,
    closeOnEscape: Boolean = true,
    closeOnScroll: Boolean = false,
    defaultOpen: Boolean = false,
) {
    // remember keeps one role for the life of this composition, so the controller provided next
    // stays tied to the same role across recompositions.
    val controllerRole = remember { nativeInputControllerRole(inputType = NativeInputType.Custom) }
    val inputController = nativeProvideInputController(
        role = controllerRole,
        graceMillis = NativeDefaultInputGraceMillis,
    )
    // These three writes run on every recomposition, so new argument values reach the state object
    // on the next pass.
    state.selection = selection
    state.onSelect = onSelect
    state.listState = listState
    // The state's display value wins when it is non-null; for example, a null state value with
    // value "ab" gives "ab".
    val displayValue = state.displayValue ?: value

    // Only the outer modifier is applied to this Box.
    Box(modifier = modifier) {
        // The input slot receives the raw value, the local handlers and the resolved look.
        input(
            NativeAutoCompleteInputScope(
                value,
                ::handleValueChange,
                ::handleFocus,
                ::handleBlur,
                ::handleSelect,
                resolvedSize,
                resolvedStatus,
                resolvedDisabled,
            )
        )
    }
}
