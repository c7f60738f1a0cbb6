package xyz.valmevex.compose.nativeui.components

/** A color as hue, saturation, value and alpha. */
private data class NativeHsva(val h: Float, val s: Float, val v: Float, val a: Float)
