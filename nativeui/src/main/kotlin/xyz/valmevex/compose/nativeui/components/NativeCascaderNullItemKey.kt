package xyz.valmevex.compose.nativeui.components

/**
 * Labelled rowIdentityKey, this lambda ignores its argument and returns null for every item.
 */
private val NativeCascaderNullItemKey = rowIdentityKey@{ _: Any? ->
    null
}
