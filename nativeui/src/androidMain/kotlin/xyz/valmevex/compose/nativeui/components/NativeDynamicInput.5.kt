/*
 * Renders the per-row action button of a dynamic input list and chooses render keys for its items.
 * The button turns pointer presses and releases into remove and insert callbacks, and picks its
 * icon from the row's position and sort mode. Null, string, number, boolean, char and enum items
 * are keyed by their index. Other items get keys from a counter, kept in a
 * NativeDynamicInputIdentityKeyStore. Key inheritance lets a replacing item keep the old item's
 * key, and the retain step prunes keys of items that have left the merged list.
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
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import java.util.ArrayList
import xyz.valmevex.compose.nativeui.core.NativeSize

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
    onCreate: (String, Int) -> Unit,
    onRemove: (String, Int) -> Unit,
    onMove: (NativeDynamicInputMove, String, Int) -> Unit,
) {
    Box(modifier = Modifier.padding(start = 20.dp)) {
        // Left-to-right layout is forced inside the button, so its icons are not mirrored under a
        // right-to-left parent.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            NativeButton(
                size = buttonSize,
                shape = Round,
                activated = false,
                disabled = disabled || removeDisabled && insertionDisabled && !showSortButton,
                onClick = { },
                onPointerEvent = { event ->
                    if (disabled) return@NativeButton
                    if (!removeDisabled && event.type == PointerEventType.Press) onRemove(rowKey, index)
                    if (!insertionDisabled && event.type == PointerEventType.Release) onCreate(rowKey, index + 1)
                },
                modifier = Modifier.padding(horizontal = 4.dp),
            ) {
                // The first matching branch wins, and isLast is tested before index 0. A single
                // row therefore shows ArrowDownInBox in sort mode and Plus otherwise.
                when {
                    showSortButton && isLast -> NativeDynamicInputIcon(NativeDynamicInputIconKind.ArrowDownInBox)
                    showSortButton && index == 0 -> NativeDynamicInputIcon(NativeDynamicInputIconKind.ArrowUpInBox)
                    showSortButton -> NativeDynamicInputIcon(NativeDynamicInputIconKind.Arrows)
                    index == 0 || isLast -> NativeDynamicInputIcon(NativeDynamicInputIconKind.Plus)
                    else -> NativeDynamicInputIcon(NativeDynamicInputIconKind.ArrowsHorizontal)
                }
            }
        }
    }
}

@Composable
fun NativeDynamicInputIcon(kind: NativeDynamicInputIconKind) {
    // Falls back to the ambient content color when the button provides none.
    val contentColor = LocalNativeButtonContentColor.current
    val color = if (contentColor != Color.Unspecified) contentColor else LocalContentColor.current
    // When no painter is returned for the resource path, the icon draws nothing.
    val painter = rememberNativeResourcePainter(kind.resourcePath) ?: return
    Image(
        painter = painter,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
        colorFilter = ColorFilter.tint(color),
    )
}

private fun nativeDynamicInputRenderKey(
    value: Any?,
    index: Int,
    objectKeys: NativeDynamicInputIdentityKeyStore,
    counter: NativeDynamicInputKeyCounter,
): Any {
    // Null never reaches the !! below, because null takes the index path.
    if (nativeDynamicInputUsesIndexKey(value)) return index
    // getOrPut reuses a stored key, so the same object keeps its key across calls.
    return objectKeys.getOrPut(value!!) { counter.next() }
}

private fun nativeDynamicInputInheritObjectKey(
    keys: NativeDynamicInputIdentityKeyStore,
    counter: NativeDynamicInputKeyCounter,
    previous: Any?,
    next: Any?,
) {
    // Keys are inherited only when both values are object items.
    if (nativeDynamicInputUsesIndexKey(previous) || nativeDynamicInputUsesIndexKey(next)) return
    val previousKey = keys.getOrPut(previous!!) { counter.next() }
    // next takes previous's key, and a key is issued for previous first if it had none.
    keys.set(next!!, previousKey)
}

// Values without a stable object identity are keyed by their position.
private fun nativeDynamicInputUsesIndexKey(value: Any?): Boolean =
    value == null ||
        value is String ||
        value is Number ||
        value is Boolean ||
        value is Char ||
        value is Enum<*>

/**
 * Pair parts and the Map's "key" and "value" entries are turned into strings, with null or missing
 * entries giving empty strings. Any other input gives a default pair.
 */
internal fun nativeDynamicInputPairFrom(value: Any?): NativeDynamicInputPair =
    when (value) {
        is NativeDynamicInputPair -> value
        is kotlin.Pair<*, *> -> NativeDynamicInputPair(value.first?.toString().orEmpty(), value.second?.toString().orEmpty())
        is Map<*, *> -> NativeDynamicInputPair(value["key"]?.toString().orEmpty(), value["value"]?.toString().orEmpty())
        else -> NativeDynamicInputPair()
    }

// Stores the merged value and drops render keys of object items that are no longer present.
private fun nativeDynamicInputRetainActiveObjectKeys(
    mergedValue: List<Any?>,
    objectRenderKeys: NativeDynamicInputIdentityKeyStore,
    latestOperationValue: MutableState<List<Any?>>,
) {
    latestOperationValue.value = mergedValue
    val activeObjectItems = ArrayList<Any>()
    mergedValue.forEach { item ->
        if (!nativeDynamicInputUsesIndexKey(item)) activeObjectItems.add(item!!)
    }
    // Only keys of object items still present in mergedValue are kept.
    objectRenderKeys.retainAll(activeObjectItems)
}
