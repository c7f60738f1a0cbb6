/*
 * Enumerates six justify modes: three edge or center placements and three ways of spreading space.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeSpaceJustify {
    Start,
    Center,
    End,
    SpaceBetween,
    SpaceAround,
    SpaceEvenly,
}
