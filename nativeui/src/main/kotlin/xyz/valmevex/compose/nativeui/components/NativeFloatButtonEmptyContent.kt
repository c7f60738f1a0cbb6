package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

// Empty box content used as the default slot.
internal val emptyFloatButtonBoxContent: @Composable BoxScope.() -> Unit = {}
