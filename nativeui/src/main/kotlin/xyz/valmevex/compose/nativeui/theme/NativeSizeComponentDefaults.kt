package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import xyz.valmevex.compose.nativeui.core.NativeSize

/**
 * Provider-level defaults for components that only take a default size.
 */
@Immutable
public data class NativeSizeComponentDefaults(
    public val size: NativeSize? = null,
)
