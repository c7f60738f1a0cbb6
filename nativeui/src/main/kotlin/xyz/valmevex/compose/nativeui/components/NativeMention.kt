/*
 * Renders an `@`-mention input through a public entry point that turns every nullable argument
 * into a concrete default before forwarding all arguments to NativeMentionImpl. Nulls become an
 * empty option list, an empty separator, placeholder or default value, the Text type, BottomStart
 * placement, a fresh scroll config and nativeMentionFilter. Mention placements are translated to
 * popup placements, and a remembered controller can be shared between the caller and the
 * component.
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

/**
 * Control points (0,0) and (0.2,1) make this curve start quickly and slow down as it settles at
 * the end.
 */
private val NativeMentionEaseOut = CubicBezierEasing(0f, 0f, .2f, 1f)

/**
 * Control points (0.4,0) and (1,1) make this curve start slowly and finish at full speed.
 */
private val NativeMentionEaseIn = CubicBezierEasing(.4f, 0f, 1f, 1f)
/**
 * Combines the slow start of the ease-in curve with the slow finish of the ease-out curve.
 */
private val NativeMentionInputEasing = CubicBezierEasing(.4f, 0f, .2f, 1f)

/**
 * Maps each mention placement to the popup placement of the same name, one to one. Because this
 * `when` is an expression with no `else`, adding a new NativeMentionPlacement entry stops
 * compilation until it is mapped here.
 */
internal fun NativeMentionPlacement.toNativePopupPlacement(): NativePopupPlacement =
    when (this) {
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
 * The `remember` call has no keys, so a call site gets the same controller across recompositions
 * and a new one only after it leaves and re-enters composition.
 */
@Suppress("FunctionNaming")
@Composable
public fun rememberNativeMentionController(): NativeMentionController = remember { NativeMentionController() }

/**
 * `@` 提及组件。
 *
 * - [options] 候选；[prefix] 候选前缀；[separator] 选中后拼接分隔符。
 * - 受控：[value] + [onUpdateValue]；非受控：[defaultValue]。
 * - [filter] 候选过滤；[onSearch] 搜索回调。
 * - 示例：`NativeMention(options = opts, prefix = "@", separator = " ", value = s, onUpdateValue = { s = it })`
 */
@Suppress("FunctionNaming", "LongParameterList")
@Composable
public fun NativeMention(
    options: List<NativeMentionOption>? = emptyList(),
    modifier: Modifier? = Modifier,
    autosize: NativeMentionAutosize? = null,
    type: NativeMentionType? = NativeMentionType.Text,
    separator: String? = " ",
    bordered: Boolean? = null,
    disabled: Boolean? = null,
    value: String? = null,
    defaultValue: String? = "",
    loading: Boolean = false,
    prefix: String? = "@",
    placeholder: String? = "",
    placement: NativeMentionPlacement? = NativeMentionPlacement.BottomStart,
    menuMaxHeight: Dp = 224.dp,
    menuScrollConfig: NativeMentionMenuScrollConfig? = NativeMentionMenuScrollConfig(),
    size: NativeSize? = null,
    renderLabel: (@Composable (NativeMentionRenderState) -> Unit)? = null,
    status: NativeStatus? = null,
    filter: ((pattern: String, option: NativeMentionOption) -> Boolean)? = remember {
        { pattern, option ->
            nativeMentionFilter(pattern, option)
        }
    },
    onUpdateShow: ((show: Boolean) -> Unit)? = null,
    onUpdateValue: ((value: String) -> Unit)? = null,
    onSearch: ((pattern: String, prefix: String) -> Unit)? = null,
    onSelect: ((option: NativeMentionOption, prefix: String) -> Unit)? = null,
    onFocus: ((event: NativeMentionFocusEvent) -> Unit)? = null,
    onBlur: ((event: NativeMentionFocusEvent) -> Unit)? = null,
    empty: (@Composable () -> Unit)? = null,
    controller: NativeMentionController? = null,
) {
    // A single prefix is passed on as a one-element prefix list.
    NativeMentionImpl(
        options.orEmpty(), modifier ?: Modifier, autosize, type ?: NativeMentionType.Text, separator.orEmpty(), bordered,
        disabled, value, defaultValue.orEmpty(), loading, listOfNotNull(prefix), placeholder.orEmpty(),
        placement ?: NativeMentionPlacement.BottomStart, menuMaxHeight, menuScrollConfig ?: NativeMentionMenuScrollConfig(), size,
        renderLabel, status, filter ?: ::nativeMentionFilter, onUpdateShow, onUpdateValue, onSearch, onSelect, onFocus,
        onBlur, empty, controller,
    )
}
