/*
 * Holds two composable lambdas with a BoxScope receiver, both built once and both rendering the
 * same default icon.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

/**
 * 单例渲染函数：返回顶部按钮的默认图标
 *
 * **做了什么**：
 * - 渲染 [NativeBackTopDefaultIcon]
 */
internal object NativeBackTopDefaultContent {

    internal val defaultIcon: @Composable BoxScope.() -> Unit = {
        NativeBackTopDefaultIcon()
    }

    /**
     * Same body as defaultIcon, but a distinct lambda object, so the two are not equal by
     * reference.
     */
    internal val secondDefaultIcon: @Composable BoxScope.() -> Unit = {
        NativeBackTopDefaultIcon()
    }
}
