/*
 * Renders a desktop checkbox and a group container that share selection through a composition
 * local. NativeCheckboxGroup holds or receives a list of selected values, clamps min and max, and
 * wraps them in a NativeCheckboxGroupState that it provides through LocalNativeCheckboxGroup. A
 * NativeCheckbox that has a `value` and sits inside a group takes its checked state, size,
 * disabled flag and min/max limit from that state. Otherwise it keeps its own controlled or
 * uncontrolled checked value. Clicks and Space/Enter key-ups run one local toggle, which either
 * asks the group for a new list or updates the standalone value, then fires callbacks and
 * form-field input/change triggers. Colors and a progressively drawn tick are animated, and an
 * optional controller gets focus and blur lambdas while the checkbox is composed.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Shared by all six color and float tweens in NativeCheckbox, so every visual transition uses the
 * same curve.
 */
private val NativeCheckboxEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

@Stable
public class NativeCheckboxController internal constructor() {
  private var focusAction: (() -> Unit)? = null
  private var blurAction: (() -> Unit)? = null

  public fun focus() {
    focusAction?.invoke()
  }

  public fun blur() {
    blurAction?.invoke()
  }

  internal fun setFocusAction(action: (() -> Unit)?) {
    focusAction = action
  }

  internal fun setBlurAction(action: (() -> Unit)?) {
    blurAction = action
  }
}

/** CheckboxGroup 与子 Checkbox 共享的选择状态与校验边界。 */
@Stable
internal class NativeCheckboxGroupState(
  private val groupValues: List<Any>,
  public val disabled: Boolean,
  public val size: NativeSize,
  private val min: Int?,
  private val max: Int?,
  private val onUpdateValue: (List<Any>, NativeCheckboxGroupMeta) -> Unit
) {
  public fun contains(value: Any): Boolean {
    return groupValues.contains(value)
  }

  /**
   * Unchecking is allowed only while the selection is above min, and checking only while it is
   * below max. With min = 1 and values [a], 1 > 1 is false, so the last box cannot be unchecked.
   * With max = 2 and [a, b], 2 < 2 is false, so no third box can be checked.
   */
  public fun canToggle(currentlyChecked: Boolean): Boolean {
    return if (currentlyChecked) {
      min == null || groupValues.size > min
    } else {
      max == null || groupValues.size < max
    }
  }

  /**
   * Re-checks the bounds, so a direct call cannot break min/max either. It builds a new list
   * instead of mutating groupValues: unchecking drops every equal entry, and checking appends at
   * the end, so selection order is kept.
   */
  public fun toggle(value: Any, currentlyChecked: Boolean) {
    if (!canToggle(currentlyChecked)) return
    val nextValues =
      if (currentlyChecked) {
        groupValues.filterNot { it == value }
      } else {
        buildList {
          addAll(groupValues)
          add(value)
        }
      }
    onUpdateValue(nextValues, NativeCheckboxGroupMeta(options = nextValues.toList()))
  }
}

/** `iconStroke` 为 dp 宽度。 */
private data class NativeCheckboxSpec(
  val boxSize: Dp,
  val iconStroke: Float,
  val labelSizeSp: Int
)

/**
 * Tiny and Small share box size and stroke and differ only in label size.
 */
private fun nativeCheckboxSpec(size: NativeSize): NativeCheckboxSpec {
  return when (size) {
    NativeSize.Tiny -> NativeCheckboxSpec(boxSize = 14.dp, iconStroke = 1.65f, labelSizeSp = 12)
    NativeSize.Small -> NativeCheckboxSpec(boxSize = 14.dp, iconStroke = 1.65f, labelSizeSp = 14)
    // iconStroke is in dp, so the mark's line width scales with screen density.
    NativeSize.Medium -> NativeCheckboxSpec(boxSize = 16.dp, iconStroke = 1.9f, labelSizeSp = 14)
    NativeSize.Large -> NativeCheckboxSpec(boxSize = 18.dp, iconStroke = 2.05f, labelSizeSp = 15)
  }
}

