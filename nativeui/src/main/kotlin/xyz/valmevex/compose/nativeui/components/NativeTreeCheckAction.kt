/*
 * Names the two directions a tree check change can take.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeTreeCheckAction { Check, Uncheck }
