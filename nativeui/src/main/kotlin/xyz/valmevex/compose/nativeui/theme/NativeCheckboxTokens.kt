package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/** Tokens for a native checkbox. */
@Immutable
public data class NativeCheckboxTokens(
    public val box: NativeInteractionColors,
    public val boxChecked: NativeInteractionColors,
    public val boxDisabled: Color,
    public val border: NativeInteractionColors,
    public val borderChecked: NativeInteractionColors,
    public val borderDisabled: Color,
    public val focusRing: Color,
    public val mark: Color,
    public val markDisabled: Color,
    public val label: Color,
    public val labelDisabled: Color,
)
