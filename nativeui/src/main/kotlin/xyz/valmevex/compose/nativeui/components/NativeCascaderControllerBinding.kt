/*
 * Forwards controller calls to function slots that another layer assigns after construction. The
 * clear, focus and open calls run their slot only when disabled is false, while blur and close
 * always run theirs. The two data getters return a new empty NativeCascaderCheckedData until their
 * slots are replaced.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * 级联选择器控制器事件绑定（内部使用）。
 *
 * 用于将平台层事件映射到控制器功能。
 */
class NativeCascaderControllerBinding {
    /**
     * Read on every call, so changing it affects only calls made afterward.
     */
    var disabled: Boolean = false
    var clearTarget: () -> Unit = {}
    var focusTarget: () -> Unit = {}
    var blurTarget: () -> Unit = {}
    var openTarget: () -> Unit = {}
    var closeTarget: () -> Unit = {}
    /**
     * Each default call builds a fresh empty object.
     */
    var getCheckedDataTarget: () -> NativeCascaderCheckedData = { NativeCascaderCheckedData() }
    var getIndeterminateDataTarget: () -> NativeCascaderCheckedData = { NativeCascaderCheckedData() }

    /**
     * 清空当前选中值。
     *
     * 禁用状态下无操作。
     */
    fun clear() {
        if (!disabled) clearTarget.invoke()
    }

    /**
     * 使原生节点获得焦点。
     *
     * 禁用状态下无操作。
     */
    fun focus() {
        if (!disabled) focusTarget.invoke()
    }

    /**
     * 使原生节点失去焦点。
     */
    fun blur() {
        // Runs even when disabled is true.
        blurTarget.invoke()
    }

    /**
     * 程序化打开级联选择器。
     *
     * 禁用状态下无操作。
     */
    fun open() {
        if (!disabled) openTarget.invoke()
    }

    /**
     * 程序化关闭级联选择器。
     */
    fun close() {
        closeTarget.invoke()
    }

    /**
     * 获取当前已勾选数据。
     *
     * @return [NativeCascaderCheckedData] 当前勾选数据
     */
    fun getCheckedData(): NativeCascaderCheckedData = getCheckedDataTarget.invoke()

    /**
     * 获取当前已半勾选数据。
     *
     * @return [NativeCascaderCheckedData] 当前半勾选数据
     */
    fun getIndeterminateData(): NativeCascaderCheckedData = getIndeterminateDataTarget.invoke()
}
