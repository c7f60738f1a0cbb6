/*
 * Renders a checkbox with an animated box, border, focus ring and a path-drawn check or dash, plus
 * a group container that shares the selected values through a composition local.
 * NativeCheckboxGroup settles controlled versus uncontrolled values, clamps min and max, and
 * provides a NativeCheckboxGroupState. Each NativeCheckbox with a non-null value reads that state
 * to learn whether it is checked and whether the limits allow a toggle. Clicks and key-up of Space
 * or Enter all go through one local toggle function, which either hands the change to the group
 * state or updates the box's own value, then fires the callbacks. While the checkbox is composed,
 * a controller from rememberNativeCheckboxController holds its focus and blur actions.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.selection.triStateToggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.core.LocalNativePlatformInfo
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * One easing curve is shared by all six animations in NativeCheckbox, so colors, focus ring and
 * mark move in step.
 */
private val NativeCheckboxEasing = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)

/**
 * Defaults to null, so a checkbox composed outside any NativeCheckboxGroup sees no group and runs
 * on its own.
 */
private val LocalNativeCheckboxGroup = staticCompositionLocalOf<NativeCheckboxGroupState?> {
  null
}

/**
 * Tiny and Small share box size and stroke and differ only in label size; iconStroke is a dp
 * amount converted to pixels at draw time.
 */
private fun nativeCheckboxSpec(size: NativeSize): NativeCheckboxSpec =
  when (size) {
    NativeSize.Tiny -> NativeCheckboxSpec(boxSize = 14f.dp, iconStroke = 1.65f, labelSizeSp = 12)
    NativeSize.Small -> NativeCheckboxSpec(boxSize = 14f.dp, iconStroke = 1.65f, labelSizeSp = 14)
    NativeSize.Medium -> NativeCheckboxSpec(boxSize = 16f.dp, iconStroke = 1.9f, labelSizeSp = 14)
    NativeSize.Large -> NativeCheckboxSpec(boxSize = 18f.dp, iconStroke = 2.05f, labelSizeSp = 15)
  }

@Composable
public fun rememberNativeCheckboxController(): NativeCheckboxController {
  // Remembered so the same controller survives recomposition and keeps the actions installed into
  // it.
  return remember { NativeCheckboxController() }
}

/**
 * Overwrites whatever was installed before, so the most recent installer owns the controller.
 */
internal fun NativeCheckboxController.install(actions: NativeCheckboxControllerActions) {
  focusAction = actions.focus
  blurAction = actions.blur
}

/**
 * The identity checks only clear actions that are still this checkbox's own, so disposing an older
 * checkbox cannot wipe actions a newer one installed.
 */
internal fun NativeCheckboxController.uninstall(actions: NativeCheckboxControllerActions) {
  if (focusAction === actions.focus) focusAction = null
  if (blurAction === actions.blur) blurAction = null
}

/**
 * Passing a value is enough to be controlled; controlled = true with a null value is treated as an
 * empty list by the group.
 */
internal fun nativeCheckboxGroupIsControlled(value: List<Any?>?, controlled: Boolean): Boolean {
  return controlled || value != null
}

/**
 * Checking ignores min and unchecking ignores max; with count 2 and min 2, unchecking is refused
 * because 2 > 2 fails, and with count 3 and max 3, checking is refused because 3 < 3 fails.
 */
internal fun nativeCheckboxGroupCanToggle(
  count: Int,
  checked: Boolean,
  min: Int?,
  max: Int?,
): Boolean {
  val minOk = !checked || min == null || count > min
  val maxOk = checked || max == null || count < max
  return minOk && maxOk
}

// `checked` is the value's current state: an unchecked value gets added, a checked one removed.
internal fun nativeCheckboxGroupToggle(
  values: List<Any?>,
  value: Any,
  checked: Boolean,
): List<Any?> {
  // Adding is idempotent: a value already present is not appended a second time.
  if (!checked) {
    return if (values.any { it == value }) values else values + value
  }
  // Only the first equal entry is removed; duplicates after it stay.
  val index = values.indexOfFirst { it == value }
  // Removing an absent value returns the same list unchanged.
  if (index < 0) return values
  return values.toMutableList().apply { removeAt(index) }
}

