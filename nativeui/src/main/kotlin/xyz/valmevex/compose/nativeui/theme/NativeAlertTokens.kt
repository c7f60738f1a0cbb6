package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * Alert tokens for Android native rendering.
 */
@Immutable
public data class NativeAlertTokens(
    public val defaultTone: NativeAlertToneTokens,
    public val infoTone: NativeAlertToneTokens,
    public val successTone: NativeAlertToneTokens,
    public val warningTone: NativeAlertToneTokens,
    public val errorTone: NativeAlertToneTokens,
    public val fontSize: TextUnit,
    public val lineHeight: TextUnit,
    public val titleFontSize: TextUnit,
    public val titleLineHeight: TextUnit,
    public val titleFontWeight: Int,
    public val borderRadius: Dp,
    public val padding: Dp,
    public val titleContentGap: Dp,
    public val iconSize: Dp,
    public val iconMarginStart: Dp,
    public val iconMarginTop: Dp,
    public val iconMarginEnd: Dp,
    public val closeSize: Dp,
    public val closeIconSize: Dp,
    public val closeMarginTop: Dp,
    public val closeMarginEnd: Dp,
)
