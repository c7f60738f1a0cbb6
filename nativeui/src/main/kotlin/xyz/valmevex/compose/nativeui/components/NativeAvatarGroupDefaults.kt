package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable

// Each renderer is held once as a val, so every caller shares one lambda instance.

    /**
     * 单例渲染函数：头像组中单个头像的默认渲染
     *
     * **做了什么**：
     * - 以 option 的 src 渲染 [NativeAvatar]
     * - option 带 label 时，用 [NativeAvatarText] 作为头像内容
     */
    internal val NativeAvatarGroupAvatarDefault: @Composable NativeAvatarGroupAvatarScope.() -> Unit = {
        val scope = this
        NativeAvatar(
            src = scope.option.src,
            content = scope.option.label?.let { label ->
                @Composable {
                    // Built only for a non-null label; otherwise content is null.
                    NativeAvatarText(text = label)
                }
            },
        )
    }

    /**
     * 单例渲染函数：头像组中溢出数量的默认渲染
     *
     * **做了什么**：
     * - 以 `+N` 文本渲染 [NativeAvatar]
     */
    internal val NativeAvatarGroupRestDefault: @Composable NativeAvatarGroupRestScope.() -> Unit = {
        NativeAvatar("+$rest")
    }
