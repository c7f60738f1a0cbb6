/*
 * Renders one radio control: a round dot with an animated inner mark, an optional focus ring, and
 * a label or custom content. When a radio group is provided through LocalNativeRadioGroup, the
 * checked state is derived by comparing the group's value with this item's value, and selecting
 * calls group.update. Without a group, the state comes from the checked parameter, or else from
 * internal state. Clicks and key events both go through the local select function. Size and
 * disabled state are merged from the parameters, the group and the form field state, and every
 * visual state is animated with a tween.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.core.LocalNativePlatformInfo
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults


/**
 * 单个单选框控件。
 *
 * 组件会自动继承上层 [NativeRadioGroup] 注入的状态；
 * 独立使用时，也可以直接通过 [checked] / [onCheckedChange] 成为受控组件，
 * 或保持非受控行为由内部维护选中态。
 *
 * 交互语义：
 * - 左键单击：选中当前项；
 * - 键盘：组内键盘选择；
 * - hover：悬停反馈；
 * - pressed：按压反馈。
 *
 * @param checked 外部受控的选中状态；仅在不挂载到 radio group 时生效。
 * @param defaultChecked 非受控模式下的初始选中状态。
 * @param disabled 是否禁用；为空时自动继承上层 group 的禁用状态。
 * @param label 简单文本标签。
 * @param name 单独使用时的分组标识。
 * @param size 尺寸对齐轴；为空时自动继承上层 group 的尺寸。
 * @param value 当前单选项对应的业务值。
 * @param focusable 单独使用 radio 时是否暴露可聚焦语义。
 * @param controller 单独使用时的手动焦点控制器；提供后可通过 controller 显式请求当前 radio 获焦。
 * @param content 自定义标签内容；优先级高于 [label]。
 */
