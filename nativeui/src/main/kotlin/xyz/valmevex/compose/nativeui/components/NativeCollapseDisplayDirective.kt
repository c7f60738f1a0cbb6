package xyz.valmevex.compose.nativeui.components

/**
 * Content rendering mode for [NativeCollapse.item].
 * [NativeCollapse.item] 的内容渲染模式。
 *
 * [If] keeps content out of the composition while collapsed. [Show] keeps the
 * content composed and only changes its visibility.
 * [If] 会在折叠时移除内容 composition；[Show] 会保留内容 composition，并且只切换可见性。
 */
enum class NativeCollapseDisplayDirective {
    /**
     * Collapsing under If drops any remembered state inside the content.
     */
    If,
    Show,
}
