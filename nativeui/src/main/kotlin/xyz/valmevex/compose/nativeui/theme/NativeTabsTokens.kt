package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/** Color tokens backing [NativeTabs]. */
@Immutable
public data class NativeTabsTokens(
    /** Hover indicator fill under an unselected line-tab label. */
    public val lineHoverIndicator: Color,
    /** Selected indicator fill under the active line-tab label. */
    public val lineSelectedIndicator: Color,
    /** Segmented-card track background. */
    public val segmentTrackBackground: Color,
    /** Segmented-card track border. */
    public val segmentTrackBorder: Color,
    /** Active pill fill. */
    public val segmentPillBackground: Color,
    /** Active pill border. */
    public val segmentPillBorder: Color,
    /** Active pill text and icon color. */
    public val segmentActiveText: Color,
    /** Hover fill for an unselected segment. */
    public val segmentHoverBackground: Color,
)