/** 创建 Checkbox 命令式控制器。 */
@Composable
public fun rememberNativeCheckboxController(): NativeCheckboxController {
  // Unkeyed remember, so the same controller instance survives recomposition.
  return remember { NativeCheckboxController() }
}

/** 管理多个 Checkbox 的公共尺寸、禁用状态、数量限制和值列表。 */
@Composable
public fun NativeCheckboxGroup(
  value: List<Any>? = null,
  defaultValue: List<Any> = emptyList(),
  disabled: Boolean? = null,
  min: Int? = null,
  max: Int? = null,
  size: NativeSize? = null,
  modifier: Modifier = Modifier,
  onUpdateValue: ((List<Any>, NativeCheckboxGroupMeta) -> Unit)? = null,
  content: @Composable () -> Unit
) {
  // Keyed on defaultValue, so passing a defaultValue that is not equal to the previous one
  // discards the uncontrolled selection.
  var uncontrolledValues by remember(defaultValue) { mutableStateOf(defaultValue) }
  // A non-null `value` makes the group controlled, and the shown selection then changes only when
  // the caller passes a new list.
  val mergedValues = value ?: uncontrolledValues
  // Negative bounds become 0. A max of -1 turns into 0, which blocks every check because size < 0
  // is never true.
  val safeMin = min?.coerceAtLeast(0)
  val safeMax = max?.coerceAtLeast(0)
  val checkboxDefaults = NativeThemeDefaults.componentDefaults.checkbox
  val formFieldState =
    rememberNativeFormFieldState(
      explicitSize = size,
      explicitDisabled = disabled,
      null,
      defaultSize = checkboxDefaults?.size ?: NativeSize.Medium
    )
  // Rebuilt whenever the values, bounds, controlled value or callback change, so children always
  // read a state whose list matches the current selection.
  val groupState =
    remember(mergedValues, formFieldState, safeMin, safeMax, value, onUpdateValue) {
      NativeCheckboxGroupState(
        groupValues = mergedValues,
        disabled = formFieldState.disabled,
        size = formFieldState.size,
        min = safeMin,
        max = safeMax,
        onUpdateValue = { nextValues, meta ->
          if (value == null) {
            // Only written in uncontrolled mode; in controlled mode the callback below is the only
            // way the change leaves the group.
            uncontrolledValues = nextValues
          }
          onUpdateValue?.invoke(nextValues, meta)
          formFieldState.triggerInput()
          formFieldState.triggerChange()
        }
      )
    }

  Box(modifier = modifier) { CompositionLocalProvider(LocalNativeCheckboxGroup provides groupState) { content() } }
  // 子项读取 group state 自行把变化同步回 `mergedValues`，但视觉容器本身不参与同步。
}

/**
 * 渲染复选框；二次封装时应通过 `modifier`、受控 `checked`、`size`、`disabled` 和 `indeterminate`
 * 保持完整状态，避免用额外文本拼接替代主体交互语义。
 */
