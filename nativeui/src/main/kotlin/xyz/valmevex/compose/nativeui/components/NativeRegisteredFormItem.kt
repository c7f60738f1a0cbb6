package xyz.valmevex.compose.nativeui.components

import kotlinx.coroutines.Job

/**
 * 已注册的表单绑定项。
 *
 * @property path 绑定字段路径。
 * @property validateAction 触发和规则筛选验证。
 * @property validateTriggeredAction 指定触发器的验证。
 * @property restoreAction 恢复项的值和状态。
 * @property invalidateLabelWidthAction 标记绑定项标签宽度需要重测。
 * @property automaticValidationJob 自动规则验证任务。
 * @constructor 创建绑定项登记。
 */
internal class NativeRegisteredFormItem {
    /**
     * Null until assigned. Every action defaults to a no-op, so an item not yet wired validates to
     * an empty NativeFormValidationResult and restores nothing.
     */
    var path: String? = null

    /** 按规则筛选执行绑定字段验证。 */
    var validateAction: suspend ((NativeFormRule) -> Boolean) -> NativeFormValidationResult =
        { NativeFormValidationResult() }

    /** 按触发器和规则筛选执行绑定字段验证。 */
    var validateTriggeredAction: suspend (String?, (NativeFormRule) -> Boolean) -> NativeFormValidationResult =
        { _, _ -> NativeFormValidationResult() }
    var restoreAction: () -> Unit = {}

    /** 通知标签宽度需要重新测量。 */
    var invalidateLabelWidthAction: () -> Unit = {}

    /** 当前绑定项的自动验证任务。 */
    var automaticValidationJob: Job? = null
}
