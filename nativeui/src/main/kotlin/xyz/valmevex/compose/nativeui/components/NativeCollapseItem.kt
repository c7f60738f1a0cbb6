/*
 * Holds one collapsible panel as immutable data: a name of any type, an optional title, disabled
 * flag and display directive, optional header, header extra and arrow slots, and a required
 * content slot.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable

/**
 * As a data class, equality compares every field, and the lambda slots compare by reference.
 */
@Immutable
data class NativeCollapseItem(
    val name: Any,
    val title: String? = null,
    val disabled: Boolean = false,
    val displayDirective: NativeCollapseDisplayDirective? = null,
    val header: (@Composable NativeCollapseItemScope.() -> Unit)? = null,
    val headerExtra: (@Composable NativeCollapseItemScope.() -> Unit)? = null,
    val arrow: (@Composable NativeCollapseItemScope.() -> Unit)? = null,
    val content: @Composable NativeCollapseItemScope.() -> Unit,
)
