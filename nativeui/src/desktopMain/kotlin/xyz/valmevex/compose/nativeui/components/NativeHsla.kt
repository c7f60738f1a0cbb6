package xyz.valmevex.compose.nativeui.components

/** A color as hue, saturation, lightness and alpha. */
private data class NativeHsla(val h: Float, val s: Float, val l: Float, val a: Float)
