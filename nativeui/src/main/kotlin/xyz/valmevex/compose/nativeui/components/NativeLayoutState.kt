/*
 * Keeps per-key collapsed flags and scroll offsets in Compose snapshot state maps, so reads made
 * during composition trigger recomposition when the value changes. Writes with a null key are
 * ignored, and the two reads handle a missing key differently.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateMapOf

@Stable
public class NativeLayoutState {
    private val collapsedMap = mutableStateMapOf<String, Boolean>()
    private val scrollMap = mutableStateMapOf<String, Int>()

    /**
     * Returns null for a null or unknown key, so callers can fall back to their own default.
     */
    public fun collapsedOf(key: String?): Boolean? = key?.let { collapsedMap[it] }

    /**
     * A null or unknown key reads as 0.
     */
    public fun scrollOf(key: String?): Int {
        return key?.let { scrollMap[it] } ?: 0
    }

    public fun setCollapsed(key: String?, value: Boolean) {
        if (key != null) collapsedMap[key] = value
    }

    public fun setScroll(key: String?, value: Int) {
        // Negative offsets are stored as 0; a null key is never stored.
        if (key != null) scrollMap[key] = value.coerceAtLeast(0)
    }
}
