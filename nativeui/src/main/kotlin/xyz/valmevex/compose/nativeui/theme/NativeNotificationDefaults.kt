package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable

/** 通知组件全局默认值。 */
@Immutable
data class NativeNotificationDefaults(
    val closable: Boolean? = null,
    val keepAliveOnHover: Boolean? = null,
)
