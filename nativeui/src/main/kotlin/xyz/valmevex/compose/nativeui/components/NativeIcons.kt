package xyz.valmevex.compose.nativeui.components

import org.jetbrains.compose.resources.DrawableResource
import xyz.valmevex.compose.nativeui.generated.resources.Res
import xyz.valmevex.compose.nativeui.generated.resources.dynamic_input_add

/**
 * Named glyphs that components use as their default icons, drawn by [NativeIcon] as its component.
 */
object NativeIcons {
    val Plus: DrawableResource get() = Res.drawable.dynamic_input_add
}
