package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color

// No icon color is provided by default.
internal val LocalNativeBackTopIconColor = compositionLocalOf<Color?> { null }
