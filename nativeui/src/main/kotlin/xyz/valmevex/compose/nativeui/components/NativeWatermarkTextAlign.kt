/*
 * Lists the three horizontal alignments for watermark text.
 */
package xyz.valmevex.compose.nativeui.components

public enum class NativeWatermarkTextAlign { Left, Center, Right }
