/*
 * Holds one composable lambda, created once with the object, that renders each character
 * AnimatedContent passes in.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * 单例渲染函数：徽标中动画切换的单个字符
 *
 * **做了什么**：
 * - 以 [Text] 渲染当前字符
 */
internal object `ComposableSingletons$NativeBadgeKt` {

    /**
     * Text takes a String, so the Char is turned into a one-character string.
     */
    internal val `lambda$-1124661179`: @Composable AnimatedContentScope.(Char) -> Unit = { animatedChar ->
        Text(text = animatedChar.toString())
    }
}
