/*
 * Declares the module's single font resource and registers it, under its short name, in the font
 * lookup map.
 */
@file:OptIn(InternalResourceApi::class)

package xyz.valmevex.compose.nativeui.generated.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * Path prefix for every resource file in this module. Res.readBytes and Res.getUri prepend the
 * same string, so paths built here and there point to the same directory.
 */
private const val MD: String = "composeResources/xyz.valmevex.compose.nativeui.generated.resources/"

@delegate:ResourceContentHash(426611683)
internal val Res.font.nativeui_main_regular: FontResource by lazy {
      FontResource("font:nativeui_main_regular",
    setOf(
      ResourceItem(setOf(), "${MD}font/nativeui_main_regular.ttf", -1, -1),
    )
)
    }

@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  map.put("nativeui_main_regular", Res.font.nativeui_main_regular)
}
