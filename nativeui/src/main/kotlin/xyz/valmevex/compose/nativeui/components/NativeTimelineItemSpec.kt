package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Describes one timeline row. */
public data class NativeTimelineItemSpec(
    val title: String? = null,
    val content: String? = null,
    val time: Any? = null,
    val color: Color? = null,
    val lineType: NativeTimelineLineType = NativeTimelineLineType.Default,
    val type: NativeTimelineItemType = NativeTimelineItemType.Default,
    val header: (@Composable () -> Unit)? = null,
    val icon: (@Composable () -> Unit)? = null,
    val footer: (@Composable () -> Unit)? = null,
    val defaultContent: (@Composable () -> Unit)? = null,
    val key: Any? = null,
)
