/*
 * Lookup tables for a resolved tree: the root records, records and parents by key, and check
 * target key sets per node.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeTreeResolved(
    val roots: List<NativeTreeNodeRecord>,
    val nodesByKey: Map<Any, NativeTreeNodeRecord>,
    val parentByKey: Map<Any, Any?>,
    val checkTargetKeysByNode: Map<Any, Set<Any>>,
)
