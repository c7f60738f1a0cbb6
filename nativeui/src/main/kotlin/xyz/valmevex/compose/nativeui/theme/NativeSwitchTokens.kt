/*
 * Bundles a switch's colors into one value: rail and railActive are NativeInteractionColors, and
 * the rest are single Colors.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Data-class equality over all fifteen fields lets Compose skip recomposition when an equal
 * instance arrives.
 */
@Immutable
data class NativeSwitchTokens(
    val rail: NativeInteractionColors,
    val railActive: NativeInteractionColors,
    val railDisabled: Color,
    val railBorder: Color,
    val railBorderActive: Color,
    val railBorderDisabled: Color,
    val focusRing: Color,
    val button: Color,
    val buttonBorder: Color,
    val buttonDisabled: Color,
    val buttonIcon: Color,
    val loading: Color,
    val text: Color,
    val textActive: Color,
    val textDisabled: Color,
)
