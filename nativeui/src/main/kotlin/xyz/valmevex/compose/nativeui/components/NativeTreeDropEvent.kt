package xyz.valmevex.compose.nativeui.components

import xyz.valmevex.compose.nativeui.core.NativeDropPosition

/**
 * 接收拖拽放置信息：目标节点、被拖拽节点、放置位置。
 */
public data class NativeTreeDropEvent(
   val option: NativeTreeOption,
   val dragOption: NativeTreeOption,
   val dropPosition: NativeDropPosition,
)
