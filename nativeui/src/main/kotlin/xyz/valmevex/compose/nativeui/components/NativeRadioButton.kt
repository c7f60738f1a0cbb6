
/*
 * Renders a radio option as a segmented button whose checked state comes from one of three
 * sources: the enclosing NativeRadioGroup by value equality, the controlled checked argument, or a
 * remembered internal state seeded from defaultChecked. Each instance registers with the
 * surrounding button track, and its index and the track's count there decide which corners are
 * rounded and which separator color is drawn against the previous item. Hover, press and focus
 * from a shared interaction source drive the z-order and the animated background, border, focus
 * ring and text colors. Clicks, keyboard events and the group's keyboard navigation all route to
 * the same selectRadio call.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import xyz.valmevex.compose.nativeui.core.LocalNativePlatformInfo
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

@Composable
fun NativeRadioButton(
    /**
     * Whether the radio button is checked.
     *
     * This controls whether the radio button is on or off. If null, the state will be managed
     * internally according to [defaultChecked] unless it is inside a [NativeRadioGroup].
     */
    checked: Boolean? = null,
    /**
     * Whether the radio button is checked by default when mounted.
     *
     * It only initializes an uncontrolled button and has no effect when [checked] or a
     * [NativeRadioGroup] owns selection.
     */
    defaultChecked: Boolean = false,
    /**
     * Whether the radio button is disabled.
     *
     * The button is also disabled when the radio group or the form field is disabled.
     */
    disabled: Boolean? = null,
    /**
     * Optional label for the button.
     *
     * If both [content] and [label] are provided, [content] takes precedence and [label] is ignored.
     */
    label: String? = null,
    /**
     * The form submission name. Inherits the name from [NativeRadioGroup] when null.
     */
    name: String? = null,
    /**
     * The size of the button. Overrides the [NativeRadioGroup] size when set.
     */
    size: NativeSize? = null,
    /**
     * The value attached to the radio button in a group.
     */
    value: Any? = "on",
    /**
     * 是否允许参与焦点。
     */
    focusable: Boolean = true,
    /**
     * Imperative focus controller.
     */
    controller: NativeRadioController? = null,
    modifier: Modifier = Modifier,
    /**
     * Checked-state update callback for controlled radio buttons.
     */
    onUpdateChecked: ((Boolean) -> Unit)? = null,
    /**
     * Checked-state change callback.
     */
    onCheckedChange: ((Boolean) -> Unit)? = null,
    /**
     * Optional custom content for the radio button.
     *
     * If both [content] and [label] are provided, [content] takes precedence and [label] is ignored.
     */
    content: (@Composable () -> Unit)? = null,
) {
  val motionDurations = NativeThemeDefaults.motion
  val radioTokens = NativeThemeDefaults.semantic.radio

  // 作用：和复选框一样，自动继承 `NativeRadioGroup` 的名称、值与禁用状态。
  val radioGroup = LocalNativeRadioGroup.current
  val buttonTrack = LocalNativeRadioButtonTrack.current
  val componentDefaults = NativeThemeDefaults.componentDefaults.radio
  // Form-level state supplies a fallback size and a disabled flag; the component default size, or
  // Medium, is passed as its defaultSize.
  val formResolvedState = rememberNativeFormFieldState(
    size = size,
    disabled = disabled,
    null,
    defaultSize = componentDefaults?.size ?: NativeSize.Medium,
  )
  // Size precedence is the explicit size, then the group's size, then the form-resolved size.
  val resolvedSize = size ?: radioGroup?.size ?: formResolvedState.size
  val spec = nativeRadioSpec(resolvedSize)
  // The disabled alpha is 0.38 on dark palettes and 0.5 otherwise; it fades disabled borders and
  // text and is passed on to the separator color.
  val disabledOpacity = if (NativeThemeDefaults.palette.isDark) 0.38f else 0.5f
  val interactionSource = remember { MutableInteractionSource() }
  val platformInfo = LocalNativePlatformInfo.current
  // Hover is only collected when the platform reports mouse-hover support; otherwise isHovered
  // stays false, so hover colors and the hover z-index never apply.
  val isHovered = if (platformInfo.capabilities.supportsMouseHover) {
    interactionSource.collectIsHoveredAsState().value
  } else {
    false
  }
  val isPressed by interactionSource.collectIsPressedAsState()

  // 作用：为自定义测量的 button 化 radio 提供稳定焦点节点。
  val focusRequester = remember { FocusRequester() }
  val focusManager = LocalFocusManager.current
  var isFocused by remember { mutableStateOf(false) }
  // The internal state reads defaultChecked only on first composition, because remember has no
  // key, so later changes to defaultChecked are ignored. The state object itself is handed to
  // selectRadio so that selection can write into it.
  val uncontrolledCheckedState = remember { mutableStateOf(defaultChecked) }
  val uncontrolledChecked by uncontrolledCheckedState
  // The button is disabled if any of three sources says so: its own argument, the group, or the
  // form state.
  val isDisabled = disabled == true || radioGroup?.disabled == true || formResolvedState.disabled
  val isInteractive = !isDisabled

  // 作用：将组状态映射到 button 自身。
  val isChecked = if (radioGroup != null) {
    radioGroup.value == value
  } else {
    checked ?: uncontrolledChecked
  }
  val resolvedName = nativeRadioResolvedName(name, radioGroup?.name)

  // 作用：把当前按钮登记到按钮轨道中，得到它在整组里的位置与总数。
  // 注意事项：这样才能只给首尾按钮加圆角，并只给“当前按钮左边界”画细分隔线。
  val itemKey = remember { Any() }
  val trackItem = NativeRadioButtonTrackItem(itemKey, isChecked, isDisabled)
  // Unregistering is set up only when register returned true, so a rejected or absent registration
  // leaves nothing to remove on dispose.
  DisposableEffect(buttonTrack, itemKey) {
    if (buttonTrack?.register(trackItem) == true) {
      onDispose { buttonTrack.unregister(itemKey) }
    } else {
      onDispose { }
    }
  }
  // Keyed on trackItem, so the track receives a fresh checked and disabled snapshot whenever those
  // keys differ. Neighboring buttons read that snapshot to compute their separators.
  DisposableEffect(buttonTrack, trackItem) {
    buttonTrack?.update(trackItem)
    onDispose { }
  }
  // The index falls back to -1 and the count to 0 when there is no track.
  val buttonTrackIndex = buttonTrack?.indexOf(itemKey) ?: -1
  val buttonTrackCount = buttonTrack?.count ?: 0
  // Track styling needs at least two registered items and a valid index, so a lone button in a
  // track renders like a standalone one.
  val isButtonTrackItem =
    buttonTrack != null && buttonTrackCount > 1 && buttonTrackIndex >= 0
  val isFirstButton = isButtonTrackItem && buttonTrackIndex == 0
  val isLastButton = isButtonTrackItem && buttonTrackIndex == buttonTrackCount - 1
  // The separator color is derived by comparing the item before this one with the current item,
  // using the same disabled alpha.
  val previousTrackItem = if (isButtonTrackItem) buttonTrack?.itemAt(buttonTrackIndex - 1) else null
  val buttonSeparatorColor = previousTrackItem?.let {
    nativeRadioButtonSeparatorColor(
      previous = it,
      current = trackItem,
      tokens = radioTokens,
      disabledOpacity = disabledOpacity,
    )
  }
  // 作用：按钮化 radio 只有组的首尾参与左右圆角裁剪，中间按钮保持方形。
  // 注意事项：这里统一在圆角值上处理，后续背景、描边与焦点环都会共享这组圆角，避免四个角不一致。
  val buttonTopStartRadius = if (!isButtonTrackItem) {
    spec.buttonRadius
  } else {
    when {
      isFirstButton -> spec.buttonRadius
      isLastButton -> 0.dp
      else -> 0.dp
    }
  }
  val buttonTopEndRadius = if (!isButtonTrackItem) {
    spec.buttonRadius
  } else {
    when {
      isLastButton -> spec.buttonRadius
      else -> 0.dp
    }
  }
  val buttonBottomEndRadius = if (!isButtonTrackItem) {
    spec.buttonRadius
  } else {
    when {
      isLastButton -> spec.buttonRadius
      else -> 0.dp
    }
  }
  val buttonBottomStartRadius = if (!isButtonTrackItem) {
    spec.buttonRadius
  } else {
    when {
      isFirstButton -> spec.buttonRadius
      isLastButton -> 0.dp
      else -> 0.dp
    }
  }
  // Example with a three-button track: index 0 rounds only topStart and bottomStart, index 2
  // rounds only topEnd and bottomEnd, and index 1 is square. A standalone button rounds all four
  // corners with spec.buttonRadius.
  val buttonShape = RoundedCornerShape(
    topStart = buttonTopStartRadius,
    topEnd = buttonTopEndRadius,
    bottomEnd = buttonBottomEndRadius,
    bottomStart = buttonBottomStartRadius,
  )
  // 作用：为当前按钮单独维护交互层级。
  // 注意事项：层级只影响绘制叠放，不改变组件占位尺寸。
  val buttonZIndex = when {
    // This draw order lifts the focused or pressed button (4) above a hovered one (3), a checked
    // one (2) and the rest (1), so its border and focus ring are drawn over adjacent buttons.
    isFocused || isPressed -> 4f
    isHovered -> 3f
    isChecked -> 2f
    else -> 1f
  }

  // The controller is bound as enabled only when the button is both focusable and interactive,
  // matching the canFocus rule on the Box.
  bindNativeRadioController(
    controller = controller,
    enabled = focusable && isInteractive,
    focusRequester = focusRequester,
    focusManager = focusManager,
  )

  // 作用：把当前按钮的聚焦与选中动作登记到组的键盘导航中。
  bindNativeRadioKeyboardItem(
    group = radioGroup,
    itemKey = itemKey,
    enabled = focusable && isInteractive,
    requestFocus = { focusRequester.requestFocus() },
    select = {
      selectRadio(isInteractive, isChecked, radioGroup, value, checked, onUpdateChecked, onCheckedChange, formResolvedState, uncontrolledCheckedState)
    },
  )

  // Button appearance.
  val buttonBackground by
  animateColorAsState(
    targetValue =
      when {
        // The disabled branches come first, so disabled buttons ignore hover and press. A disabled
        // checked button keeps the checked rest background without the disabled alpha, unlike its
        // border and text.
        isDisabled && isChecked -> radioTokens.buttonBackgroundChecked.rest
        isDisabled -> radioTokens.buttonBackground.rest
        isChecked && isPressed -> radioTokens.buttonBackgroundChecked.pressed
        isChecked && isHovered -> radioTokens.buttonBackgroundChecked.hover
        isChecked -> radioTokens.buttonBackgroundChecked.rest
        isPressed -> radioTokens.buttonBackground.pressed
        isHovered -> radioTokens.buttonBackground.hover
        else -> radioTokens.buttonBackground.rest
      },
    animationSpec = tween(durationMillis = motionDurations.durationMid, easing = NativeRadioEasing),
    label = "nativeRadioButtonBackground",
  )
  // 作用：静态描边颜色，禁用时降低透明度。
  val staticBorderColor by
  animateColorAsState(
    targetValue =
      when {
        // Disabled borders keep their checked or unchecked token but take the disabled alpha, for
        // example 0.5 on a light palette.
        isDisabled && isChecked -> radioTokens.buttonBorderChecked.rest.copy(alpha = disabledOpacity)
        isDisabled -> radioTokens.buttonBorder.rest.copy(alpha = disabledOpacity)
        isChecked -> radioTokens.buttonBorderChecked.rest
        else -> radioTokens.buttonBorder.rest
      },
    animationSpec = tween(durationMillis = motionDurations.durationMid, easing = NativeRadioEasing),
    label = "nativeRadioButtonStaticBorder",
  )
  // 作用：聚焦时使用选中描边色；暗色主题下 hover / press 时使用 hover 描边色，其余情况透明。
  val stateBorderColor by
  animateColorAsState(
    targetValue =
      when {
        // The state border sits on top of the static border and is transparent whenever the button
        // is disabled.
        !isInteractive -> Color.Transparent
        isFocused -> radioTokens.buttonBorderChecked.rest
        NativeThemeDefaults.palette.isDark && (isHovered || isPressed) -> radioTokens.buttonBorder.hover
        else -> Color.Transparent
      },
    animationSpec = tween(durationMillis = motionDurations.durationMid, easing = NativeRadioEasing),
    label = "nativeRadioButtonStateBorder",
  )
  // 作用：聚焦且未按下时显示 focus 提示环。
  val buttonFocusRingAlpha by
  animateFloatAsState(
    targetValue = if (isFocused && isInteractive && !isPressed) 1f else 0f,
    animationSpec = tween(durationMillis = motionDurations.durationFast, easing = NativeRadioEasing),
    label = "nativeRadioButtonFocusRing",
  )
  // The text color follows the same precedence as the background, but applies the disabled alpha
  // in both disabled cases.
  val buttonTextColor by
  animateColorAsState(
    targetValue = when {
      isDisabled && isChecked -> radioTokens.buttonTextChecked.rest.copy(alpha = disabledOpacity)
      isDisabled -> radioTokens.buttonText.rest.copy(alpha = disabledOpacity)
      isChecked && isPressed -> radioTokens.buttonTextChecked.pressed
      isChecked && isHovered -> radioTokens.buttonTextChecked.hover
      isChecked -> radioTokens.buttonTextChecked.rest
      isPressed -> radioTokens.buttonText.pressed
      isHovered -> radioTokens.buttonText.hover
      else -> radioTokens.buttonText.rest
    },
    animationSpec = tween(durationMillis = motionDurations.durationMid, easing = NativeRadioEasing),
    label = "nativeRadioButtonText",
  )

  // Modifier order matters here: the key and focus handlers wrap the selectable node, and
  // background and border come after defaultMinSize, so they fill the minimum height. Padding
  // comes last, so it insets the content inside the painted area.
  Box(
    modifier = modifier
      .zIndex(buttonZIndex)
      .wrapContentWidth(Alignment.Start)
      .pointerHoverIcon(nativeClickablePointerIcon(interactive = isInteractive))
      .onFocusChanged { isFocused = it.isFocused }
      .onPreviewKeyEvent {
        // 作用：在 preview 阶段处理键盘事件。
        nativeRadioHandleKeyEvent(
          event = it,
          group = radioGroup,
          itemKey = itemKey,
          interactive = isInteractive,
          focusable = focusable,
          select = {
            selectRadio(isInteractive, isChecked, radioGroup, value, checked, onUpdateChecked, onCheckedChange, formResolvedState, uncontrolledCheckedState)
          },
        )
      }
      .focusRequester(focusRequester)
      .focusProperties {
        // 作用：不可聚焦或禁用的按钮不参与焦点。
        canFocus = focusable && isInteractive
      }
      .then(
        if (platformInfo.capabilities.supportsMouseHover) {
          // Hover events are only attached on platforms with mouse hover; the shared interaction
          // source is what isHovered reads.
          Modifier.hoverable(interactionSource = interactionSource)
        } else {
          Modifier
        },
      )
      .semantics {
        // 作用：把解析后的表单名称挂到语义上。
        resolvedName?.let { testTag = it }
      }
      .selectable(
        selected = isChecked,
        interactionSource = interactionSource,
        indication = null,
        role = Role.RadioButton,
        enabled = isInteractive,
        onClick = {
          selectRadio(isInteractive, isChecked, radioGroup, value, checked, onUpdateChecked, onCheckedChange, formResolvedState, uncontrolledCheckedState)
        },
      )
      .defaultMinSize(minHeight = spec.buttonHeight)
      .background(
        color = buttonBackground,
        shape = buttonShape,
      )
      .then(
        nativeRadioButtonBorderModifier(
          inTrack = isButtonTrackItem,
          isFirst = isFirstButton,
          isLast = isLastButton,
          staticBorderColor = staticBorderColor,
          stateBorderColor = stateBorderColor,
          focusRingColor = radioTokens.focusRing,
          focusRingAlpha = buttonFocusRingAlpha,
          separatorColor = buttonSeparatorColor,
          topStartRadiusDp = buttonTopStartRadius,
          topEndRadiusDp = buttonTopEndRadius,
          bottomEndRadiusDp = buttonBottomEndRadius,
          bottomStartRadiusDp = buttonBottomStartRadius,
        ),
      )
      .padding(
        horizontal = spec.buttonHorizontalPadding,
        vertical = 0.dp,
      ),
    contentAlignment = Alignment.Center,
  ) {
    // Custom content wins over label. It receives the animated text color through
    // LocalContentColor, so it follows the same state colors as the label text.
    if (content != null) {
      CompositionLocalProvider(LocalContentColor provides buttonTextColor) {
        content()
      }
    } else if (label != null) {
      // The label uses the size spec's text size and normal weight; with neither content nor
      // label, the box renders empty at its minimum height.
      Text(
        text = label,
        fontSize = spec.textSizeSp.sp,
        fontWeight = FontWeight.Normal,
        color = buttonTextColor,
      )
    }
  }
}
