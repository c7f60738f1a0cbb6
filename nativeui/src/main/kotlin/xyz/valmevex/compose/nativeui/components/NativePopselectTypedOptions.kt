/*
 * Turns typed select entries into the untyped NativeSelectEntry form, with each value replaced by
 * its nativeTypedSelectKey string. It also builds a map from those same keys back to the typed
 * options. Because both sides use the same key function, a key taken from the converted list can
 * be looked up in the map.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.ui.unit.dp

/**
 * Label, disabled, icon and tagColor are copied unchanged; only the value is swapped for its
 * string key.
 */
private fun <T> NativeTypedSelectOption<T>.toNativePopselectOption(): NativeSelectOption =
    NativeSelectOption(
        label = label,
        value = nativeTypedSelectKey(value),
        disabled = disabled,
        icon = icon,
        tagColor = tagColor,
    )

/**
 * Groups keep their own key and label, and each child goes through the same option conversion.
 */
internal fun <T> NativeTypedSelectEntry<T>.toNativePopselectEntry(): NativeSelectEntry =
    when (this) {
        is NativeTypedSelectOption<T> -> toNativePopselectOption()
        is NativeTypedSelectGroupOption<T> -> NativeSelectGroupOption(
            key = key,
            label = label,
            children = children.map { it.toNativePopselectOption() },
        )
    }

// Flattens options and group children into a lookup by their typed select key.
internal fun <T> typedPopselectOptionMap(options: List<NativeTypedSelectEntry<T>>): Map<String, NativeTypedSelectOption<T>> =
    buildMap {
        // When two options produce the same key, the later put overwrites the earlier, so the last
        // one wins. Group keys are never entered.
        options.forEach { entry ->
            when (entry) {
                is NativeTypedSelectOption<T> -> put(nativeTypedSelectKey(entry.value), entry)
                is NativeTypedSelectGroupOption<T> -> entry.children.forEach { option ->
                    put(nativeTypedSelectKey(option.value), option)
                }
            }
        }
    }
