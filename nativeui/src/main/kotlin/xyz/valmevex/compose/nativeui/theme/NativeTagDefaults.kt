package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import xyz.valmevex.compose.nativeui.core.NativeSize

/**
 * Defaults for [NativeTag].
 *
 * A `null` [size] or [bordered] means the value is not set.
 */
@Immutable
public data class NativeTagDefaults(
    val size: NativeSize? = null,
    val bordered: Boolean? = null,
)
