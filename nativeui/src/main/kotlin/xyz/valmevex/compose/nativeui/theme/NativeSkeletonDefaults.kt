package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import xyz.valmevex.compose.nativeui.core.NativeSize

/**
 * Provider-level [NativeSkeleton] defaults.
 */
@Immutable
public data class NativeSkeletonDefaults(
    public val size: NativeSize? = null,
    public val animated: Boolean? = null,
    public val sharp: Boolean? = null,
)
