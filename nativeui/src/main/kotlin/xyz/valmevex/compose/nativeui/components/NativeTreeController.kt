/*
 * Public methods forward to internal nullable function fields, so the tree's focus, blur, scroll
 * and data queries work only once a handler is assigned. Until then each call does nothing, and
 * every method except the position-based scroll returns null. The data queries hand back whatever
 * snapshot the assigned handler builds.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

/**
 * 指令式 API 控制器：用于手动触发滚动、获取选择结果。
 */
@Stable
public class NativeTreeController {
    /**
     * One handler serves all four scroll methods, and each method fills a single named field of
     * the request it passes in.
     */
    internal var scrollToAction: ((NativeTreeScrollRequest) -> Unit)? = null
    internal var getCheckedDataAction: (() -> NativeTreeDataSnapshot)? = null
    internal var getIndeterminateDataAction: (() -> NativeTreeDataSnapshot)? = null
    internal var focusAction: (() -> Unit)? = null
    internal var blurAction: (() -> Unit)? = null

    /**
     * 聚焦 Tree 容器。
     */
    public fun focus(): Unit? {
        return focusAction?.invoke()
    }

    /**
     * 取消 Tree 占焦。
     */
    public fun blur(): Unit? {
        return blurAction?.invoke()
    }

    /**
     * 滚动到指定节点 key 对应的节点。
     */
    public fun scrollTo(key: Any): Unit? {
        return scrollToAction?.invoke(NativeTreeScrollRequest(key = key))
    }

    /**
     * 滚动到指定索引。
     */
    public fun scrollToIndex(index: Int): Unit? {
        return scrollToAction?.invoke(NativeTreeScrollRequest(index = index))
    }

    /**
     * 滚动到指定像素位置。
     */
    public fun scrollToTop(top: Int): Unit? {
        return scrollToAction?.invoke(NativeTreeScrollRequest(top = top))
    }

    /**
     * 滚动到指定位置。
     */
    public fun scrollTo(position: NativeTreeScrollPosition) {
        // Unlike the other scroll overloads, this one discards the handler's result and returns
        // Unit, even when no handler is set.
        scrollToAction?.invoke(NativeTreeScrollRequest(position = position))
    }

    /**
     * 获取当前选中的节点字段。
     */
    public fun getCheckedData(): NativeTreeDataSnapshot? {
        // A null result means no handler is set, not an empty selection.
        return getCheckedDataAction?.invoke()
    }

    /**
     * 获取当前半选的节点字段。
     */
    public fun getIndeterminateData(): NativeTreeDataSnapshot? {
        return getIndeterminateDataAction?.invoke()
    }
}
