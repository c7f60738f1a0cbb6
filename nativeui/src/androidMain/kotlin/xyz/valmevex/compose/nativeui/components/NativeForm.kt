/*
 * Supplies form plumbing for composables. Composition locals pass the enclosing form item state
 * and form context down the tree. Field state resolves size, disabled and status by taking the
 * explicit argument first, then the enclosing item state, then a default. The controllers are kept
 * across recompositions.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus

/**
 * Matches either a name without dots or brackets (group 1) or a bracketed index (group 2), so
 * "items[2].name" yields "items", "[2]" and "name".
 */
private val NativeFormPathTokenRegex = Regex("""([^.\[\]]+)|\[(\d+)\]""")

/**
 * Null outside any form item, so fields fall back to their own defaults.
 */
val LocalNativeFormItemState = staticCompositionLocalOf<NativeFormItemState?> { null }

private val LocalNativeFormContext = staticCompositionLocalOf<NativeFormContext?> { null }

// Hides the surrounding form item state from the content.
@Composable
fun NativeFormIsolatedContent(content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalNativeFormItemState provides null) {
        content()
    }
}

@Composable
fun rememberNativeFormFieldState(
    size: NativeSize?,
    disabled: Boolean?,
    status: NativeStatus?,
    defaultSize: NativeSize? = NativeSize.Medium,
): NativeFormFieldState {
    val formItemState = LocalNativeFormItemState.current
    // With size null and an item size of Large, the result is Large; with no enclosing item it is
    // defaultSize, which may itself be null.
    val resolvedSize = size ?: formItemState?.size ?: defaultSize
    val resolvedDisabled = disabled ?: formItemState?.disabled ?: false
    val resolvedStatus = status ?: formItemState?.inputStatus ?: NativeStatus.Default
    return NativeFormFieldState(
        size = resolvedSize,
        disabled = resolvedDisabled,
        status = resolvedStatus,
        formItemState = formItemState,
    )
}

@Composable
fun rememberNativeFormController(): NativeFormController {
    // The same controller instance survives recompositions while this call stays in the
    // composition.
    return remember {
        NativeFormController()
    }
}

@Composable
fun rememberNativeFormItemController(): NativeFormItemController {
    return remember {
        NativeFormItemController()
    }
}
