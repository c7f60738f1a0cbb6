/*
 * Renders an editable list of items that is either controlled by the caller's value or kept in
 * internal state, with per-row create, remove, move and update actions. The composable first
 * resolves which list to show, then keeps two remembered helpers in step with it: a latest-value
 * holder that the action callbacks read, and a row-key list that matches the item count. Each item
 * is wrapped in a Compose key taken from keyField or an identity key store, so its state stays
 * with it when rows move. The row actions go to helper functions that receive the shared states,
 * and the bounds and move-target helpers below give the limits those actions use.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Controlled when the flag is set or a value is passed; for example value = null with controlled =
 * true is still controlled and shows an empty list.
 */
fun nativeDynamicInputIsControlled(
    value: List<Any>?,
    controlled: Boolean,
): Boolean = controlled || value != null

@Composable
fun NativeDynamicInput(
    value: List<Any>? = null,
    defaultValue: List<Any> = emptyList(),
    controlled: Boolean = false,
    modifier: Modifier = Modifier,
    preset: NativeDynamicInputPreset = NativeDynamicInputPreset.Input,
    min: Int = 0,
    max: Int? = null,
    keyField: ((Any, Int) -> Any)? = null,
    itemModifier: Modifier = Modifier,
    itemSpacing: Dp = 10.dp,
    placeholder: String = "",
    keyPlaceholder: String = "",
    valuePlaceholder: String = "",
    disabled: Boolean? = null,
    buttonSize: NativeSize? = null,
    showSortButton: Boolean = false,
    createButtonProps: NativeDynamicInputCreateButtonProps = NativeDynamicInputCreateButtonProps(),
    onCreate: ((Int) -> Any)? = null,
    onRemove: ((Int) -> Unit)? = null,
    onUpdateValue: ((List<Any>) -> Unit)? = null,
    onInput: ((List<Any>) -> Unit)? = null,
    createButtonDefault: (@Composable () -> Unit)? = null,
    createButtonIcon: (@Composable () -> Unit)? = null,
    action: (@Composable (NativeDynamicInputActionSlotScope) -> Unit)? = null,
    content: (@Composable RowScope.(NativeDynamicInputDefaultSlotScope) -> Unit)? = null,
) {
    val isControlled = nativeDynamicInputIsControlled(value, controlled)
    // Seeded from defaultValue only on first composition, because remember has no keys; later
    // defaultValue changes are ignored.
    val uncontrolledValue = remember { mutableStateOf(defaultValue) }
    val mergedValue = if (isControlled) value ?: emptyList() else uncontrolledValue.value
    // Holds the list that operations act on; the SideEffect below refreshes it after every
    // successful composition, so callbacks created earlier still see the current items.
    val latestOperationValue = remember { mutableStateOf(mergedValue) }
    // Starts at the initial size so appended keys never clash with the initial row-0 to row-(n-1)
    // keys.
    val nextRowKey = remember { mutableStateOf(mergedValue.size) }
    val rowKeys = remember {
        mutableStateOf(mergedValue.indices.map { "native-dynamic-input-row-$it" })
    }
    val objectRenderKeys = remember { NativeDynamicInputIdentityKeyStore() }
    val objectRenderKeyCounter = remember { NativeDynamicInputKeyCounter() }
    val formFieldState = rememberNativeFormFieldState(null, disabled, null)
    val resolvedDisabled = formFieldState.disabled
    // Falls back to the theme's dynamic-input default, which may itself be null.
    val resolvedButtonSize = buttonSize ?: NativeThemeDefaults.getComponentDefaults().dynamicInput?.buttonSize
    val bounds = nativeDynamicInputBounds(min, max)
    // For example, with max = 3 and 3 items, insertion is blocked; with min = 1 and 1 item,
    // removal is blocked.
    val insertionDisabled = bounds.max != null && mergedValue.size >= bounds.max
    val removeDisabled = mergedValue.size <= bounds.min

    // Runs after composition commits, so the store and operation value only change for
    // compositions that actually applied.
    SideEffect {
        latestOperationValue.value = mergedValue
        objectRenderKeys.sync(mergedValue)
    }

    // Keeps one stable row key per item when the item count changes.
    LaunchedEffect(mergedValue.size) {
        // Counts already match, for example on first launch, so keys are left untouched.
        if (rowKeys.value.size == mergedValue.size) return@LaunchedEffect

        // Growth example: 2 keys, 4 items, nextRowKey = 2 gives row-2 and row-3 appended and
        // nextRowKey = 4; shrinking keeps the leading keys and drops from the tail.
        rowKeys.value = if (rowKeys.value.size < mergedValue.size) {
            val appendCount = mergedValue.size - rowKeys.value.size
            val startKey = nextRowKey.value
            nextRowKey.value += appendCount
            rowKeys.value + List(appendCount) { "native-dynamic-input-row-${startKey + it}" }
        } else {
            rowKeys.value.take(mergedValue.size)
        }
    }

    Box(modifier = modifier.fillMaxWidth()) {
        if (mergedValue.isNotEmpty()) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(itemSpacing),
                horizontalAlignment = Alignment.Start,
            ) {
                // The effect updates rowKeys only after this pass, so a newly added index may have
                // no key yet and gets an index-based fallback.
                mergedValue.forEachIndexed { index, item ->
                    val rowKey = rowKeys.value.getOrElse(index) { "native-dynamic-input-index-$index" }
                    // keyField wins when given; otherwise the store and counter supply a render
                    // key for the item.
                    val itemRenderKey = keyField?.invoke(item, index)
                        ?: nativeDynamicInputRenderKey(item, index, objectRenderKeys, objectRenderKeyCounter)
                    // Keying by item rather than position lets each row's composed state follow
                    // its item when rows are moved or removed.
                    androidx.compose.runtime.key(itemRenderKey) {
                        NativeDynamicInputItem(
                            item = item,
                            index = index,
                            rowKey = rowKey,
                            modifier = itemModifier,
                            preset = preset,
                            placeholder = placeholder,
                            keyPlaceholder = keyPlaceholder,
                            valuePlaceholder = valuePlaceholder,
                            resolvedDisabled = resolvedDisabled,
                            buttonSize = resolvedButtonSize,
                            showSortButton = showSortButton,
                            removeDisabled = removeDisabled,
                            insertionDisabled = insertionDisabled,
                            isLast = index == mergedValue.lastIndex,
                            content = content,
                            action = action,
                            onUpdate = { i, v -> updateItem(resolvedDisabled, objectRenderKeys, objectRenderKeyCounter, latestOperationValue, mergedValue, onInput, onUpdateValue, formFieldState, uncontrolledValue, i, v) },
                            onCreate = { i -> createItem(resolvedDisabled, bounds, onCreate, content, preset, latestOperationValue, rowKeys, nextRowKey, mergedValue, onInput, onUpdateValue, formFieldState, uncontrolledValue, i) },
                            onRemove = { i -> removeItem(resolvedDisabled, bounds, onRemove, latestOperationValue, rowKeys, mergedValue, onInput, onUpdateValue, formFieldState, uncontrolledValue, i) },
                            onMove = { type, i -> moveItem(resolvedDisabled, latestOperationValue, rowKeys, mergedValue, onInput, onUpdateValue, formFieldState, uncontrolledValue, type, i) },
                            onMoveByRow = { type, k, i -> moveItemByRow(rowKeys, resolvedDisabled, latestOperationValue, mergedValue, onInput, onUpdateValue, formFieldState, uncontrolledValue, type, k, i) },
                            onRemoveByRow = { k, i -> removeItemByRow(rowKeys, resolvedDisabled, bounds, onRemove, latestOperationValue, mergedValue, onInput, onUpdateValue, formFieldState, uncontrolledValue, k, i) },
                            onCreateByRow = { k, i -> createItemByRow(rowKeys, resolvedDisabled, bounds, onCreate, content, preset, latestOperationValue, nextRowKey, mergedValue, onInput, onUpdateValue, formFieldState, uncontrolledValue, k, i) },
                        )
                    }
                }
            }
        } else {
            // An empty list shows only the create button, which is also disabled when max is 0;
            // its click passes index -1.
            val disabledOrFull = resolvedDisabled || insertionDisabled
            NativeDynamicInputCreateButton(
                disabled = disabledOrFull,
                buttonSize = resolvedButtonSize,
                props = createButtonProps,
                createButtonDefault = createButtonDefault,
                createButtonIcon = createButtonIcon,
                onClick = { createItem(resolvedDisabled, bounds, onCreate, content, preset, latestOperationValue, rowKeys, nextRowKey, mergedValue, onInput, onUpdateValue, formFieldState, uncontrolledValue, -1) },
            )
        }
    }
}

/**
 * Clamps min to at least 0 and max to at least min: min = -2, max = null gives (0, null); min = 3,
 * max = 1 gives (3, 3).
 */
fun nativeDynamicInputBounds(min: Int, max: Int?): NativeDynamicInputBounds {
    val safeMin = min.coerceAtLeast(0)
    return NativeDynamicInputBounds(
        min = safeMin,
        max = max?.coerceAtLeast(safeMin),
    )
}

fun nativeDynamicInputMoveTarget(
    type: NativeDynamicInputMove,
    index: Int,
    size: Int,
): Int? {
    val target = when (type) {
        NativeDynamicInputMove.Up -> index - 1
        NativeDynamicInputMove.Down -> index + 1
    }
    // Null when either the source or target is outside the list: Up at 0 gives -1, so null; Down
    // at 2 with size 3 gives 3, so null; Down at 1 with size 3 gives 2.
    return target.takeIf { index in 0 until size && it in 0 until size }
}
