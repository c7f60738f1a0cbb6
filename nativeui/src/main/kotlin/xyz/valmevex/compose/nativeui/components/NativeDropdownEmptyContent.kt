/*
 * Provides one shared composable that emits no UI.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable

/**
 * 单例渲染函数：下拉组件中的空内容
 */
internal object NativeDropdownEmptyContent {

    /**
     * Can be passed wherever a non-null composable is required but nothing should appear.
     */
    internal val content: @Composable () -> Unit = {
        // renders nothing
    }
}
