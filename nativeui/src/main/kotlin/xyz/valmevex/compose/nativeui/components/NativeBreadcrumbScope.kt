/*
 * Builds a breadcrumb list as a DSL receiver: each call to either item overload appends one
 * NativeBreadcrumbItemSpec to items. Entries therefore keep the order in which they were declared.
 * The constructor is internal, so scopes are created only inside this module.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

class NativeBreadcrumbScope internal constructor() {
    /**
     * This list is visible only inside the module, and nothing checks for duplicates, so repeated
     * calls add repeated entries.
     */
    internal val items: MutableList<NativeBreadcrumbItemSpec> = mutableListOf()

    /**
     * This overload is for a text label; it leaves content null in the stored spec.
     */
    fun item(
        text: String,
        separator: String? = null,
        href: String? = null,
        to: NativeRouteTarget? = null,
        replace: Boolean = false,
        clickable: Boolean = true,
        showSeparator: Boolean = true,
        onClick: (() -> Unit)? = null,
        icon: (@Composable () -> Unit)? = null,
        separatorContent: (@Composable () -> Unit)? = null,
    ) {
        items.add(
            NativeBreadcrumbItemSpec(
                text = text,
                separator = separator,
                href = href,
                to = to,
                replace = replace,
                clickable = clickable,
                showSeparator = showSeparator,
                onClick = onClick,
                icon = icon,
                separatorContent = separatorContent,
            ),
        )
    }

    /**
     * This overload is for an entry drawn by a composable slot. Text stays null in the spec, and
     * because content is the last parameter it can be passed as a trailing lambda.
     */
    fun item(
        separator: String? = null,
        href: String? = null,
        to: NativeRouteTarget? = null,
        replace: Boolean = false,
        clickable: Boolean = true,
        showSeparator: Boolean = true,
        onClick: (() -> Unit)? = null,
        icon: (@Composable () -> Unit)? = null,
        separatorContent: (@Composable () -> Unit)? = null,
        content: @Composable RowScope.() -> Unit,
    ) {
        items.add(
            NativeBreadcrumbItemSpec(
                separator = separator,
                href = href,
                to = to,
                replace = replace,
                clickable = clickable,
                showSeparator = showSeparator,
                onClick = onClick,
                icon = icon,
                separatorContent = separatorContent,
                content = content,
            ),
        )
    }
}
