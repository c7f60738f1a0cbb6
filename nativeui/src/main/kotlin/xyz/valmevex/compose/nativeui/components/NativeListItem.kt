package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable

/**
 * 描述 [NativeList] 中的一项。
 *
 * @property key 项的标识。
 * @property onClick 项点击回调。
 * @property prefix 项前侧内容插槽。
 * @property suffix 项后侧内容插槽。
 * @property content 项主体内容插槽。
 */
@Immutable
public data class NativeListItem(
    public val key: Any? = null,
    public val onClick: (() -> Unit)? = null,
    public val prefix: (@Composable RowScope.() -> Unit)? = null,
    public val suffix: (@Composable RowScope.() -> Unit)? = null,
    public val content: @Composable ColumnScope.() -> Unit,
)
