package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import xyz.valmevex.compose.nativeui.core.NativeSize

/**
 * Default auto-complete settings.
 *
 * A value left as null sets no default for that setting.
 */
@Immutable
data class NativeAutoCompleteDefaults(
    val size: NativeSize? = null,
    val bordered: Boolean? = null,
    val clearable: Boolean? = null,
)
