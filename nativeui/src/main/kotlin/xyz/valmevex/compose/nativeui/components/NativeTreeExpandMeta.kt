package xyz.valmevex.compose.nativeui.components

/**
 * 展开状态变化的附加信息：触发节点 + 触发来源（手动/过滤）。
 */
public data class NativeTreeExpandMeta(
   val option: NativeTreeOption?,
   val action: NativeTreeExpandAction,
)
