/*
 * Renders the body of a tree, choosing between an empty placeholder, a virtualised LazyColumn and
 * a plain Column. Virtualisation is used only when it is requested and the parent gives a finite
 * height. A LaunchedEffect takes the key and scroll request held in two shared MutableStates,
 * finds the key's visible index, scrolls if needed and then clears both states so each request is
 * handled once. Each entry is keyed by its node key or motion key, so composition state follows
 * the entry rather than its position.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.ensureActive
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Body of the tree's BoxWithConstraints: the scroll-sync effect, the empty placeholder,
// the virtualised tree with its hover tracking and scrollbar, and the plain column fallback.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun BoxWithConstraintsScope.NativeTreeBoxContent(
  visibleNodes: List<NativeTreeVisibleNode>,
  virtualScroll: Boolean,
  visibleIndexByKey: Map<Any?, Int>,
  estimatedItemHeightPx: Int,
  pendingScrollRequest: MutableState<NativeTreeScrollRequest?>,
  pendingKey: MutableState<Any?>,
  lazyListState: LazyListState,
  empty: (@Composable () -> Unit)?,
  renderEntries: List<NativeTreeRenderEntry>,
  renderEntry: @Composable (NativeTreeRenderEntry) -> Unit,
) {
  // maxHeight is Dp.Infinity under an unbounded vertical parent, where a LazyColumn cannot be
  // measured, so that case falls back to the plain Column.
  val boundedHeight: Boolean = maxHeight != Dp.Infinity
  val useVirtualScroll: Boolean = virtualScroll && boundedHeight
  // The effect restarts whenever any of these keys change, so a request for a key not yet in
  // visibleIndexByKey is retried once the index map updates.
  LaunchedEffect(
    useVirtualScroll,
    nativeTreePendingKey(pendingKey),
    nativeTreePendingScrollRequest(pendingScrollRequest),
    visibleIndexByKey,
    visibleNodes,
    estimatedItemHeightPx,
  ) {
    if (!useVirtualScroll) return@LaunchedEffect
    // These early returns leave the pending state set, which keeps the request alive until its key
    // becomes visible.
    val requestedKey = nativeTreePendingKey(pendingKey) ?: return@LaunchedEffect
    val requestedAlignment = nativeTreePendingScrollRequest(pendingScrollRequest)
    val targetIndex = visibleIndexByKey[requestedKey] ?: return@LaunchedEffect
    val targetNode = visibleNodes.getOrNull(targetIndex)
    // Child and Preview add a second, deeper index after the target. For example, a target at
    // index 10 with depth 2 gives 10+1+2*2=15 for Child and 10+1+3*2=17 for Preview.
    val targetOffset =
      when (requestedAlignment) {
        NativeTreeScrollRequest.Item -> null
        NativeTreeScrollRequest.Child ->
          targetNode?.let { position -> targetIndex + 1 + position.depth * 2 }

        NativeTreeScrollRequest.Preview ->
          targetNode?.let { position -> targetIndex + 1 + (position.depth + 1) * 2 }

        null -> null
      }
    val itemInfo = lazyListState.layoutInfo.visibleItemsInfo.find { it.index == targetIndex }
    // The bottom edge uses estimatedItemHeightPx instead of the measured size. The top edge uses
    // the offset of the second index if it is laid out, otherwise the target's own top.
    val targetLooksVisible =
      itemInfo?.let { item ->
        val viewportStart = lazyListState.layoutInfo.viewportStartOffset
        val viewportEnd = lazyListState.layoutInfo.viewportEndOffset
        val itemTop = item.offset
        val itemBottom = item.offset + estimatedItemHeightPx
        val requiredTop = targetOffset?.let { nestedIndex -> lazyListState.layoutInfo.visibleItemsInfo.find { candidate -> candidate.index == nestedIndex }?.offset } ?: itemTop
        requiredTop >= viewportStart && itemBottom <= viewportEnd
      } ?: false
    // The first scroll runs only when the target looks off-screen, but any request with a second
    // index always scrolls.
    if (!targetLooksVisible || targetOffset != null) {
      // runCatching means a failed or interrupted first scroll still lets the second run and the
      // pending state clear; only the effect's own cancellation stops here.
      runCatching { lazyListState.animateScrollToItem(targetIndex) }
        .onFailure { ensureActive() }
      targetOffset?.let { index ->
        runCatching { lazyListState.animateScrollToItem(index) }
          .onFailure { ensureActive() }
      }
    }
    // Clearing both states changes the effect's keys and restarts it, but the restarted run stops
    // at the null-key check.
    pendingScrollRequest.value = null
    pendingKey.value = null
  }
  if (visibleNodes.isEmpty()) {
    Box(
      modifier = Modifier.fillMaxWidth()
        .then(
          if (boundedHeight) {
            Modifier.fillMaxHeight()
          } else {
            Modifier.padding(vertical = 8.dp)
          },
        ),
      contentAlignment = Alignment.Center,
    ) {
      if (empty != null) {
        empty()
      } else {
        NativeEmpty(
          description = NativeThemeDefaults.locale.emptyDescription,
          iconTint = NativeThemeDefaults.palette.textMuted,
          textColor = NativeThemeDefaults.palette.textMuted,
        )
      }
    }
    return
  }
  if (useVirtualScroll) {
    // Hover state is set by the enter and exit handlers and controls whether the scrollbar is
    // shown.
    val treeHovered = remember { mutableStateOf(false) }
    Box(
      modifier = Modifier.fillMaxWidth().fillMaxHeight()
        .onPointerEvent(PointerEventType.Enter) {
          nativeTreeEnterHandler(treeHovered = treeHovered, scope = this, event = it)
        }
        .onPointerEvent(PointerEventType.Exit) {
          nativeTreeExitHandler(treeHovered = treeHovered, scope = this, event = it)
        },
      contentAlignment = Alignment.TopStart,
    ) {
      LazyColumn(
        modifier = Modifier.fillMaxWidth().padding(end = 8.dp),
        state = lazyListState,
      ) { nativeTreeLazyItems(renderEntries = renderEntries, renderEntry = renderEntry, scope = this) }
      NativeLazyVerticalScrollbar(
        state = lazyListState,
        modifier = Modifier.align(Alignment.CenterEnd).fillMaxHeight().padding(vertical = 6.dp),
        visible = nativeTreeHovered(treeHovered),
      )
    }
    return
  }
  Column(modifier = Modifier.fillMaxWidth()) {
    // Every entry is composed at once here, with no virtualisation.
    renderEntries.forEach { entry ->
      val entryKey =
        when (entry) {
          is NativeTreeRenderEntry.Node -> entry.item.node.key
          is NativeTreeRenderEntry.Motion -> NativeTreeMotionKey(parentKey = entry.motion.parentKey, revision = entry.motion.revision)
        }
      // Motion entries are keyed by parent key and revision, so a new revision gets fresh
      // composition state.
      key(entryKey) { renderEntry(entry) }
    }
  }
}
