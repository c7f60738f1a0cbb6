/*
 * Supplies AWT-backed pointer icons for the disabled state and for vertical and horizontal
 * resizing. Each icon is built lazily on first read and then reused. Disabled tries the named
 * system cursors in list order and falls back to the default cursor when none of them loads.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.input.pointer.PointerIcon
import java.awt.Cursor

internal object NativePointerIcons {
    private val systemDisabledCursorNames: List<String> =
        listOf(
            "Invalid.32x32",
            "Invalid.16x16",
            "NoDrop.32x32",
            "NoDrop.16x16"
        )

    val Disabled: PointerIcon by lazy {
        resolveSystemDisabledCursor() ?: PointerIcon(Cursor.getDefaultCursor())
    }

    /**
     * The south-resize cursor serves vertical dragging, and the east-resize cursor below serves
     * horizontal dragging.
     */
    val VerticalResize: PointerIcon by lazy {
        PointerIcon(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR))
    }

    val HorizontalResize: PointerIcon by lazy {
        PointerIcon(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR))
    }

    // Takes the first system "not allowed" cursor the platform provides.
    private fun resolveSystemDisabledCursor(): PointerIcon? {
        for (cursorName in systemDisabledCursorNames) {
            // Any failure while loading a name becomes null here, so the loop moves on to the next
            // name instead of throwing.
            val icon = runCatching { PointerIcon(Cursor.getSystemCustomCursor(cursorName)) }.getOrNull() ?: continue
            return icon
        }
        return null
    }
}
