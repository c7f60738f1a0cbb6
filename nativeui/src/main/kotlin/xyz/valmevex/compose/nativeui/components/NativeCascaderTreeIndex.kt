/*
 * Bundles cascader path lookups: every path, one path per value, and selectable leaf paths per
 * value.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeCascaderTreeIndex(
    val allPaths: List<NativeCascaderPath>,
    val pathByValue: Map<Any, NativeCascaderPath>,
    val selectableLeafPathsByValue: Map<Any, List<NativeCascaderPath>>
)
