/*
 * Holds the immutable settings for one tab, including an optional composable that draws it from
 * its index, label, active and disabled state.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable

/**
 * closable defaults to null rather than false, so an unset value stays distinct from an explicit
 * false.
 */
@Immutable
public data class NativeTabPane(
    val name: String,
    val tab: String,
    val disabled: Boolean = false,
    val displayDirective: NativeTabsDisplayDirective = NativeTabsDisplayDirective.If,
    val closable: Boolean? = null,
    val tabContent: (@Composable (index: Int, label: String, active: Boolean, disabled: Boolean) -> Unit)? = null
)
