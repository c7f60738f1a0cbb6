package xyz.valmevex.compose.nativeui.components

internal fun nativeTreeSelectDisplayPaths(
    options: List<NativeTreeOption>,
    value: Any?,
    values: List<Any?>,
    multiple: Boolean,
    checkable: Boolean,
    cascade: Boolean,
    checkStrategy: NativeTreeCheckStrategy,
    allowCheckingNotLoaded: Boolean,
): List<NativeTreeSelectPath> =
    if (multiple) {
        // An empty selection returns early and skips the cascade expansion.
        if (values.isEmpty()) {
            emptyList()
        } else if (checkable && cascade) {
            // Expand values to the full key set, then collect the paths chosen by checkStrategy.
            val leafKeys = nativeTreeSelectExpandMultipleValues(options, values, cascade = true, allowCheckingNotLoaded = allowCheckingNotLoaded)
            nativeTreeSelectCollectStrategyPaths(options, leafKeys, checkStrategy, allowCheckingNotLoaded)
        } else {
            // Without cascade each value stands alone, and values with no matching path are
            // dropped rather than failing.
            values.mapNotNull { nativeTreeSelectFindPath(options, it) }
        }
    } else {
        // Single mode ignores values; a null value or one with no matching path gives an empty
        // list.
        value?.let { nativeTreeSelectFindPath(options, it) }?.let { listOf(it) } ?: emptyList()
    }

/**
 * Reduces the selected keys to the keys of the paths chosen by [checkStrategy].
 */
internal fun nativeTreeSelectCompressKeys(
    options: List<NativeTreeOption>,
    selectedKeys: Set<Any>,
    checkStrategy: NativeTreeCheckStrategy,
    allowCheckingNotLoaded: Boolean,
): List<Any> =
    nativeTreeSelectCollectStrategyPaths(options, selectedKeys, checkStrategy, allowCheckingNotLoaded)
        .map { it.key }