@Composable
fun NativeRadio(
    checked: Boolean? = null,
    defaultChecked: Boolean = false,
    disabled: Boolean? = null,
    label: String? = null,
    name: String? = null,
    size: NativeSize? = null,
    value: Any? = "on",
    focusable: Boolean = true,
    controller: NativeRadioController? = null,
    modifier: Modifier = Modifier,
    onUpdateChecked: ((Boolean) -> Unit)? = null,
    onCheckedChange: ((Boolean) -> Unit)? = null,
    content: (@Composable () -> Unit)? = null,
) {
    val motion = NativeThemeDefaults.motion
    val tokens = NativeThemeDefaults.semantic.radio
    val group = LocalNativeRadioGroup.current
    // Default size comes from the radio component defaults and falls back to NativeSize.Medium
    // when those give none.
    val formFieldState =
        rememberNativeFormFieldState(
            size,
            disabled,
            null,
            defaultSize = NativeThemeDefaults.componentDefaults.radio?.size ?: NativeSize.Medium,
        )
    // An explicit size wins, then the group's size, then the form field state; for example, size
    // null with a group of Small resolves to Small.
    val resolvedSize = size ?: group?.size ?: formFieldState.size
    val spec = nativeRadioSpec(resolvedSize)
    // hover、press、focus 都由 Compose 内部状态驱动。
    val interactionSource = remember { MutableInteractionSource() }
    val platformInfo = LocalNativePlatformInfo.current
    // Hover is only collected where the platform reports mouse hover support; elsewhere it stays
    // false, so the hover branches of the colour chains never match.
    val hovered = if (platformInfo.capabilities.supportsMouseHover) interactionSource.collectIsHoveredAsState().value else false
    val pressed by interactionSource.collectIsPressedAsState()
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    // Updated by onFocusChanged on the row, and read by both the border colour and the focus ring.
    var focused by remember { mutableStateOf(false) }
    // 单独使用时保留最小非受控能力；若挂到 radio group 内，则透明复用组状态。
    var uncontrolledChecked by remember { mutableStateOf(defaultChecked) }
    // Any one source can disable the radio, so passing disabled = false does not re-enable an item
    // inside a disabled group.
    val mergedDisabled = disabled == true || group?.disabled == true || formFieldState.disabled
    val interactive = !mergedDisabled
    // Inside a group, the checked parameter and the internal state are ignored; for example, group
    // value "b" and item value "a" give false.
    val checkedState = if (group != null) group.value == value else checked ?: uncontrolledChecked
    val mergedName = nativeRadioResolvedName(name = name, groupName = group?.name)
    // A stable identity object that is kept across recompositions and used to register this item
    // for group keyboard handling.
    val itemKey = remember { Any() }

    // The controller can only move focus here while the radio is both focusable and enabled,
    // matching canFocus below.
    bindNativeRadioController(
        controller = controller,
        enabled = focusable && interactive,
        focusRequester = focusRequester,
        focusManager = focusManager,
    )

    // click 与键盘共用同一套语义，都会走 group 感知的提交逻辑。
    fun select() {
        // A disabled radio ignores clicks and keys without invoking any callback.
        if (!interactive) return

        if (group != null) {
            // 组内项在回调成功后，也会同步更新 radio group 自己的内部 UI 状态。
            if (checkedState) return
            group.update(value)
            return
        }

        // A standalone radio toggles, so clicking it while checked unchecks it: true becomes
        // false.
        val nextChecked = !checkedState
        // A non-null checked keeps the radio controlled: the caller passes the new state back.
        if (checked == null) {
            uncontrolledChecked = nextChecked
        }
        // Both callbacks receive the same value, in this order, followed by the form field's input
        // trigger and then its change trigger.
        onUpdateChecked?.invoke(nextChecked)
        onCheckedChange?.invoke(nextChecked)
        formFieldState.triggerInput()
        formFieldState.triggerChange()
    }

    // Hands the group a way to focus and select this item during keyboard navigation, and only
    // while the item is focusable and enabled.
    bindNativeRadioKeyboardItem(
        group = group,
        itemKey = itemKey,
        enabled = focusable && interactive,
        requestFocus = focusRequester::requestFocus,
        select = ::select,
    )

    // The first matching branch wins: disabled beats everything, then checked with pressed, hover
    // or rest, then unchecked pressed or hover.
    val dotBackground by animateColorAsState(
        targetValue =
            when {
                mergedDisabled -> tokens.dotBackgroundDisabled
                checkedState && pressed -> tokens.dotBackgroundChecked.pressed
                checkedState && hovered -> tokens.dotBackgroundChecked.hover
                checkedState -> tokens.dotBackgroundChecked.rest
                pressed -> tokens.dotBackground.pressed
                hovered -> tokens.dotBackground.hover
                else -> tokens.dotBackground.rest
            },
        animationSpec = tween(durationMillis = motion.durationMid, easing = NativeRadioEasing),
        label = "nativeRadioDotBackground",
    )
    val dotBorder by animateColorAsState(
        targetValue =
            when {
                mergedDisabled -> tokens.dotBorderDisabled
                checkedState && pressed -> tokens.dotBorderChecked.pressed
                checkedState && hovered -> tokens.dotBorderChecked.hover
                checkedState -> tokens.dotBorderChecked.rest
                pressed -> tokens.dotBorder.pressed
                // Focus only reaches this branch when the radio is unchecked and not pressed, and
                // the focused unchecked dot then borrows the checked rest border; focus also
                // outranks hover.
                focused -> tokens.dotBorderChecked.rest
                hovered -> tokens.dotBorder.hover
                else -> tokens.dotBorder.rest
            },
        animationSpec = tween(durationMillis = motion.durationMid, easing = NativeRadioEasing),
        label = "nativeRadioDotBorder",
    )
    val labelColor by animateColorAsState(
        targetValue = if (mergedDisabled) tokens.labelDisabled else tokens.label,
        animationSpec = tween(durationMillis = motion.durationMid, easing = NativeRadioEasing),
        label = "nativeRadioLabelColor",
    )
    // The ring fades out while pressed and comes back on release, using the faster duration.
    val focusRingAlpha by animateFloatAsState(
        targetValue = if (focused && interactive && !pressed) 1.0f else 0.0f,
        animationSpec = tween(durationMillis = motion.durationFast, easing = NativeRadioEasing),
        label = "nativeRadioFocusRingAlpha",
    )
    // One 0-to-1 value drives both the scale and the alpha of the inner dot.
    val dotScale by animateFloatAsState(
        targetValue = if (checkedState) 1.0f else 0.0f,
        animationSpec = tween(durationMillis = motion.durationMid, easing = NativeRadioEasing),
        label = "nativeRadioDotScale",
    )

    // Key events go to nativeRadioHandleKeyEvent in the preview pass, and returning true there
    // consumes them. Because selectable has no indication, the only press and hover feedback is
    // the colour chains reading the shared interactionSource.
    Row(
        modifier =
            modifier
                .pointerHoverIcon(nativeClickablePointerIcon(interactive))
                .onFocusChanged { focusState ->
                    focused = focusState.isFocused
                }.onPreviewKeyEvent { event ->
                    nativeRadioHandleKeyEvent(
                        event = event,
                        group = group,
                        itemKey = itemKey,
                        interactive = interactive,
                        focusable = focusable,
                        select = ::select,
                    )
                }.focusRequester(focusRequester)
                .focusProperties {
                    // Keeps focusability consistent with the enabled flag given to the controller
                    // and keyboard bindings.
                    this.canFocus = focusable && interactive
                }.then(if (platformInfo.capabilities.supportsMouseHover) Modifier.hoverable(interactionSource) else Modifier)
                .semantics {
                    // The state description is only set when a name resolves from the parameter or
                    // the group.
                    if (mergedName != null) {
                        this.stateDescription = mergedName
                    }
                }.selectable(
                    selected = checkedState,
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = interactive,
                    role = Role.RadioButton,
                    onClick = ::select,
                ).padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Fixed to the spec's dot size, with the layers stacked centred: the filled circle, the
        // ring, then the inner dot.
        Box(
            modifier = Modifier.size(spec.dotSize),
            contentAlignment = Alignment.Center,
        ) {
            // A 999.dp corner radius gives a full circle for any dot size.
            Box(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .background(dotBackground, RoundedCornerShape(999.dp))
                        .border(1.dp, dotBorder, RoundedCornerShape(999.dp)),
            )

            // Once the fade reaches zero, the ring is not composed at all.
            if (focusRingAlpha > 0.0f) {
                // The ring is 4.dp wider than the dot, extending 2.dp on each side. Its alpha is
                // the token alpha times the animation, for example 0.5 × 0.5 = 0.25 midway.
                Box(
                    modifier =
                        Modifier
                            .size(spec.dotSize + 4.dp)
                            .border(
                                width = 2.dp,
                                color = tokens.focusRing.copy(alpha = tokens.focusRing.alpha * focusRingAlpha),
                                shape = RoundedCornerShape(999.dp),
                            ),
                )
            }

            // The scale runs from 0.8 to 1.0 while the alpha runs from 0 to 1; at dotScale 0.5
            // that gives scale 0.9 and alpha 0.5, so the mark grows as it fades in.
            Box(
                modifier =
                    Modifier
                        .size(spec.innerDotSize)
                        .graphicsLayer(
                            scaleX = 0.8f + dotScale * 0.2f,
                            scaleY = 0.8f + dotScale * 0.2f,
                            alpha = dotScale,
                        ).background(
                            if (mergedDisabled) {
                                tokens.dotInnerDisabled
                            } else {
                                tokens.dotInner
                            },
                            RoundedCornerShape(999.dp),
                        ),
            )
        }

        // The label slot is only laid out when there is a label or content, and content takes
        // precedence over the label.
        if (label != null || content != null) {
            Box(modifier = Modifier.widthIn(min = 1.dp), contentAlignment = Alignment.CenterStart) {
                if (content != null) {
                    // Custom content gets the animated label colour through LocalContentColor
                    // rather than through a colour parameter.
                    CompositionLocalProvider(LocalContentColor provides labelColor) {
                        CompositionLocalProvider(LocalContentColor provides labelColor) {
                            content.invoke()
                        }
                    }
                } else if (label != null) {
                    // The font size follows the resolved size's spec, so the text scales with the
                    // dot.
                    Text(text = label, color = labelColor, fontSize = spec.textSizeSp.sp)
                }
            }
        }
    }
}
