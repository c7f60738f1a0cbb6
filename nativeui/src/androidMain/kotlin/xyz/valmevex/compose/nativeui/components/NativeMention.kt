/*
 * Android entry point for a mention text input: NativeMention takes the caller's settings and
 * forwards them unchanged to NativeMentionImpl, except that the single prefix is wrapped in a
 * list. The small helpers around it connect a NativeMentionController to the component. The
 * controller is remembered per call site, and install points its focus and blur actions at the
 * running component. A later uninstall with the same actions object detaches them.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus

private val NativeMentionInputEasing = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)

/**
 * Maps each of the twelve placements to the popup placement of the same name. Because this when is
 * an expression with no else branch, adding a NativeMentionPlacement case without adding a branch
 * here fails to compile.
 */
private fun NativeMentionPlacement.toNativePopupPlacement(): NativePopupPlacement = when (this) {
    NativeMentionPlacement.TopStart -> NativePopupPlacement.TopStart
    NativeMentionPlacement.Top -> NativePopupPlacement.Top
    NativeMentionPlacement.TopEnd -> NativePopupPlacement.TopEnd
    NativeMentionPlacement.RightStart -> NativePopupPlacement.RightStart
    NativeMentionPlacement.Right -> NativePopupPlacement.Right
    NativeMentionPlacement.RightEnd -> NativePopupPlacement.RightEnd
    NativeMentionPlacement.BottomStart -> NativePopupPlacement.BottomStart
    NativeMentionPlacement.Bottom -> NativePopupPlacement.Bottom
    NativeMentionPlacement.BottomEnd -> NativePopupPlacement.BottomEnd
    NativeMentionPlacement.LeftStart -> NativePopupPlacement.LeftStart
    NativeMentionPlacement.Left -> NativePopupPlacement.Left
    NativeMentionPlacement.LeftEnd -> NativePopupPlacement.LeftEnd
}

/**
 * The remember call has no keys, so the same controller instance survives recomposition at this
 * call site and is only replaced after the call leaves the composition.
 */
@Composable
fun rememberNativeMentionController(): NativeMentionController = remember { NativeMentionController() }

/**
 * Overwrites whatever actions were installed before, so the most recent install takes effect.
 */
internal fun NativeMentionController.install(actions: NativeMentionControllerActions) {
    focusAction = actions.focus
    blurAction = actions.blur
}

// Only clears the actions that are still the ones installed by these actions.
internal fun NativeMentionController.uninstall(actions: NativeMentionControllerActions) {
    // Example: A installs, then B installs, then uninstall(A) runs. Both checks fail, so B's focus
    // and blur stay in place.
    if (focusAction == actions.focus) focusAction = null
    if (blurAction == actions.blur) blurAction = null
}

/**
 * The default filter is created inside remember, so it keeps the same lambda instance across
 * recompositions. It does a case-insensitive substring test on the label, so pattern "an" matches
 * the label "Anna".
 */
@Composable
fun NativeMention(
    options: List<NativeMentionOption> = emptyList(),
    modifier: Modifier = Modifier,
    autosize: NativeMentionAutosize? = null,
    type: NativeMentionType? = NativeMentionType.Text,
    separator: String? = " ",
    bordered: Boolean? = null,
    disabled: Boolean? = null,
    value: String? = null,
    defaultValue: String? = "",
    controlled: Boolean = false,
    loading: Boolean = false,
    prefix: String? = "@",
    placeholder: String? = "",
    placement: NativeMentionPlacement? = NativeMentionPlacement.BottomStart,
    menuMaxHeight: Dp = 224.dp,
    menuScrollConfig: NativeMentionMenuScrollConfig? = NativeMentionMenuScrollConfig(),
    size: NativeSize? = null,
    renderLabel: (@Composable (NativeMentionRenderState) -> Unit)? = null,
    status: NativeStatus? = null,
    filter: ((String, NativeMentionOption) -> Boolean)? = remember {
        { pattern, option -> option.label.contains(pattern, ignoreCase = true) }
    },
    onUpdateShow: ((Boolean) -> Unit)? = null,
    onUpdateValue: ((String) -> Unit)? = null,
    onSearch: ((String, String) -> Unit)? = null,
    onSelect: ((NativeMentionOption, String) -> Unit)? = null,
    onFocus: ((NativeMentionFocusEvent) -> Unit)? = null,
    onBlur: ((NativeMentionFocusEvent) -> Unit)? = null,
    empty: (@Composable () -> Unit)? = null,
    controller: NativeMentionController? = null,
) {
    // listOf(prefix) always yields one element, so a null prefix becomes a list holding null
    // rather than an empty list.
    NativeMentionImpl(
        options = options,
        modifier = modifier,
        autosize = autosize,
        type = type,
        separator = separator,
        bordered = bordered,
        disabled = disabled,
        value = value,
        defaultValue = defaultValue,
        controlled = controlled,
        loading = loading,
        prefix = listOf(prefix),
        placeholder = placeholder,
        placement = placement,
        menuMaxHeight = menuMaxHeight,
        menuScrollConfig = menuScrollConfig,
        size = size,
        renderLabel = renderLabel,
        status = status,
        filter = filter,
        onUpdateShow = onUpdateShow,
        onUpdateValue = onUpdateValue,
        onSearch = onSearch,
        onSelect = onSelect,
        onFocus = onFocus,
        onBlur = onBlur,
        empty = empty,
        controller = controller,
    )
}
