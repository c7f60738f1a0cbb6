/*
 * Builder scope for describing a timeline. Each call to item wraps its arguments in one
 * NativeTimelineItemSpec and appends it to an internal list. The list keeps the specs in call
 * order, and other code in the module can read it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Suppress("unused")
class NativeTimelineScope {
    /**
     * Only ever appended to here and never cleared, so the specs keep their call order and
     * duplicate specs or equal keys are all kept.
     */
    internal val items = mutableListOf<NativeTimelineItemSpec>()

    /**
     * Every parameter is optional: omitted ones become null, and the line and item types fall back
     * to Default.
     */
    fun item(
        title: String? = null,
        content: String? = null,
        time: Any? = null,
        color: Color? = null,
        lineType: NativeTimelineLineType = NativeTimelineLineType.Default,
        type: NativeTimelineItemType = NativeTimelineItemType.Default,
        header: (@Composable () -> Unit)? = null,
        icon: (@Composable () -> Unit)? = null,
        footer: (@Composable () -> Unit)? = null,
        defaultContent: (@Composable () -> Unit)? = null,
        key: Any? = null,
    ) {
        items.add(
            NativeTimelineItemSpec(
                title = title,
                content = content,
                time = time,
                color = color,
                lineType = lineType,
                type = type,
                header = header,
                icon = icon,
                footer = footer,
                defaultContent = defaultContent,
                key = key,
            ),
        )
    }
}
