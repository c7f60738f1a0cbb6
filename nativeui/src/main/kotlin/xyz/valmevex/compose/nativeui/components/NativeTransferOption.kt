package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

/** 穿梭选项。 */
@Immutable
public data class NativeTransferOption(
    public val label: String,
    public val value: Any,
    public val disabled: Boolean = false,
)
