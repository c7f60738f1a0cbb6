/*
 * Works out the size, disabled flag and status that a form field shows, and hands out remembered
 * controllers for forms and form items. A form item shares its state through a static composition
 * local, and each field fills in any argument it was not given from that state. Isolated content
 * clears the state, so nested fields stop inheriting from the outer item.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus

/**
 * Static locals: a new provided value recomposes the whole provided subtree. Null means there is
 * no enclosing item or form.
 */
internal val LocalNativeFormItemState = staticCompositionLocalOf<NativeFormItemState?> { null }
internal val LocalNativeFormContext = staticCompositionLocalOf<NativeFormContext?> { null }

private val NativeFormPathTokenRegex = Regex("([^.\\[\\]]+)|\\[(\\d+)\\]")

// Runs content without the surrounding form item state.
@Composable
fun NativeFormIsolatedContent(content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalNativeFormItemState provides null) {
        content()
    }
}

// Explicit arguments win over the enclosing form item's values, which win over the defaults.
@Composable
internal fun rememberNativeFormFieldState(
    size: NativeSize?,
    disabled: Boolean?,
    status: NativeStatus?,
    defaultSize: NativeSize? = NativeSize.Medium
): NativeFormFieldState {
    val formItemState = LocalNativeFormItemState.current
    // A null defaultSize falls back to Medium.
    val resolvedSize = size ?: formItemState?.size ?: defaultSize ?: NativeSize.Medium
    // With no argument and no enclosing item, the field is enabled; for example, disabled = null
    // outside any item resolves to false.
    val resolvedDisabled = disabled ?: formItemState?.disabled ?: false
    val resolvedStatus = status ?: formItemState?.inputStatus ?: NativeStatus.Default
    return NativeFormFieldState(
        resolvedSize,
        resolvedDisabled,
        resolvedStatus,
        formItemState
    )
}

@Composable
fun rememberNativeFormController(): NativeFormController {
    // The same controller is returned on every recomposition. A new one is created only when this
    // call site leaves the composition and comes back.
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
