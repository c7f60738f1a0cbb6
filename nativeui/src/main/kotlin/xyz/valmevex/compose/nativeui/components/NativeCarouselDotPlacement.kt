/*
 * Lists the four sides where carousel indicator dots can be placed.
 */
package xyz.valmevex.compose.nativeui.components

/** 指示点位置 */
public enum class NativeCarouselDotPlacement {
    Top, Bottom, Left, Right,
}
