/*
 * Exposes countNativeCodePoints as a function value that can be passed to other code.
 */
package xyz.valmevex.compose.nativeui.components

internal val CountNativeCodePoints: (String) -> Int = ::countNativeCodePoints
