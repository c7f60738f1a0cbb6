package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateMapOf

@Stable
public class NativeLayoutState {
    private val collapsedMap = mutableStateMapOf<String, Boolean>()
    private val scrollMap = mutableStateMapOf<String, Int>()

    /**
     * Null means never set, so callers can tell it apart from false.
     */
    public fun collapsedOf(key: String): Boolean? = collapsedMap[key]

    /**
     * Unknown keys read as 0, so a fresh key starts at the top.
     */
    public fun scrollOf(key: String): Int {
        return scrollMap[key] ?: 0
    }

    public fun setCollapsed(key: String, value: Boolean) {
        collapsedMap[key] = value
    }

    public fun setScroll(key: String, value: Int) {
        // Negative offsets are stored as 0.
        scrollMap[key] = value.coerceAtLeast(0)
    }
}
