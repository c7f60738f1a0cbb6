package xyz.valmevex.compose.nativeui.components

/**
 * Tabs 导航栏所在的边。
 */
internal enum class TabsNavEdge { Top, Bottom, Start, End }
