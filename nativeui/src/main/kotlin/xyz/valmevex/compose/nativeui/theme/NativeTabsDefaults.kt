package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import xyz.valmevex.compose.nativeui.components.NativeTabsSize
import xyz.valmevex.compose.nativeui.components.NativeTabsTrigger
import xyz.valmevex.compose.nativeui.components.NativeTabsType

/**
 * Tabs 默认值
 */
@Immutable
data class NativeTabsDefaults(
    val size: NativeTabsSize? = null,
    val type: NativeTabsType? = null,
    val trigger: NativeTabsTrigger? = null,
)
