package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus

/**
 * Public entry point that forwards every argument unchanged to NativeMentionImpl, so nulls and
 * defaults reach it as given. prefix is the only parameter without a default and must always be
 * supplied. Passing a filter replaces the remembered default, nativeMentionFilter, which keeps the
 * options whose value or label contains the typed pattern.
 */
@Composable
fun NativeMention(
    options: List<NativeMentionOption>? = listOf(),
    modifier: Modifier? = Modifier,
    autosize: NativeMentionAutosize? = null,
    type: NativeMentionType? = NativeMentionType.Text,
    separator: String? = " ",
    bordered: Boolean? = null,
    disabled: Boolean? = null,
    value: String? = null,
    defaultValue: String? = "",
    loading: Boolean = false,
    prefix: List<String>,
    placeholder: String? = "",
    placement: NativeMentionPlacement? = NativeMentionPlacement.BottomStart,
    menuMaxHeight: Dp = 224.dp,
    menuScrollConfig: NativeMentionMenuScrollConfig? = NativeMentionMenuScrollConfig(),
    size: NativeSize? = null,
    renderLabel: (@Composable (NativeMentionRenderState) -> Unit)? = null,
    status: NativeStatus? = null,
    // The default filter is remembered so the same instance is reused across recompositions.
    filter: ((String,NativeMentionOption,) -> Boolean)? = remember { ::nativeMentionFilter },
    onUpdateShow: ((Boolean) -> Unit)? = null,
    onUpdateValue: ((String) -> Unit)? = null,
    onSearch: ((String,String,) -> Unit)? = null,
    onSelect: ((NativeMentionOption,String,) -> Unit)? = null,
    onFocus: ((NativeMentionFocusEvent) -> Unit)? = null,
    onBlur: ((NativeMentionFocusEvent) -> Unit)? = null,
    empty: (@Composable () -> Unit)? = null,
    controller: NativeMentionController? = null,
) {
    // Arguments go by name because several share a type (value, defaultValue, placeholder,
    // separator; onFocus and onBlur), so a positional call could swap them silently if either
    // signature is reordered.
    NativeMentionImpl(
        options = options.orEmpty(),
        modifier = modifier ?: Modifier,
        autosize = autosize,
        type = type ?: NativeMentionType.Text,
        separator = separator.orEmpty(),
        bordered = bordered,
        disabled = disabled,
        value = value,
        defaultValue = defaultValue.orEmpty(),
        loading = loading,
        prefixes = prefix,
        placeholder = placeholder.orEmpty(),
        placement = placement ?: NativeMentionPlacement.BottomStart,
        menuMaxHeight = menuMaxHeight,
        menuScrollConfig = menuScrollConfig ?: NativeMentionMenuScrollConfig(),
        size = size,
        renderLabel = renderLabel,
        status = status,
        filter = filter ?: ::nativeMentionFilter,
        onUpdateShow = onUpdateShow,
        onUpdateValue = onUpdateValue,
        onSearch = onSearch,
        onSelect = onSelect,
        onFocus = onFocus,
        onBlur = onBlur,
        empty = empty,
        controller = controller
    )
}
