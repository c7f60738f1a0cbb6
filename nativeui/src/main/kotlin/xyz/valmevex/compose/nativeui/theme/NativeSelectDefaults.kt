package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import xyz.valmevex.compose.nativeui.core.NativeSize

/**
 * Provider-level [NativeSelect] defaults.
 */
@Immutable
public data class NativeSelectDefaults(
    public val size: NativeSize? = null,
    public val clearable: Boolean? = null,
    public val consistentMenuWidth: Boolean? = null,
    public val bordered: Boolean? = null,
)
