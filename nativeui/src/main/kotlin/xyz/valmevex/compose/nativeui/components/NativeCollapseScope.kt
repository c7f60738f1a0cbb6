/*
 * Collects collapse items through a builder call: each item call wraps its arguments in a
 * NativeCollapseItem and appends it to a list, so the list keeps call order. The constructor and
 * list are internal, so only module code creates the scope and reads what was collected.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable

class NativeCollapseScope internal constructor() {
    /**
     * Any number of items is accepted, and nothing checks that names are unique.
     */
    internal val items = mutableListOf<NativeCollapseItem>()

    fun item(
        name: Any,
        title: String? = null,
        disabled: Boolean = false,
        displayDirective: NativeCollapseDisplayDirective? = null,
        header: (@Composable NativeCollapseItemScope.() -> Unit)? = null,
        headerExtra: (@Composable NativeCollapseItemScope.() -> Unit)? = null,
        arrow: (@Composable NativeCollapseItemScope.() -> Unit)? = null,
        content: @Composable NativeCollapseItemScope.() -> Unit,
    ) {
        items += NativeCollapseItem(
            name = name,
            title = title,
            disabled = disabled,
            displayDirective = displayDirective,
            header = header,
            headerExtra = headerExtra,
            arrow = arrow,
            content = content,
        )
    }
}
