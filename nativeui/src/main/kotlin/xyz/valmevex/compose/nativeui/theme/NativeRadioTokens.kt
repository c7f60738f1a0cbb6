/*
 * Bundles the colors for a radio control in three groups: the dot with its focus ring, the label,
 * and a button-styled form. Enabled and checked looks use NativeInteractionColors, while each
 * disabled look is a single plain Color.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class NativeRadioTokens(
    // ── Dot ──
    val dotBackground: NativeInteractionColors,
    val dotBackgroundChecked: NativeInteractionColors,
    val dotBorder: NativeInteractionColors,
    val dotBorderChecked: NativeInteractionColors,
    val dotBackgroundDisabled: Color,
    val dotBorderDisabled: Color,
    val dotInner: Color,
    val dotInnerDisabled: Color,
    val focusRing: Color,
    // ── Label ──
    val label: Color,
    val labelDisabled: Color,
    // ── Button ──
    val buttonBackground: NativeInteractionColors,
    val buttonBackgroundChecked: NativeInteractionColors,
    val buttonBorder: NativeInteractionColors,
    val buttonBorderChecked: NativeInteractionColors,
    val buttonText: NativeInteractionColors,
    val buttonTextChecked: NativeInteractionColors,
    val buttonBackgroundDisabled: Color,
    val buttonBorderDisabled: Color,
    val buttonTextDisabled: Color,
)
