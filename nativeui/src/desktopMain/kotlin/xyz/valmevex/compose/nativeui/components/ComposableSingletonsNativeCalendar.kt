/*
 * Holds two composable lambdas, each built once with the object, that differ only in the left flag
 * they pass.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable

/**
 * 单例渲染函数：日历导航图标
 *
 * **做了什么**：
 * - 分别渲染向左、向右的 [NativeCalendarNavIcon]
 */
internal object `ComposableSingletons$NativeCalendarKt` {

    internal val `lambda$-162943712`: @Composable () -> Unit = {
        NativeCalendarNavIcon(left = true)
    }

    /**
     * Mirrors the lambda above, passing left = false for the opposite arrow.
     */
    internal val `lambda$1204590040`: @Composable () -> Unit = {
        NativeCalendarNavIcon(left = false)
    }
}
