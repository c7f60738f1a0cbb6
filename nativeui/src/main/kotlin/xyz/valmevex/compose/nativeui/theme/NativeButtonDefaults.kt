package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import xyz.valmevex.compose.nativeui.core.NativeSize

/**
 * 按钮默认值覆盖
 */
@Immutable
data class NativeButtonDefaults(
    /** 按钮尺寸 */
    val size: NativeSize? = null,
    /** 是否为边框按钮 */
    val bordered: Boolean? = null,
    /** 是否为强调按钮 */
    val strong: Boolean? = null
)
