/*
 * Keeps one shared composable lambda that draws DynamicTagsPlusGlyph with no arguments.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable

internal val dynamicTagsPlusGlyphLambda: @Composable () -> Unit = { DynamicTagsPlusGlyph() }
