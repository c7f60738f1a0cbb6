/*
 * Keeps a shared MutableState flag saying whether the pointer is over the tree, and emits tree
 * render entries as lazy-column items. The hover enter and exit handlers set the flag to true or
 * false through one writer, so composables reading the state recompose on change. Each entry is
 * drawn by the supplied composable under a stable key.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent

private fun readTreeHovered(treeHovered: MutableState<Boolean>): Boolean {
  return treeHovered.value
}

private fun writeTreeHovered(treeHovered: MutableState<Boolean>, value: Boolean) {
  treeHovered.value = value
}

/**
 * Marks the tree as hovered; the pointer scope and event do not affect the result.
 */
private fun onHoverEnter(treeHovered: MutableState<Boolean>, scope: AwaitPointerEventScope,
    event: PointerEvent) {
  writeTreeHovered(treeHovered, true)
}

private fun onHoverExit(treeHovered: MutableState<Boolean>, scope: AwaitPointerEventScope,
    event: PointerEvent) {
  writeTreeHovered(treeHovered, false)
}

private fun renderLazyEntries(
  renderEntries: List<NativeTreeRenderEntry>,
  renderEntry: @Composable (NativeTreeRenderEntry) -> Unit,
  lazyColumn: LazyListScope,
) {
  // Keys let a row keep its state when entries are inserted or removed, and Compose lazy lists
  // reject duplicate keys within one list.
  lazyColumn.itemsIndexed(renderEntries, key = { index, item ->
    renderEntryKey(index, item)
  }) { _, item ->
    renderEntry(item)
  }
}

// Node rows are keyed by their node key, motion rows by parent key and revision.
private fun renderEntryKey(index: Int, entry: NativeTreeRenderEntry): Any = when (entry){
    is NativeTreeRenderEntry.Node -> entry.item.node.key;
    is NativeTreeRenderEntry.Motion -> NativeTreeMotionKey(parentKey = entry.motion.parentKey,
        revision = entry.motion.revision) }