@Composable
public fun NativeCheckbox(
  checked: Any? = null,
  defaultChecked: Any? = false,
  checkedValue: Any? = true,
  uncheckedValue: Any? = false,
  value: Any? = null,
  modifier: Modifier = Modifier,
  disabled: Boolean? = null,
  focusable: Boolean = true,
  indeterminate: Boolean = false,
  label: String? = null,
  size: NativeSize? = null,
  onUpdateChecked: ((Any?) -> Unit)? = null,
  onCheckedChange: ((Boolean) -> Unit)? = null,
  controller: NativeCheckboxController? = null,
  content: @Composable (() -> Unit)? = null
) {
  val motion = NativeThemeDefaults.motion
  val tokens = NativeThemeDefaults.semantic.checkbox
  val checkboxDefaults = NativeThemeDefaults.componentDefaults.checkbox

  val formFieldState =
    rememberNativeFormFieldState(
      explicitSize = size,
      explicitDisabled = disabled,
      null,
      defaultSize = checkboxDefaults?.size ?: NativeSize.Medium
    )

  val interactionSource = remember { MutableInteractionSource() }
  val hovered by interactionSource.collectIsHoveredAsState()
  val pressed by interactionSource.collectIsPressedAsState()
  var focused by remember { mutableStateOf(false) }
  val focusRequester = remember { FocusRequester() }
  val focusManager = LocalFocusManager.current

  val checkboxGroup = LocalNativeCheckboxGroup.current
  // A group's size wins even over an explicit `size` argument on the checkbox.
  val resolvedSize = checkboxGroup?.size ?: formFieldState.size
  val spec = nativeCheckboxSpec(resolvedSize)
  // Both a group and a non-null `value` are needed. A checkbox without `value` inside a group
  // behaves standalone but still takes the group's size and disabled flag.
  val inGroup = checkboxGroup != null && value != null
  val checkedByGroup = if (inGroup) checkboxGroup!!.contains(value!!) else false
  var uncontrolledChecked by remember(defaultChecked) { mutableStateOf(defaultChecked) }
  // Checked is decided purely by equality with checkedValue. With checkedValue = "yes", a
  // `checked` of "maybe" counts as unchecked and the next toggle sets "yes".
  val mergedCheckedValue =
    if (inGroup) {
      if (checkedByGroup) checkedValue else uncheckedValue
    } else {
      checked ?: uncontrolledChecked
    }
  val checkedState = mergedCheckedValue == checkedValue
  // Indeterminate shows the mark whatever the checked value is, but it does not change what toggle
  // produces.
  val activeMark = checkedState || indeterminate
  // Locks a box the group would refuse to toggle. With max = 2 and [a, b] checked, box c becomes
  // disabled while a and b stay toggleable.
  val limitedByGroup = if (inGroup) !checkboxGroup!!.canToggle(currentlyChecked = checkedState) else false
  // An explicit `disabled` overrides the group and form field, but it is ORed with the limit, so
  // disabled = false cannot unlock a box blocked by min or max.
  val effectiveDisabled = (disabled ?: checkboxGroup?.disabled ?: formFieldState.disabled) || limitedByGroup
  val interactive = !effectiveDisabled

  // In the group path the form-field triggers come from the group's own callback. The reported new
  // state is the inverse of checkedState captured before the toggle.
  fun toggle() {
    if (!interactive) return
    if (inGroup) {
      val selectedValue = value
      checkboxGroup!!.toggle(value = selectedValue!!, currentlyChecked = checkedState)
      onCheckedChange?.invoke(!checkedState)
      onUpdateChecked?.invoke(if (checkedState) uncheckedValue else checkedValue)
      return
    }
    // The next value depends only on checkedState, so an indeterminate unchecked box becomes
    // checked.
    val nextValue = if (checkedState) uncheckedValue else checkedValue
    if (checked == null) {
      uncontrolledChecked = nextValue
    }
    onUpdateChecked?.invoke(nextValue)
    onCheckedChange?.invoke(nextValue == checkedValue)
    formFieldState.triggerInput()
    formFieldState.triggerChange()
  }

  // Re-keyed on focusable and effectiveDisabled so the installed lambdas see current values.
  // onDispose clears them so the controller never acts for a checkbox that has left composition.
  DisposableEffect(controller, focusable, effectiveDisabled, focusRequester, focusManager) {
    controller?.setFocusAction {
      if (focusable && !effectiveDisabled) {
        focusRequester.requestFocus()
      }
    }
    controller?.setBlurAction {
      // 清空当前焦点拥有者，而不只是重置本组件自己维护的 `focused` 视觉状态。
      focusManager.clearFocus(force = true)
    }
    onDispose {
      controller?.setFocusAction(null)
      controller?.setBlurAction(null)
    }
  }

  // Priority is disabled, then marked (checked or indeterminate), then pressed, then hovered.
  val boxBackground by
    animateColorAsState(
      targetValue =
        when {
          effectiveDisabled -> tokens.boxDisabled
          activeMark ->
            when {
              pressed -> tokens.boxChecked.pressed
              hovered -> tokens.boxChecked.hover
              else -> tokens.boxChecked.rest
            }
          else ->
            when {
              pressed -> tokens.box.pressed
              hovered -> tokens.box.hover
              else -> tokens.box.rest
            }
        },
      animationSpec = tween(durationMillis = motion.durationMid, easing = NativeCheckboxEasing),
      label = "nativeCheckboxBoxBackground"
    )
  // Focus only changes an unmarked box, borrowing the checked border's rest color as an accent.
  // Pressed outranks focus, and focus outranks hover.
  val borderColor by
    animateColorAsState(
      targetValue =
        when {
          effectiveDisabled -> tokens.borderDisabled
          activeMark ->
            when {
              pressed -> tokens.borderChecked.pressed
              hovered -> tokens.borderChecked.hover
              else -> tokens.borderChecked.rest
            }
          pressed -> tokens.border.pressed
          focused -> tokens.borderChecked.rest
          hovered -> tokens.border.hover
          else -> tokens.border.rest
        },
      animationSpec = tween(durationMillis = motion.durationMid, easing = NativeCheckboxEasing),
      label = "nativeCheckboxBorder"
    )
  val markColor by
    animateColorAsState(
      targetValue = if (effectiveDisabled) tokens.markDisabled else tokens.mark,
      animationSpec = tween(durationMillis = motion.durationMid, easing = NativeCheckboxEasing),
      label = "nativeCheckboxMark"
    )
  val labelColor by
    animateColorAsState(
      targetValue = if (effectiveDisabled) tokens.labelDisabled else tokens.label,
      animationSpec = tween(durationMillis = motion.durationMid, easing = NativeCheckboxEasing),
      label = "nativeCheckboxLabel"
    )
  // The ring is hidden while pressed or disabled and uses the faster duration, so it drops out
  // quickly on press.
  val focusRingAlpha by
    animateFloatAsState(
      targetValue = if (focused && interactive && !pressed) 1f else 0f,
      animationSpec = tween(durationMillis = motion.durationFast, easing = NativeCheckboxEasing),
      label = "nativeCheckboxFocusRingAlpha"
    )
  // One progress value drives both the tick's drawn length and the mark's alpha.
  val markProgress by
    animateFloatAsState(
      targetValue = if (activeMark) 1f else 0f,
      animationSpec = tween(durationMillis = motion.durationMid, easing = NativeCheckboxEasing),
      label = "nativeCheckboxMarkProgress"
    )

  // focusable and clickable share one interaction source, so hover and press come from the same
  // stream. clickable passes role = null and no indication because the role is set by semantics
  // and feedback comes from the animated colors.
  Row(
    modifier =
      modifier
        .pointerHoverIcon(nativeClickablePointerIcon(interactive))
        .semantics { role = Role.Checkbox }
        .onFocusChanged { focused = it.hasFocus }
        .onPreviewKeyEvent { keyEvent ->
          if (!interactive || !focusable) return@onPreviewKeyEvent false
          when (keyEvent.type) {
            // Space and Enter are consumed on key down so nothing else reacts to the press. The
            // toggle fires only on release, once per Space or Enter key-up.
            KeyEventType.KeyDown -> keyEvent.key == Key.Spacebar || keyEvent.key == Key.Enter
            KeyEventType.KeyUp ->
              if (keyEvent.key == Key.Spacebar || keyEvent.key == Key.Enter) {
                toggle()
                true
              } else {
                false
              }
            else -> false
          }
        }
        .focusRequester(focusRequester)
        .focusable(enabled = focusable && interactive, interactionSource = interactionSource)
        .focusProperties { canFocus = false }
        .clickable(
          interactionSource = interactionSource,
          indication = null,
          enabled = interactive,
          role = null,
          onClickLabel = null,
          onClick = { toggle() }
        )
        .padding(vertical = 2.dp),
    horizontalArrangement = Arrangement.spacedBy(8.dp),
    verticalAlignment = Alignment.CenterVertically
  ) {
    // Stacks three layers in the same cell: background and border, optional focus ring, then the
    // mark.
    Box(modifier = Modifier.size(spec.boxSize), contentAlignment = Alignment.Center) {
      Box(
        modifier =
          Modifier
            .size(spec.boxSize)
            .background(color = boxBackground, shape = RoundedCornerShape(3.dp))
            .border(width = 1.dp, color = borderColor, shape = RoundedCornerShape(3.dp))
      )

      // Skips the ring entirely once its alpha has faded to 0.
      if (focusRingAlpha > 0f) {
        // requiredSize ignores the parent's constraint, so for Medium the 21dp ring is centered
        // over the 16dp cell and spills 2.5dp past each edge.
        Box(
          modifier =
            Modifier.requiredSize(spec.boxSize + 5.dp)
              .border(
                2.dp,
                tokens.focusRing.copy(alpha = tokens.focusRing.alpha * focusRingAlpha),
                RoundedCornerShape(4.dp)
              )
        )
      }

      // The mark area is 3dp smaller than the box, for example 13dp for Medium, so the tick keeps
      // a margin from the border.
      Box(
        modifier =
          Modifier.size(spec.boxSize - 3.dp).drawWithCache {
            // The path and stroke are built in the cache block from the mark area's size.
            // markProgress is read only in onDrawBehind, so each animation frame redraws without
            // rebuilding them.
            val markPath =
              Path().apply {
                moveTo(size.width * 0.2f, size.height * 0.54f)
                lineTo(size.width * 0.44f, size.height * 0.74f)
                lineTo(size.width * 0.8f, size.height * 0.3f)
              }
            val measure = PathMeasure().apply { setPath(markPath, false) }
            val visibleSegment = Path()
            val dashStart = Offset(size.width * 0.24f, size.height * 0.5f)
            val dashEnd = Offset(size.width * 0.76f, size.height * 0.5f)
            // The dp width is converted here, for example 1.9dp at density 2 gives 3.8px.
            val iconStrokePx = spec.iconStroke.dp.toPx()
            val dashStroke =
              Stroke(
                width = iconStrokePx,
                cap = StrokeCap.Round,
                join = StrokeJoin.Round
              )

            onDrawBehind {
              if (markProgress <= 0f) return@onDrawBehind
              // Indeterminate takes precedence over checked: the dash fades in by alpha rather
              // than growing in length.
              if (indeterminate) {
                drawLine(
                  color = markColor,
                  start = dashStart,
                  end = dashEnd,
                  strokeWidth = iconStrokePx,
                  cap = StrokeCap.Round,
                  alpha = markProgress
                )
              } else {
                // getSegment appends to its destination, so the reused path must be cleared before
                // each frame.
                visibleSegment.reset()
                // Draws the tick from its left end up to progress × length, so a progress of 0.5
                // shows the first half of the stroke.
                measure.getSegment(
                  startDistance = 0f,
                  stopDistance = measure.length * markProgress.coerceIn(0f, 1f),
                  destination = visibleSegment,
                  startWithMoveTo = true
                )
                drawPath(visibleSegment, color = markColor, style = dashStroke, alpha = markProgress)
              }
            }
          }
      )
    }

    // When content is given it replaces the label, and a label passed at the same time is not
    // shown.
    if (label != null || content != null) {
      Box(modifier = Modifier.widthIn(min = 1.dp), contentAlignment = Alignment.CenterStart) {
        if (content != null) {
          content()
        } else {
          val labelText = label
          if (labelText != null) {
            Text(
              text = labelText,
              color = labelColor,
              fontSize = spec.labelSizeSp.sp,
              fontWeight = FontWeight.Normal
            )
          }
        }
      }
    }
  }
}

/**
 * Defaults to null, which is how a checkbox outside any group knows to run standalone. Being
 * static, a new group state recomposes everything under the provider.
 */
private val LocalNativeCheckboxGroup = staticCompositionLocalOf<NativeCheckboxGroupState?> { null }
