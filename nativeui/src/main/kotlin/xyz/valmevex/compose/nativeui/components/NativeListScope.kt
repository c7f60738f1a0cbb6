/*
 * Collects list items in call order: each item call wraps its arguments in a NativeListItem and
 * appends it to items.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * [NativeList] 的内容构建作用域。
 */
public class NativeListScope internal constructor() {
    /**
     * Append-only here, so duplicates are kept and keys are never checked for uniqueness.
     */
    internal val items = mutableListOf<NativeListItem>()

    /**
     * 添加一个列表项。
     */
    public fun item(
        key: Any? = null,
        onClick: (() -> Unit)? = null,
        prefix: (@Composable RowScope.() -> Unit)? = null,
        suffix: (@Composable RowScope.() -> Unit)? = null,
        content: @Composable ColumnScope.() -> Unit,
    ) {
        items.add(NativeListItem(key, onClick, prefix, suffix, content))
    }
}
