/*
 * Bundles a parent key, an Expand or Collapse mode, a list of visible nodes and a revision number.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeTreeMotion(
    val parentKey: Any,
    val mode: NativeTreeMotionMode,
    val items: List<NativeTreeVisibleNode>,
    val revision: Int
)
