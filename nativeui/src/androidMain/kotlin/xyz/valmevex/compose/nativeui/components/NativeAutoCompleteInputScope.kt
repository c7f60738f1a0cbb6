package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.input.key.Key
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus

/**
 * 自动完成输入框作用域
 *
 * / Auto-complete input box scope.
 *
 * @property value 实时文本内容
 * @property handleInput 实时文本内容更新时触发处理函数
 * @property handleFocus 输入框获得焦点时触发
 * @property handleBlur 输入框失去焦点时触发
 * @property handleKeyDown 输入框按下某按键时触发
 * @property size 输入框大小
 * @property status 输入框状态
 * @property disabled 输入框是否被禁用
 * @property inputController [NativeInputController] 控制器
 */
data class NativeAutoCompleteInputScope(
        val value: String?,
        val handleInput: (String) -> Unit,
        val handleFocus: () -> Unit,
        val handleBlur: () -> Unit,
        val handleKeyDown: (Key) -> Boolean,
        val size: NativeSize,
        val status: NativeStatus,
        val disabled: Boolean,
        val inputController: NativeInputController = NativeInputController()
)
