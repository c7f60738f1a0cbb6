/*
 * Renders an editable list of values as rows. It works controlled when value is non-null, or
 * uncontrolled from an internal copy seeded by defaultValue. The composable owns all shared
 * mutable state: the uncontrolled list, the latest operation value, a row key list with its
 * counter, and an identity map of object render keys. It hands that state to top-level handlers
 * for update, create, remove and move; the create, remove and move handlers also come in a row-key
 * variant that carries the index as a fallback. After composition a side effect prunes the
 * identity map, and a size-keyed effect resizes the row key list.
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
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.util.IdentityHashMap
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Dynamic list input: keeps the row keys, the latest operation value and the form state,
// derives the disabled and size state, and lays out one row per value or, when the list is
// empty, a create button.
@Composable
public fun NativeDynamicInput(
    value: List<Any?>? = null,
    defaultValue: List<Any?> = emptyList(),
    modifier: Modifier = Modifier,
    preset: NativeDynamicInputPreset = NativeDynamicInputPreset.Input,
    min: Int = 0,
    max: Int? = null,
    keyField: ((item: Any?, index: Int) -> Any)? = null,
    itemModifier: Modifier = Modifier,
    itemSpacing: Dp = 10.dp,
    placeholder: String = "",
    keyPlaceholder: String = "",
    valuePlaceholder: String = "",
    disabled: Boolean? = null,
    buttonSize: NativeSize? = null,
    showSortButton: Boolean = false,
    createButtonProps: NativeDynamicInputCreateButtonProps = NativeDynamicInputCreateButtonProps(),
    onCreate: ((index: Int) -> Any?)? = null,
    onRemove: ((index: Int) -> Unit)? = null,
    onUpdateValue: ((value: List<Any?>) -> Unit)? = null,
    onInput: ((value: List<Any?>) -> Unit)? = null,
    createButtonDefault: @Composable (() -> Unit)? = null,
    createButtonIcon: @Composable (() -> Unit)? = null,
    action: @Composable ((NativeDynamicInputActionSlotScope) -> Unit)? = null,
    content: @Composable (RowScope.(NativeDynamicInputDefaultSlotScope) -> Unit)? = null,
) {
    // Seeded from defaultValue only on first composition, because remember has no key, so later
    // changes to defaultValue are ignored. It is read only while value is null.
    val uncontrolledValue = remember { mutableStateOf(defaultValue) }
    // A non-null value always wins, so whatever uncontrolledValue holds stays invisible until the
    // caller stops passing value.
    val mergedValue = value ?: uncontrolledValue.value
    // Seeded once from the first merged list and kept across recompositions; the prune step and
    // every handler receive this same state object.
    val latestOperationValue = remember {
        mutableStateOf<List<Any?>>(mergedValue)
    }
    // Next unused row key number. Starting it at the initial size keeps new keys clear of the
    // initial ones: three initial values get row-0, row-1 and row-2, and the first added row gets
    // row-3.
    val nextRowKey = remember {
        mutableStateOf(mergedValue.size)
    }
    // Row keys belong to positions, not items, and are built from a counter rather than from item
    // content. The by-row handlers receive this list together with the index as a fallback.
    val rowKeys = remember {
        mutableStateOf(mergedValue.indices.map { index -> "native-dynamic-input-row-$index" })
    }
    // IdentityHashMap compares keys by reference, so two equal but distinct objects are separate
    // entries, and a mutated object is still found under its old entry.
    val objectRenderKeys = remember {
        IdentityHashMap<Any, String>()
    }
    // Remembered so its numbering survives recomposition; the render key function and the update
    // handler both receive it.
    val objectRenderKeyCounter = remember {
        NativeDynamicInputKeyCounter()
    }
    // Only the disabled flag is passed in, and the effective flag is read back from the returned
    // state rather than from the parameter.
    val formFieldState = rememberNativeFormFieldState(null, disabled, null)
    val resolvedDisabled = formFieldState.disabled
    // Falls back to the theme default for dynamic inputs; if neither is set the size stays null.
    val resolvedButtonSize = buttonSize
        ?: NativeThemeDefaults.componentDefaults.dynamicInput?.buttonSize

    // A negative min is treated as zero, so min = -2 behaves like min = 0.
    val safeMin = min.coerceAtLeast(0)
    // A null max means no upper limit. With max = 3, insertion is disabled at three items and also
    // when the list is already larger.
    val insertionDisabled = max != null && mergedValue.size >= max
    // With min = 1 and one item, remove is disabled. With min = 0 this is true only for an empty
    // list, where no rows are drawn anyway.
    val removeDisabled = mergedValue.size <= safeMin

    // SideEffect runs after every successful composition, so pruning sees the same mergedValue
    // that was just rendered.
    SideEffect {
        pruneNativeDynamicInputObjectRenderKeys(mergedValue, objectRenderKeys, latestOperationValue)
    }

    // Keeps one row key per value: new keys are appended for added rows, extra keys are dropped.
    LaunchedEffect(mergedValue.size) {
        // Keyed on size only, so replacing or reordering items without changing the count never
        // reruns this. The early return also covers row keys that already match the size.
        val currentRowKeys = rowKeys.value
        if (currentRowKeys.size == mergedValue.size) return@LaunchedEffect

        val nextRowKeys = when {
            // Growth case. With keys [row-0, row-1], nextRowKey 2 and four values, missingCount is
            // 2, row-2 and row-3 are appended, and nextRowKey becomes 4.
            currentRowKeys.size < mergedValue.size -> {
                val missingCount = mergedValue.size - currentRowKeys.size
                val start = nextRowKey.value
                nextRowKey.value = start + missingCount
                currentRowKeys + List(missingCount) { index -> "native-dynamic-input-row-${start + index}" }
            }

            else -> {
                // Shrinking keeps the first n keys, because this block cannot tell which row went
                // away. Going from three rows to two always drops row-2's key.
                currentRowKeys.take(mergedValue.size)
            }
        }
        // Writing the state triggers recomposition, so rows pick up the new keys on the following
        // frame.
        rowKeys.value = nextRowKeys
    }

    // Fills the width, so the rows and the lone create button share the same horizontal extent.
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart,
    ) {
        // An empty list shows only the create button; rows and their per-row create controls exist
        // only when at least one value is present.
        if (mergedValue.isNotEmpty()) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(itemSpacing),
                horizontalAlignment = Alignment.Start,
            ) {
                // One row per value, in list order. The index passed to each row is its current
                // position.
                mergedValue.forEachIndexed { index, item ->
                    val rowKey = rowKeys.value.getOrNull(index) ?: "native-dynamic-input-index-$index"
                    // A caller-supplied keyField takes priority; otherwise a key is derived from
                    // the item, its index, the identity map and the shared counter.
                    val itemKey = keyField?.invoke(item, index)
                        ?: nativeDynamicInputRenderKey(item, index, objectRenderKeys, objectRenderKeyCounter)

                    // Composition state inside the row is grouped under itemKey, so row-local
                    // state follows the item rather than its position when values move.
                    key(itemKey) {
                        // Every callback closes over the same remembered state. The by-row
                        // variants forward the row key along with the index as a fallback, and
                        // isLast marks only the final index.
                        NativeDynamicInputItem(
                            item = item,
                            index = index,
                            rowKey = rowKey,
                            itemModifier = itemModifier,
                            preset = preset,
                            placeholder = placeholder,
                            keyPlaceholder = keyPlaceholder,
                            valuePlaceholder = valuePlaceholder,
                            disabled = resolvedDisabled,
                            buttonSize = resolvedButtonSize,
                            showSortButton = showSortButton,
                            removeDisabled = removeDisabled,
                            insertionDisabled = insertionDisabled,
                            isLast = index == mergedValue.lastIndex,
                            content = content,
                            action = action,
                            onUpdateItem = { updatedIndex, updatedItem ->
                                nativeDynamicInputUpdateItem(
                                    resolvedDisabled = resolvedDisabled,
                                    objectRenderKeys = objectRenderKeys,
                                    objectRenderKeyCounter = objectRenderKeyCounter,
                                    latestOperationValue = latestOperationValue,
                                    onInput = onInput,
                                    onUpdateValue = onUpdateValue,
                                    formFieldState = formFieldState,
                                    uncontrolledValue = uncontrolledValue,
                                    index = updatedIndex,
                                    nextItem = updatedItem,
                                )
                            },
                            onCreate = { createIndex ->
                                nativeDynamicInputCreateItem(
                                    resolvedDisabled = resolvedDisabled,
                                    max = max,
                                    onCreate = onCreate,
                                    content = content,
                                    preset = preset,
                                    latestOperationValue = latestOperationValue,
                                    rowKeys = rowKeys,
                                    nextRowKey = nextRowKey,
                                    onInput = onInput,
                                    onUpdateValue = onUpdateValue,
                                    formFieldState = formFieldState,
                                    uncontrolledValue = uncontrolledValue,
                                    index = createIndex,
                                )
                            },
                            onRemove = { removeIndex ->
                                nativeDynamicInputRemoveItem(
                                    resolvedDisabled = resolvedDisabled,
                                    safeMin = safeMin,
                                    onRemove = onRemove,
                                    latestOperationValue = latestOperationValue,
                                    rowKeys = rowKeys,
                                    onInput = onInput,
                                    onUpdateValue = onUpdateValue,
                                    formFieldState = formFieldState,
                                    uncontrolledValue = uncontrolledValue,
                                    index = removeIndex,
                                )
                            },
                            onMove = { move, moveIndex ->
                                nativeDynamicInputMoveItem(
                                    resolvedDisabled = resolvedDisabled,
                                    latestOperationValue = latestOperationValue,
                                    rowKeys = rowKeys,
                                    onInput = onInput,
                                    onUpdateValue = onUpdateValue,
                                    formFieldState = formFieldState,
                                    uncontrolledValue = uncontrolledValue,
                                    type = move,
                                    index = moveIndex,
                                )
                            },
                            onCreateByRow = { createRowKey, createIndex ->
                                nativeDynamicInputCreateItemByRow(
                                    rowKeys = rowKeys,
                                    resolvedDisabled = resolvedDisabled,
                                    max = max,
                                    onCreate = onCreate,
                                    content = content,
                                    preset = preset,
                                    latestOperationValue = latestOperationValue,
                                    nextRowKey = nextRowKey,
                                    onInput = onInput,
                                    onUpdateValue = onUpdateValue,
                                    formFieldState = formFieldState,
                                    uncontrolledValue = uncontrolledValue,
                                    rowKey = createRowKey,
                                    fallbackIndex = createIndex,
                                )
                            },
                            onRemoveByRow = { removeRowKey, removeIndex ->
                                nativeDynamicInputRemoveItemByRow(
                                    rowKeys = rowKeys,
                                    resolvedDisabled = resolvedDisabled,
                                    safeMin = safeMin,
                                    onRemove = onRemove,
                                    latestOperationValue = latestOperationValue,
                                    onInput = onInput,
                                    onUpdateValue = onUpdateValue,
                                    formFieldState = formFieldState,
                                    uncontrolledValue = uncontrolledValue,
                                    rowKey = removeRowKey,
                                    fallbackIndex = removeIndex,
                                )
                            },
                            onMoveByRow = { move, moveRowKey, moveIndex ->
                                nativeDynamicInputMoveItemByRow(
                                    rowKeys = rowKeys,
                                    resolvedDisabled = resolvedDisabled,
                                    latestOperationValue = latestOperationValue,
                                    onInput = onInput,
                                    onUpdateValue = onUpdateValue,
                                    formFieldState = formFieldState,
                                    uncontrolledValue = uncontrolledValue,
                                    type = move,
                                    rowKey = moveRowKey,
                                    fallbackIndex = moveIndex,
                                )
                            },
                        )
                    }
                }
            }
        } else {
            // Disabled when the component is disabled or max is already reached; with max = 0 the
            // button stays disabled even though the list is empty. The create handler receives
            // index -1 here, and its meaning is decided by that handler.
            NativeDynamicInputCreateButton(
                disabled = resolvedDisabled || insertionDisabled,
                buttonSize = resolvedButtonSize,
                createButtonProps = createButtonProps,
                createButtonDefault = createButtonDefault,
                createButtonIcon = createButtonIcon,
                onClick = {
                    nativeDynamicInputCreateItem(
                        resolvedDisabled = resolvedDisabled,
                        max = max,
                        onCreate = onCreate,
                        content = content,
                        preset = preset,
                        latestOperationValue = latestOperationValue,
                        rowKeys = rowKeys,
                        nextRowKey = nextRowKey,
                        onInput = onInput,
                        onUpdateValue = onUpdateValue,
                        formFieldState = formFieldState,
                        uncontrolledValue = uncontrolledValue,
                        index = -1,
                    )
                },
            )
        }
    }
}