/**
 * Indeterminate wins over checked, so checked = true with indeterminate = true reports
 * Indeterminate.
 */
internal fun nativeCheckboxToggleableState(
  checked: Boolean,
  indeterminate: Boolean,
): ToggleableState =
  when {
    indeterminate -> ToggleableState.Indeterminate
    checked -> ToggleableState.On
    else -> ToggleableState.Off
  }

@Composable
public fun NativeCheckboxGroup(
  value: List<Any?>? = null,
  defaultValue: List<Any?> = emptyList(),
  controlled: Boolean = false,
  disabled: Boolean? = null,
  min: Int? = null,
  max: Int? = null,
  size: NativeSize? = null,
  modifier: Modifier = Modifier,
  onUpdateValue: ((List<Any?>, NativeCheckboxGroupMeta) -> Unit)? = null,
  content: @Composable () -> Unit,
) {
  // defaultValue is read only on the first composition; later changes to it are ignored because
  // remember has no keys.
  var uncontrolledValues by remember { mutableStateOf(defaultValue) }
  val controlledMode = nativeCheckboxGroupIsControlled(value, controlled)
  val mergedValues = if (controlledMode) value ?: emptyList() else uncontrolledValues
  // The set is rebuilt only when the merged list changes, giving members a cheap membership check.
  val mergedValueSet = remember(mergedValues) { mergedValues.toSet() }
  // Negative limits become zero.
  val safeMin = min?.coerceAtLeast(0)
  val safeMax = max?.coerceAtLeast(0)

  val checkboxDefaults = NativeThemeDefaults.componentDefaults.checkbox
  val defaultSize = checkboxDefaults?.size ?: NativeSize.Medium

  val formFieldState =
    rememberNativeFormFieldState(
      size = size,
      disabled = disabled,
      status = null,
      defaultSize = defaultSize,
    )
  // The state is rebuilt whenever values, limits, form-field state or the callback change, so
  // children reading the local always see current values.
  val groupState =
    remember(mergedValues, formFieldState, safeMin, safeMax, value, onUpdateValue) {
      NativeCheckboxGroupState(
        values = mergedValues,
        valueSet = mergedValueSet,
        disabled = formFieldState.disabled,
        size = formFieldState.size,
        min = safeMin,
        max = safeMax,
        onUpdate = { nextValues, meta ->
          if (!controlledMode) {
            // In uncontrolled mode the new list recomposes the group; in controlled mode the
            // caller must pass nextValues back through value or nothing changes.
            uncontrolledValues = nextValues
          }
          onUpdateValue?.invoke(nextValues, meta)
          formFieldState.triggerInput()
          formFieldState.triggerChange()
        },
      )
    }

  // The Box only hosts the provider and applies the caller's modifier.
  Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
    CompositionLocalProvider(LocalNativeCheckboxGroup provides groupState) { content() }
  }
}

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
  content: (@Composable () -> Unit)? = null,
) {
  val motion = NativeThemeDefaults.motion
  val tokens = NativeThemeDefaults.semantic.checkbox
  val checkboxDefaults = NativeThemeDefaults.componentDefaults.checkbox
  val defaultSize = checkboxDefaults?.size ?: NativeSize.Medium

  val formFieldState =
    rememberNativeFormFieldState(
      size = size,
      disabled = disabled,
      status = null,
      defaultSize = defaultSize,
    )
  val interactionSource = remember { MutableInteractionSource() }
  // Hover is collected only where the platform reports mouse hover; elsewhere hovered stays false
  // and hover colors never appear.
  val supportsMouseHover = LocalNativePlatformInfo.current.capabilities.supportsMouseHover
  val hovered =
    if (supportsMouseHover) {
      interactionSource.collectIsHoveredAsState().value
    } else {
      false
    }
  val pressed by interactionSource.collectIsPressedAsState()
  // Set by onFocusChanged on the row; it drives the border color and the focus ring.
  var focused by remember { mutableStateOf(false) }
  val requester = remember { FocusRequester() }
  val focusManager = LocalFocusManager.current

  val groupState = LocalNativeCheckboxGroup.current
  // A surrounding group's size overrides this checkbox's own size.
  val resolvedSize = groupState?.size ?: formFieldState.size
  val spec = nativeCheckboxSpec(resolvedSize)
  // A checkbox inside a group joins it only when it has a non-null value; without one it acts as a
  // standalone box.
  val inGroup = groupState != null && value != null
  val checkedByGroup = groupState != null && value != null && groupState.contains(value)

  // defaultChecked is read once; only used when checked is null.
  var uncontrolledChecked by remember { mutableStateOf<Any?>(defaultChecked) }
  val mergedCheckedValue =
    if (inGroup) {
      // In a group, the checked prop is ignored and membership alone picks checkedValue or
      // uncheckedValue.
      if (checkedByGroup) checkedValue else uncheckedValue
    } else {
      checked ?: uncontrolledChecked
    }
  // Anything other than checkedValue counts as unchecked: with checkedValue "yes", uncheckedValue
  // "no" and a current value "maybe", the box is unchecked and a toggle sets "yes".
  val checkedState = mergedCheckedValue == checkedValue
  val showCheckedMark = checkedState || indeterminate
  // True when the group's limits forbid leaving the current state.
  val limitedByGroup = inGroup && groupState?.canToggle(checkedState) == false
  // Elvis binds tighter than ||, so limits win even over an explicit disabled = false: a checked
  // member at the group minimum is disabled.
  val effectiveDisabled = disabled ?: groupState?.disabled ?: formFieldState.disabled || limitedByGroup
  val canToggle = !effectiveDisabled

  fun toggle() {
    if (!canToggle) return
    // The group path neither touches uncontrolledChecked nor triggers this checkbox's own
    // form-field input and change.
    if (inGroup && groupState != null && value != null) {
      groupState.toggle(value, checkedState)
      // Both callbacks report the inverse of the pre-toggle state.
      onCheckedChange?.invoke(!checkedState)
      onUpdateChecked?.invoke(if (checkedState) uncheckedValue else checkedValue)
      return
    }
    val nextValue = if (checkedState) uncheckedValue else checkedValue
    // A non-null checked prop makes the box controlled: the caller passes the new value back.
    if (checked == null) {
      uncontrolledChecked = nextValue
    }
    onUpdateChecked?.invoke(nextValue)
    // Reports true exactly when the new value is checkedValue.
    onCheckedChange?.invoke(nextValue == checkedValue)
    formFieldState.triggerInput()
    formFieldState.triggerChange()
  }

  // The binding is created once, but its fields are reassigned on every composition so controller
  // calls reach the current requester and enabled flag.
  val controllerBinding = remember { NativeCheckboxControllerBinding() }
  controllerBinding.enabled = focusable && canToggle
  controllerBinding.focusTarget = { requester.requestFocus() }
  controllerBinding.blurTarget = { focusManager.clearFocus(force = true) }
  // Remembering the bound references keeps them identical across recompositions, so the effect
  // below does not restart and uninstall's identity checks match.
  val controllerActions = remember(controllerBinding) { NativeCheckboxControllerActions(focus = controllerBinding::focus, blur = controllerBinding::blur) }
  // When the controller changes, the old one is uninstalled on dispose and the new one installed.
  DisposableEffect(controller, controllerActions) {
    controller?.install(controllerActions)
    onDispose { controller?.uninstall(controllerActions) }
  }

  // Priority: disabled, then checked or indeterminate, then pressed, then hovered, then rest.
  val boxBackground by
    animateColorAsState(
      targetValue =
        when {
          effectiveDisabled -> tokens.boxDisabled
          showCheckedMark -> if (pressed) tokens.boxChecked.pressed else if (hovered) tokens.boxChecked.hover else tokens.boxChecked.rest
          pressed -> tokens.box.pressed
          hovered -> tokens.box.hover
          else -> tokens.box.rest
        },
      animationSpec =
        tween(
          durationMillis = motion.durationMid,
          easing = NativeCheckboxEasing,
        ),
      label = "nativeCheckboxBoxBackground",
    )

  // An unchecked focused box borrows the checked rest border; focus ranks below pressed and above
  // hover.
  val borderColor by
    animateColorAsState(
      targetValue =
        when {
          effectiveDisabled -> tokens.borderDisabled
          showCheckedMark -> if (pressed) tokens.borderChecked.pressed else if (hovered) tokens.borderChecked.hover else tokens.borderChecked.rest
          pressed -> tokens.border.pressed
          focused -> tokens.borderChecked.rest
          hovered -> tokens.border.hover
          else -> tokens.border.rest
        },
      animationSpec =
        tween(
          durationMillis = motion.durationMid,
          easing = NativeCheckboxEasing,
        ),
      label = "nativeCheckboxBorder",
    )

  val markColor by
    animateColorAsState(
      targetValue = if (effectiveDisabled) tokens.markDisabled else tokens.mark,
      animationSpec =
        tween(
          durationMillis = motion.durationMid,
          easing = NativeCheckboxEasing,
        ),
      label = "nativeCheckboxMark",
    )

  val labelColor by
    animateColorAsState(
      targetValue = if (effectiveDisabled) tokens.labelDisabled else tokens.label,
      animationSpec =
        tween(
          durationMillis = motion.durationMid,
          easing = NativeCheckboxEasing,
        ),
      label = "nativeCheckboxLabel",
    )

  // The ring fades out while pressed and never shows on a disabled box.
  val focusRingAlpha by
    animateFloatAsState(
      targetValue = if (focused && canToggle && !pressed) 1f else 0f,
      animationSpec =
        tween(
          durationMillis = motion.durationFast,
          easing = NativeCheckboxEasing,
        ),
      label = "nativeCheckboxFocusRingAlpha",
    )

  // Runs from 0 to 1 as the mark appears and back as it goes; the draw code uses it as both stroke
  // length and alpha.
  val motionProgress by
    animateFloatAsState(
      targetValue = if (showCheckedMark) 1f else 0f,
      animationSpec =
        tween(
          durationMillis = motion.durationMid,
          easing = NativeCheckboxEasing,
        ),
      label = "nativeCheckboxMarkProgress",
    )

  Row(
    modifier =
      modifier
        .then(
          if (supportsMouseHover) {
            Modifier.pointerHoverIcon(nativeClickablePointerIcon(canToggle))
          } else {
            Modifier
          },
        )
        .onFocusChanged { focused = it.hasFocus }
        .onPreviewKeyEvent { event ->
          if (!canToggle || !focusable) return@onPreviewKeyEvent false
          // Space and Enter are consumed on key down; the toggle fires on key up of Space or Enter.
          when {
            event.type == KeyEventType.KeyDown && (event.key == Key.Spacebar || event.key == Key.Enter) -> true
            event.type == KeyEventType.KeyUp && (event.key == Key.Spacebar || event.key == Key.Enter) -> {
              // Auto-repeat KeyDown events are swallowed, so holding the key toggles only once, on
              // release.
              toggle()
              true
            }
            else -> false
          }
        }
        .focusRequester(requester)
        .focusProperties { canFocus = focusable && canToggle }
        .triStateToggleable(
          state = nativeCheckboxToggleableState(checkedState, indeterminate),
          interactionSource = interactionSource,
          indication = null,
          enabled = canToggle,
          role = Role.Checkbox,
          onClick = ::toggle,
        )
        .padding(vertical = 2.dp),
    horizontalArrangement = Arrangement.spacedBy(8f.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Box(
      modifier = Modifier.size(spec.boxSize),
      contentAlignment = Alignment.Center,
    ) {
      // Fill and 1dp border share the same 3dp corner radius.
      Box(
        modifier =
          Modifier.size(spec.boxSize)
            .background(color = boxBackground, shape = RoundedCornerShape(3.dp))
            .border(width = 1.dp, color = borderColor, shape = RoundedCornerShape(3.dp)),
      )

      if (focusRingAlpha > 0f) {
        // requiredSize ignores the parent's bounds, so the ring overflows the box by 2.5dp per
        // side; its alpha scales the token's own alpha, e.g. 0.6 times progress 0.5 gives 0.3.
        Box(
          modifier =
            Modifier.requiredSize(spec.boxSize + 5.dp)
              .border(
                width = 2.dp,
                color = tokens.focusRing.copy(alpha = tokens.focusRing.alpha * focusRingAlpha),
                shape = RoundedCornerShape(4.dp),
              ),
        )
      }

      // The mark area is 3dp smaller than the box so strokes stay inside the border.
      Box(
        modifier =
          Modifier
            .size(spec.boxSize - 3.dp)
            .drawWithCache {
              // Points are fractions of the mark area, so the check scales with every size.
              val checkPath =
                Path().apply {
                  moveTo(this@drawWithCache.size.width * 0.2f, this@drawWithCache.size.height * 0.54f)
                  lineTo(this@drawWithCache.size.width * 0.44f, this@drawWithCache.size.height * 0.74f)
                  lineTo(this@drawWithCache.size.width * 0.8f, this@drawWithCache.size.height * 0.3f)
                }
              val checkSegment = Path()
              // Measured open (forceClosed false), so the length covers just the two strokes of
              // the check.
              val checkMeasure = PathMeasure().apply { setPath(checkPath, false) }
              val midStart = Offset(this@drawWithCache.size.width * 0.24f, this@drawWithCache.size.height / 2f)
              val midEnd = Offset(this@drawWithCache.size.width * 0.76f, this@drawWithCache.size.height / 2f)
              // e.g. Medium's 1.9 at density 2 gives a 3.8px stroke.
              val iconStrokePx = spec.iconStroke.dp.toPx()
              val markStroke = Stroke(width = iconStrokePx, cap = StrokeCap.Round, join = StrokeJoin.Round)

              onDrawBehind {
                // Nothing is drawn at zero progress; while unchecking, the mark recedes and fades
                // until it reaches zero.
                if (motionProgress <= 0f) return@onDrawBehind
                // The dash spans 24% to 76% of the width at mid height and only fades in; it is
                // never drawn partially.
                if (indeterminate) {
                  drawLine(
                    color = markColor,
                    start = midStart,
                    end = midEnd,
                    strokeWidth = iconStrokePx,
                    cap = StrokeCap.Round,
                    alpha = motionProgress,
                  )
                  return@onDrawBehind
                }

                // Draw the check mark partially, in step with the animation progress.
                checkSegment.reset()
                // At progress 0.5 only the first half of the path length is copied; the clamp
                // keeps the stop distance within the path.
                checkMeasure.getSegment(
                  startDistance = 0f,
                  stopDistance = checkMeasure.length * motionProgress.coerceIn(0f, 1f),
                  destination = checkSegment,
                  startWithMoveTo = true,
                )
                // Alpha also follows progress, so the check fades in while it is drawn.
                drawPath(
                  path = checkSegment,
                  color = markColor,
                  alpha = motionProgress,
                  style = markStroke,
                )
              }
            },
      )
    }

    // The label slot is composed only when there is something to show; custom content takes
    // priority over the label.
    if (label != null || content != null) {
      Box(
        modifier = Modifier.widthIn(min = 1f.dp),
        contentAlignment = Alignment.CenterStart,
      ) {
        if (content != null) {
          content()
        } else if (label != null) {
          // Only the plain label gets the spec's font size and the animated label color; custom
          // content gets neither.
          Text(
            text = label,
            color = labelColor,
            fontSize = spec.labelSizeSp.sp,
            fontWeight = FontWeight.Normal,
          )
        }
      }
    }
  }
}
