/*
 * Implements the list operations and create-button pieces of a dynamic input, where each row holds
 * one item of a `List<Any?>`. Update, create, remove and move read the list from
 * `latestOperationValue` and build a changed copy. Every one that changes the list ends in
 * `nativeDynamicInputDoUpdateValue`, which stores the copy, notifies the callbacks and fires the
 * form-field triggers. `rowKeys` is a parallel list of stable string keys that create, remove and
 * move keep in step with the item positions. The `ByRow` variants look up a row's current index
 * from its key before delegating, so a row can act on itself after other rows have shifted.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import java.util.IdentityHashMap
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

@Composable
internal fun NativeDynamicInputCreateButtonIcon(
  createButtonIcon: (@Composable () -> Unit)?,
) {
  // With no custom icon supplied, the built-in add icon is drawn instead.
  if (createButtonIcon == null) {
    NativeDynamicInputIcon(kind = NativeDynamicInputIconKind.Add)
  } else {
    createButtonIcon()
  }
}

@Composable
internal fun RowScope.NativeDynamicInputCreateButtonContent(
  createButtonDefault: (@Composable () -> Unit)?,
) {
  // A button-specific content color takes priority, but `Color.Unspecified` counts as "not set"
  // and falls back to the ambient Material content color.
  val contentColor =
    LocalNativeButtonContentColor.current.takeIf { color -> color != Color.Unspecified }
      ?: LocalContentColor.current

  // Both locals are provided with the same resolved color, so nested content that reads either one
  // gets a matching tint.
  CompositionLocalProvider(
    LocalNativeButtonContentColor provides contentColor,
    LocalContentColor provides contentColor,
  ) {
    if (createButtonDefault != null) {
      createButtonDefault()
    } else {
      // The fallback label comes from the theme locale rather than a fixed string.
      Text(
        text = NativeThemeDefaults.locale.dynamicInputCreateText,
        color = contentColor,
      )
    }
  }
}

internal fun nativeDynamicInputNextStableRowKey(
  nextRowKey: MutableState<Int>,
): String {
  // The key is built from the counter before it is incremented. With a value of 3, this returns
  // "native-dynamic-input-row-3" and leaves the counter at 4, so keys stay distinct while they
  // come from this counter.
  val key = "native-dynamic-input-row-${nextRowKey.value}"
  nextRowKey.value = nextRowKey.value + 1
  return key
}

internal fun nativeDynamicInputDoUpdateValue(
  onInput: ((List<Any?>) -> Unit)?,
  onUpdateValue: ((List<Any?>) -> Unit)?,
  formFieldState: NativeFormFieldState,
  latestOperationValue: MutableState<List<Any?>>,
  uncontrolledValue: MutableState<List<Any?>>,
  next: List<Any?>,
) {
  // `latestOperationValue` is written first, so a second operation run before recomposition starts
  // from this list rather than a stale one.
  latestOperationValue.value = next
  uncontrolledValue.value = next
  onInput?.invoke(next)
  onUpdateValue?.invoke(next)
  // Input fires before change, and both fire after the callbacks have seen the new list.
  formFieldState.triggerInput()
  formFieldState.triggerChange()
}

internal fun nativeDynamicInputUpdateItem(
  resolvedDisabled: Boolean,
  objectRenderKeys: IdentityHashMap<Any, String>,
  objectRenderKeyCounter: NativeDynamicInputKeyCounter,
  latestOperationValue: MutableState<List<Any?>>,
  onInput: ((List<Any?>) -> Unit)?,
  onUpdateValue: ((List<Any?>) -> Unit)?,
  formFieldState: NativeFormFieldState,
  uncontrolledValue: MutableState<List<Any?>>,
  index: Int,
  nextItem: Any?,
) {
  val currentValue = latestOperationValue.value
  // A disabled input or an out-of-range index makes the update a no-op, with no callbacks or
  // triggers.
  if (index !in currentValue.indices || resolvedDisabled) return
  val next = currentValue.toMutableList()
  // This runs before the slot is overwritten, while `next[index]` still holds the old item to pass
  // as `previousObject`.
  nativeDynamicInputInheritObjectKey(
    objectRenderKeys = objectRenderKeys,
    keyCounter = objectRenderKeyCounter,
    previousObject = next[index],
    nextObject = nextItem,
  )
  next[index] = nextItem
  nativeDynamicInputDoUpdateValue(
    onInput = onInput,
    onUpdateValue = onUpdateValue,
    formFieldState = formFieldState,
    latestOperationValue = latestOperationValue,
    uncontrolledValue = uncontrolledValue,
    next = next,
  )
}

internal fun nativeDynamicInputCreateItem(
  resolvedDisabled: Boolean,
  max: Int?,
  onCreate: ((Int) -> Any?)?,
  content: (@Composable RowScope.(NativeDynamicInputDefaultSlotScope) -> Unit)?,
  preset: NativeDynamicInputPreset?,
  latestOperationValue: MutableState<List<Any?>>,
  rowKeys: MutableState<List<String>>,
  nextRowKey: MutableState<Int>,
  onInput: ((List<Any?>) -> Unit)?,
  onUpdateValue: ((List<Any?>) -> Unit)?,
  formFieldState: NativeFormFieldState,
  uncontrolledValue: MutableState<List<Any?>>,
  index: Int,
) {
  val currentValue = latestOperationValue.value
  // When the list already holds `max` or more items, nothing is added.
  if (resolvedDisabled || (max != null && currentValue.size >= max)) return
  // The new row goes after `index`, clamped to the list bounds. With size 3, index 2 gives 3
  // (append), index -1 gives 0 (prepend) and index 10 gives 3. On an empty list, every index gives
  // 0.
  val targetIndex = (index + 1).coerceIn(0, currentValue.size)
  // `onCreate` receives the insertion position. Without it, a custom content slot gets a null
  // item, the Pair preset gets a `NativeDynamicInputPair`, and any other case gets an empty
  // string.
  val item = if (onCreate != null) {
    onCreate(targetIndex)
  } else if (content != null) {
    null
  } else if (preset == NativeDynamicInputPreset.Pair) {
    NativeDynamicInputPair()
  } else {
    ""
  }
  val next = currentValue.toMutableList()
  next.add(targetIndex, item)
  val nextKeys = rowKeys.value.toMutableList()
  // The position is clamped again against the key list's own size, because `rowKeys` is not
  // checked here to match the value list in length.
  nextKeys.add(targetIndex.coerceIn(0, nextKeys.size), nativeDynamicInputNextStableRowKey(nextRowKey))
  rowKeys.value = nextKeys
  nativeDynamicInputDoUpdateValue(
    onInput = onInput,
    onUpdateValue = onUpdateValue,
    formFieldState = formFieldState,
    latestOperationValue = latestOperationValue,
    uncontrolledValue = uncontrolledValue,
    next = next,
  )
}

internal fun nativeDynamicInputRemoveItem(
  resolvedDisabled: Boolean,
  safeMin: Int,
  onRemove: ((Int) -> Unit)?,
  latestOperationValue: MutableState<List<Any?>>,
  rowKeys: MutableState<List<String>>,
  onInput: ((List<Any?>) -> Unit)?,
  onUpdateValue: ((List<Any?>) -> Unit)?,
  formFieldState: NativeFormFieldState,
  uncontrolledValue: MutableState<List<Any?>>,
  index: Int,
) {
  val currentValue = latestOperationValue.value
  // Removal is refused when it would take the list to `safeMin` items or below, or when the index
  // is out of range.
  if (resolvedDisabled || currentValue.size <= safeMin || index !in currentValue.indices) return
  // `onRemove` is called before the item is dropped, with the index as it was in the old list.
  onRemove?.invoke(index)
  val next = currentValue.toMutableList()
  next.removeAt(index)
  val nextKeys = rowKeys.value.toMutableList()
  // The key is removed only if that position exists in `rowKeys`, since its length is not checked
  // against the value list.
  if (index in nextKeys.indices) {
    nextKeys.removeAt(index)
  }
  rowKeys.value = nextKeys
  nativeDynamicInputDoUpdateValue(
    onInput = onInput,
    onUpdateValue = onUpdateValue,
    formFieldState = formFieldState,
    latestOperationValue = latestOperationValue,
    uncontrolledValue = uncontrolledValue,
    next = next,
  )
}

internal fun nativeDynamicInputMoveItem(
  resolvedDisabled: Boolean,
  latestOperationValue: MutableState<List<Any?>>,
  rowKeys: MutableState<List<String>>,
  onInput: ((List<Any?>) -> Unit)?,
  onUpdateValue: ((List<Any?>) -> Unit)?,
  formFieldState: NativeFormFieldState,
  uncontrolledValue: MutableState<List<Any?>>,
  type: NativeDynamicInputMove,
  index: Int,
) {
  val currentValue = latestOperationValue.value
  if (resolvedDisabled || index !in currentValue.indices) return
  // Up moves the row toward index 0, and Down moves it toward the end.
  val targetIndex = when (type) {
    NativeDynamicInputMove.Up -> index - 1
    NativeDynamicInputMove.Down -> index + 1
  }
  val next = currentValue.toMutableList()
  // At an edge, such as Up on index 0 or Down on the last row, no swap happens. The unchanged copy
  // is still passed on below, so the callbacks and triggers still run.
  if (targetIndex in currentValue.indices) {
    val temp = next[index]
    next[index] = next[targetIndex]
    next[targetIndex] = temp
    val nextKeys = rowKeys.value.toMutableList()
    // Keys are swapped only when both positions exist in `rowKeys`, which keeps each key paired
    // with the item it was following.
    if (index in nextKeys.indices && targetIndex in nextKeys.indices) {
      val tempKey = nextKeys[index]
      nextKeys[index] = nextKeys[targetIndex]
      nextKeys[targetIndex] = tempKey
    }
    rowKeys.value = nextKeys
  }
  nativeDynamicInputDoUpdateValue(
    onInput = onInput,
    onUpdateValue = onUpdateValue,
    formFieldState = formFieldState,
    latestOperationValue = latestOperationValue,
    uncontrolledValue = uncontrolledValue,
    next = next,
  )
}

// Falls back to the given index when the row key is not known.
internal fun nativeDynamicInputResolveRowIndex(
  rowKeys: MutableState<List<String>>,
  rowKey: String,
  fallbackIndex: Int,
): Int {
  // `indexOf` returns the first match, or -1 when the key is absent, which selects the fallback.
  return rowKeys.value.indexOf(rowKey)
    .takeIf { rowIndex -> rowIndex >= 0 }
    ?: fallbackIndex
}

internal fun nativeDynamicInputCreateItemByRow(
  rowKeys: MutableState<List<String>>,
  resolvedDisabled: Boolean,
  max: Int?,
  onCreate: ((Int) -> Any?)?,
  content: (@Composable RowScope.(NativeDynamicInputDefaultSlotScope) -> Unit)?,
  preset: NativeDynamicInputPreset?,
  latestOperationValue: MutableState<List<Any?>>,
  nextRowKey: MutableState<Int>,
  onInput: ((List<Any?>) -> Unit)?,
  onUpdateValue: ((List<Any?>) -> Unit)?,
  formFieldState: NativeFormFieldState,
  uncontrolledValue: MutableState<List<Any?>>,
  rowKey: String,
  fallbackIndex: Int,
) {
  // The row key is resolved against `rowKeys` at call time, so the new item is placed after that
  // row's current position, not the position it had when this handler was built.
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
    index = nativeDynamicInputResolveRowIndex(rowKeys, rowKey, fallbackIndex),
  )
}

internal fun nativeDynamicInputRemoveItemByRow(
  rowKeys: MutableState<List<String>>,
  resolvedDisabled: Boolean,
  safeMin: Int,
  onRemove: ((Int) -> Unit)?,
  latestOperationValue: MutableState<List<Any?>>,
  onInput: ((List<Any?>) -> Unit)?,
  onUpdateValue: ((List<Any?>) -> Unit)?,
  formFieldState: NativeFormFieldState,
  uncontrolledValue: MutableState<List<Any?>>,
  rowKey: String,
  fallbackIndex: Int,
) {
  // When the key is no longer in `rowKeys`, `fallbackIndex` is used.
  // `nativeDynamicInputRemoveItem` still range-checks it.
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
    index = nativeDynamicInputResolveRowIndex(rowKeys, rowKey, fallbackIndex),
  )
}

internal fun nativeDynamicInputMoveItemByRow(
  rowKeys: MutableState<List<String>>,
  resolvedDisabled: Boolean,
  latestOperationValue: MutableState<List<Any?>>,
  onInput: ((List<Any?>) -> Unit)?,
  onUpdateValue: ((List<Any?>) -> Unit)?,
  formFieldState: NativeFormFieldState,
  uncontrolledValue: MutableState<List<Any?>>,
  type: NativeDynamicInputMove,
  rowKey: String,
  fallbackIndex: Int,
) {
  // The index is resolved at call time, so successive moves of the same row act on wherever that
  // row has moved to.
  nativeDynamicInputMoveItem(
    resolvedDisabled = resolvedDisabled,
    latestOperationValue = latestOperationValue,
    rowKeys = rowKeys,
    onInput = onInput,
    onUpdateValue = onUpdateValue,
    formFieldState = formFieldState,
    uncontrolledValue = uncontrolledValue,
    type = type,
    index = nativeDynamicInputResolveRowIndex(rowKeys, rowKey, fallbackIndex),
  )
}
