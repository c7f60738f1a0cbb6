package xyz.valmevex.compose.nativeui.components

/**
 * 展开状态变化的触发来源。
 */
public enum class NativeTreeExpandAction {
   /** 用户手动展开 */
   Expand,
   /** 用户手动折叠 */
   Collapse,
   /** 搜索过滤自动展开 */
   Filter,
}
