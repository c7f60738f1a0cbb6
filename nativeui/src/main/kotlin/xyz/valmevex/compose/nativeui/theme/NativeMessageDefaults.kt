package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable

/**
 * Message defaults. A `null` value leaves that setting unset.
 */
@Immutable
public data class NativeMessageDefaults(
    public val closable: Boolean? = null,
    public val durationMillis: Long? = null,
    public val keepAliveOnHover: Boolean? = null,
    public val max: Int? = null,
)
