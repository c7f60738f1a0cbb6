/*
 * Gives the rows of a dynamic list input stable render keys, converts loose values into key/value
 * pairs and draws each row's action buttons. Nulls, strings, numbers, booleans, chars and enums
 * are keyed by their index, while other objects get a counter-issued string key held in an
 * identity map. The key, inherit and prune functions share that map and counter: keys are issued
 * on first render, handed to a replacing object, and dropped once an object leaves the merged
 * list. The action buttons report the row key and index to callbacks.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import java.util.Collections
import java.util.IdentityHashMap
import org.jetbrains.compose.resources.painterResource
import xyz.valmevex.compose.nativeui.core.NativeSize

@Composable
internal fun NativeDynamicInputIcon(kind: NativeDynamicInputIconKind) {
    val buttonContent = LocalNativeButtonContentColor.current
    // The button group's content colour wins unless it is unspecified, in which case the
    // surrounding content colour tints the icon.
    val contentColor = buttonContent.takeIf { it != Color.Unspecified } ?: LocalContentColor.current
    Image(
        painter = painterResource(kind.resource),
        contentDescription = null,
        modifier = Modifier.size(16.dp),
        colorFilter = ColorFilter.tint(contentColor),
    )
}

// Simple values are keyed by their position; other objects get a key tied to their identity.
internal fun nativeDynamicInputRenderKey(
    item: Any?,
    index: Int,
    objectRenderKeys: IdentityHashMap<Any, String>,
    keyCounter: NativeDynamicInputKeyCounter,
): Any = if (nativeDynamicInputUsesIndexKey(item)) {
    index
} else {
    // Lookup is by identity, so the same instance keeps its key across recompositions, and the
    // counter advances only for objects never seen before.
    objectRenderKeys.getOrPut(item!!) { keyCounter.next() }
}

// Hands the render key of an object over to the object that replaces it.
internal fun nativeDynamicInputInheritObjectKey(
    objectRenderKeys: IdentityHashMap<Any, String>,
    keyCounter: NativeDynamicInputKeyCounter,
    previousObject: Any?,
    nextObject: Any?,
) {
    // A simple value on either side has no map entry to pass on, so nothing is inherited.
    if (nativeDynamicInputUsesIndexKey(previousObject) || nativeDynamicInputUsesIndexKey(nextObject)) return
    // A previous object that never got a key is given a fresh one first, so both objects end up
    // sharing the same key.
    val inheritedKey = objectRenderKeys.getOrPut(previousObject!!) { keyCounter.next() }
    objectRenderKeys[nextObject!!] = inheritedKey
}

/**
 * For example "a", 3, true, 'x' and null all take the index path, while a data class instance
 * takes the identity path; null counts here, so the later non-null assertions never see null.
 */
private fun nativeDynamicInputUsesIndexKey(item: Any?): Boolean = item == null ||
    item is String ||
    item is Number ||
    item is Boolean ||
    item is Char ||
    item is Enum<*>

/**
 * Missing parts become empty strings: Pair(1, null) gives key "1" and value "", and a map reads
 * its "key" and "value" entries; any other value yields a default pair.
 */
internal fun nativeDynamicInputPairFrom(value: Any?): NativeDynamicInputPair = when (value) {
    is NativeDynamicInputPair -> value
    is Pair<*, *> -> NativeDynamicInputPair(
        key = value.first?.toString().orEmpty(),
        value = value.second?.toString().orEmpty(),
    )
    is Map<*, *> -> NativeDynamicInputPair(
        key = value["key"]?.toString().orEmpty(),
        value = value["value"]?.toString().orEmpty(),
    )
    else -> NativeDynamicInputPair()
}

// Records the merged value and drops render keys of objects that are no longer in it.
internal fun pruneNativeDynamicInputObjectRenderKeys(
    mergedValue: List<Any?>,
    objectRenderKeys: IdentityHashMap<Any, String>,
    latestOperationValue: MutableState<List<Any?>>,
) {
    // The merged value is stored before pruning, so it is recorded even if the map is left
    // unchanged.
    latestOperationValue.value = mergedValue

    // An identity-based set keeps two equal but distinct objects apart, matching how the key map
    // compares them.
    val activeObjects = Collections.newSetFromMap<Any>(IdentityHashMap())
    mergedValue.forEach { item -> if (!nativeDynamicInputUsesIndexKey(item)) activeObjects.add(item!!) }
    // Removing from the key set removes the matching entries from the map itself.
    objectRenderKeys.keys.retainAll(activeObjects)
}

@Composable
internal fun NativeDynamicInputDefaultAction(
    index: Int,
    rowKey: String,
    buttonSize: NativeSize?,
    showSortButton: Boolean,
    disabled: Boolean,
    removeDisabled: Boolean,
    insertionDisabled: Boolean,
    isLast: Boolean,
    onCreate: (rowKey: String, afterIndex: Int) -> Unit,
    onRemove: (rowKey: String, index: Int) -> Unit,
    onMove: (direction: NativeDynamicInputMove, rowKey: String, index: Int) -> Unit,
) {
    Box(modifier = Modifier.padding(start = 20.dp)) {
        // Forcing left-to-right keeps the remove, insert, up and down order the same under
        // right-to-left layouts.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            NativeButtonGroup(size = buttonSize) {
                NativeButton(
                    text = "",
                    size = buttonSize,
                    secondary = true,
                    disabled = disabled || removeDisabled,
                    icon = { NativeDynamicInputIcon(NativeDynamicInputIconKind.Remove) },
                    onClick = { onRemove(rowKey, index) },
                )

                NativeButton(
                    text = "+",
                    size = buttonSize,
                    secondary = true,
                    disabled = disabled || insertionDisabled,
                    onClick = { onCreate(rowKey, index) },
                )

                if (showSortButton) {
                    NativeButton(
                        text = "",
                        size = buttonSize,
                        secondary = true,
                        disabled = disabled || index == 0,
                        icon = { NativeDynamicInputIcon(NativeDynamicInputIconKind.ArrowUp) },
                        onClick = { onMove(NativeDynamicInputMove.Up, rowKey, index) },
                    )

                    NativeButton(
                        text = "",
                        size = buttonSize,
                        secondary = true,
                        disabled = disabled || isLast,
                        icon = { NativeDynamicInputIcon(NativeDynamicInputIconKind.ArrowDown) },
                        onClick = { onMove(NativeDynamicInputMove.Down, rowKey, index) },
                    )
                }
            }
        }
    }
}
