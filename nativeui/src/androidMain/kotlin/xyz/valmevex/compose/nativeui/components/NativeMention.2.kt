/*
 * Declares the public mention-input composable, whose only work is to pass its arguments to
 * NativeMentionImpl. Of all its parameters, only prefix has no default, so callers must always
 * supply the trigger list. The nullable settings such as bordered, disabled, value, size and
 * status are forwarded as null rather than resolved here.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus

// Composable entry point: fills in default values for each optional parameter, caches the
// default filter lambda, and forwards everything to the implementation.
@Composable
fun NativeMention(
    options: List<NativeMentionOption> = emptyList(),
    modifier: Modifier = Modifier,
    autosize: NativeMentionAutosize? = null,
    type: NativeMentionType = NativeMentionType.Text,
    separator: String = " ",
    bordered: Boolean? = null,
    disabled: Boolean? = null,
    value: String? = null,
    defaultValue: String = "",
    controlled: Boolean = false,
    loading: Boolean = false,
    prefix: List<String>,
    placeholder: String = "",
    placement: NativeMentionPlacement = NativeMentionPlacement.BottomStart,
    menuMaxHeight: Dp = 224.dp,
    menuScrollConfig: NativeMentionMenuScrollConfig = NativeMentionMenuScrollConfig(),
    size: NativeSize? = null,
    renderLabel: (@Composable (NativeMentionRenderState) -> Unit)? = null,
    status: NativeStatus? = null,
    filter: (String, NativeMentionOption) -> Boolean = remember { ::nativeMentionFilter },
    onUpdateShow: ((Boolean) -> Unit)? = null,
    onUpdateValue: ((String) -> Unit)? = null,
    onSearch: ((pattern: String, prefix: String) -> Unit)? = null,
    onSelect: ((NativeMentionOption, String) -> Unit)? = null,
    onFocus: ((NativeMentionFocusEvent) -> Unit)? = null,
    onBlur: ((NativeMentionFocusEvent) -> Unit)? = null,
    empty: (@Composable () -> Unit)? = null,
    controller: NativeMentionController? = null,
) {
    // Every argument is passed by name and unchanged, so a parameter added to the signature above
    // reaches the implementation only if it is also listed here. The default filter is built
    // inside remember with no keys, so the same function reference is handed over on each
    // recomposition. A lambda from the caller is passed exactly as given.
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
        prefix = prefix,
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
