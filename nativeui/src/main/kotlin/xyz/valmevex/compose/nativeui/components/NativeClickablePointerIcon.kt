/*
 * Picks the pointer icon for clickable elements: the hand cursor when interactive, otherwise the
 * shared disabled icon.
 */
@file:JvmName("NativePointerIconsKt")

package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.input.pointer.PointerIcon

internal fun nativeClickablePointerIcon(interactive: Boolean): PointerIcon {
    return if (interactive) PointerIcon.Hand else NativePointerIcons.Disabled
}
