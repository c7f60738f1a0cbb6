/*
 * Holds the settings for one breadcrumb entry: a text label or a composable content slot, a
 * separator, link and route targets, flags, a click handler and an icon.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable

/**
 * The annotation asks Compose to treat each spec as stable, although it holds lambdas.
 */
@Immutable
data class NativeBreadcrumbItemSpec(
    val text: String? = null,
    val separator: String? = null,
    val href: String? = null,
    val to: NativeRouteTarget? = null,
    val replace: Boolean = false,
    val clickable: Boolean = true,
    val showSeparator: Boolean = true,
    val onClick: (() -> Unit)? = null,
    val icon: (@Composable () -> Unit)? = null,
    val separatorContent: (@Composable () -> Unit)? = null,
    val content: (@Composable RowScope.() -> Unit)? = null,
)
