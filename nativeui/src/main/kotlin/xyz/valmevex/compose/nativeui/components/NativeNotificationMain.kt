/*
 * Lays out a notification item's body as a column: an optional one-line title, a description, the
 * main content, and a footer row with meta and action slots. For description and content, a render
 * lambda on the item takes precedence over the plain string, which is shown only when non-blank.
 * Each block's top padding depends on which earlier blocks are visible, so no gap appears above
 * the first visible block. Colours come from the theme palette.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * When closable is true, the title keeps 20dp free at its end; no other block changes with it.
 */
@Composable
internal fun NativeNotificationMain(
    item: NativeNotificationItem,
    closable: Boolean,
    modifier: Modifier = Modifier,
) {
    val palette = NativeThemeDefaults.palette
    val title = item.title
    val description = item.description
    val content = item.content
    Column(modifier = modifier) {
        // A null or blank title draws nothing, and the later padding checks use the same test.
        if (!title.isNullOrBlank()) {
            Text(
                text = title,
                modifier = if (closable) Modifier.padding(end = 20.dp) else Modifier,
                color = palette.text,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 24.sp,
                // 标题单行省略
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        // The slot wins: if renderDescription is set, the description text is ignored even when it
        // is non-blank.
        if (item.renderDescription != null) {
            Column(
                modifier = Modifier.padding(top = if (title.isNullOrBlank()) 0.dp else 8.dp),
            ) {
                item.renderDescription.invoke(this)
            }
        } else if (!description.isNullOrBlank()) {
            Text(
                text = description,
                modifier = Modifier.padding(top = if (title.isNullOrBlank()) 0.dp else 8.dp),
                // 描述使用次级文本色与较小字号
                color = palette.textMuted,
                fontSize = 12.sp,
                lineHeight = 18.sp,
            )
        }
        if (item.renderContent != null) {
            Column(
                modifier = Modifier.padding(
                    top = if (title.isNullOrBlank()) {
                        // The gap is 0dp only when neither the title nor the description shows
                        // anything, so the first visible block sits flush at the top.
                        if (description.isNullOrBlank() && item.renderDescription == null) 0.dp else 12.dp
                    } else {
                        12.dp
                    },
                ),
            ) {
                item.renderContent.invoke(this)
            }
        } else if (!content.isNullOrBlank()) {
            Text(
                text = content,
                modifier = Modifier.padding(
                    top = if (title.isNullOrBlank()) {
                        // This is the same rule as the slot branch above. With a blank title and
                        // description "Saved", content gets 12dp; with no title and no description
                        // at all, it gets 0dp.
                        if (description.isNullOrBlank() && item.renderDescription == null) 0.dp else 12.dp
                    } else {
                        12.dp
                    },
                ),
                color = palette.text,
                fontSize = 14.sp,
                lineHeight = 22.sp,
            )
        }
        // The footer appears if either slot is set, and it is always 12dp below the block before
        // it.
        if (item.meta != null || item.action != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                // meta 和 action 分列两端
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (item.meta != null) {
                    Box(contentAlignment = Alignment.CenterStart) {
                        item.meta()
                    }
                } else {
                    // With SpaceBetween, a lone child sits at the start. This weighted spacer
                    // takes the free width so the action still lands at the end.
                    Box(modifier = Modifier.weight(1f))
                }
                if (item.action != null) {
                    Row(
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The action lambda runs in this inner Row's scope, so its children are
                        // end-aligned and vertically centred.
                        item.action.invoke(this)
                    }
                }
            }
        }
    }
}
