/*
 * Renders an editable row of tags: each value becomes a closable tag or a custom rendering,
 * followed by an add trigger, or by a text input while a tag is being added. The list lives in
 * internal state unless a value is passed or controlled is set. In that case the caller owns the
 * list, and changes only come back through onUpdateValue and onChange. New text flows from the
 * input to confirmInput, then through onCreate into applyValue. An optional controller reaches the
 * same open and confirm logic through a remembered binding that is refreshed on every
 * recomposition.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Minimum width of the built-in text field shown while a tag is being added.
 */
private val NativeDynamicTagsInputWidth = 64.dp

@Composable
fun rememberNativeDynamicTagsController(): NativeDynamicTagsController = remember { NativeDynamicTagsController() }

/**
 * Overwrites both controller slots, so the most recent install wins.
 */
fun NativeDynamicTagsController.install(actions: NativeDynamicTagsControllerActions) {
  activateAction = actions.activate
  deactivateAction = actions.deactivate
}

/**
 * Each slot is cleared only while it still holds this exact function instance, so an older
 * composition being disposed cannot remove actions that a newer one installed.
 */
fun NativeDynamicTagsController.uninstall(actions: NativeDynamicTagsControllerActions) {
  if (activateAction === actions.activate) activateAction = null
  if (deactivateAction === actions.deactivate) deactivateAction = null
}

/**
 * A null value with controlled set to true still counts as controlled, and the displayed list is
 * then empty.
 */
internal fun nativeDynamicTagsIsControlled(value: List<Any>?, controlled: Boolean): Boolean = value != null || controlled

/**
 * Null means no limit; a negative max such as -3 becomes 0, which marks the limit as reached even
 * with no tags.
 */
internal fun nativeDynamicTagsMax(max: Int?): Int? = max?.coerceAtLeast(0)

/**
 * The input and trigger are one size step smaller than the tags, with Tiny as the floor.
 */
private fun NativeSize.dynamicTagsInputSize(): NativeSize = when (this) {
  NativeSize.Tiny -> NativeSize.Tiny
  NativeSize.Small -> NativeSize.Tiny
  NativeSize.Medium -> NativeSize.Small
  NativeSize.Large -> NativeSize.Medium
}

/**
 * Strings are shown as they are, options by their label, and any other value through toString.
 */
private fun dynamicTagLabel(value: Any): String =
  when (value) {
    is String -> value
    is NativeDynamicTagsOption -> value.label
    else -> value.toString()
  }

@Composable
fun NativeDynamicTags(
  value: List<Any>? = null,
  defaultValue: List<Any> = emptyList(),
  controlled: Boolean = false,
  modifier: Modifier = Modifier,
  type: NativeTagType = NativeTagType.Default,
  size: NativeSize? = null,
  color: NativeTagColor? = null,
  round: Boolean = false,
  closable: Boolean = true,
  disabled: Boolean? = null,
  max: Int? = null,
  inputModifier: Modifier = Modifier,
  tagModifier: Modifier = Modifier,
  onCreate: (String) -> Any = { it },
  onUpdateValue: ((List<Any>) -> Unit)? = null,
  onChange: ((List<Any>) -> Unit)? = null,
  renderTag: (@Composable (tag: Any, index: Int) -> Unit)? = null,
  input: (@Composable NativeDynamicTagsInputScope.() -> Unit)? = null,
  trigger: (@Composable NativeDynamicTagsTriggerScope.() -> Unit)? = null,
  controller: NativeDynamicTagsController? = null,
) {
  // Remembered once, so defaultValue only seeds the list and later changes to it are ignored.
  val uncontrolledValues = remember { mutableStateOf(defaultValue) }
  val isControlled = nativeDynamicTagsIsControlled(value, controlled)
  val internalValue = if (isControlled) value.orEmpty() else uncontrolledValues.value
  var showInput by remember { mutableStateOf(false) }
  var inputValue by remember { mutableStateOf("") }
  val inputController = rememberNativeInputController()
  val focusManager = LocalFocusManager.current
  val componentDefaults = NativeThemeDefaults.componentDefaults.dynamicTags
  val fieldState =
    rememberNativeFormFieldState(
      null,
      disabled,
      null,
    )
  val resolvedSize = size ?: componentDefaults?.size ?: NativeSize.Medium
  val resolvedDisabled = fieldState.disabled
  val maxLimit = nativeDynamicTagsMax(max)
  // For example, with max 3 and three tags the trigger is disabled and confirmInput discards new
  // text.
  val isMaxReached = maxLimit?.let { internalValue.size >= it } ?: false
  val isTriggerDisabled = resolvedDisabled || isMaxReached
  val inputSize = resolvedSize.dynamicTagsInputSize()
  val inputIconSize = NativeDynamicTagsInputWidth
  val tagHeight = resolvedSize.dynamicTagsTagHeight()

  // Compares against the list read in this composition using List equality, so an identical list
  // fires no callbacks. The internal copy is written even when controlled, but it is not read in
  // that mode.
  fun applyValue(newValue: List<Any>) {
    val previousValue = internalValue
    uncontrolledValues.value = newValue
    if (newValue == previousValue) return
    onUpdateValue?.invoke(newValue)
    onChange?.invoke(newValue)
    fieldState.triggerInput()
    fieldState.triggerChange()
  }

  // fromEnter carries text submitted by a custom input; otherwise the built-in field's text is
  // used. Empty text, or a disabled or full component, adds nothing, yet the input is still
  // cleared and closed.
  fun confirmInput(fromEnter: String? = null) {
    val tagContent = fromEnter ?: inputValue
    if (tagContent.isNotEmpty() && !isTriggerDisabled) {
      applyValue(internalValue + onCreate(tagContent))
    }
    inputValue = ""
    showInput = false
  }

  // The binding is created once and its fields are reassigned on each recomposition. This lets the
  // action references, which are built once below, reach the current state and closures.
  val controllerBinding = remember { NativeDynamicTagsControllerBinding() }
  controllerBinding.disabled = isTriggerDisabled
  controllerBinding.activateTarget = {
    if (!isTriggerDisabled) {
      showInput = true
    }
  }
  controllerBinding.deactivateTarget = { confirmInput() }
  val controllerActions =
    remember(controllerBinding) {
      NativeDynamicTagsControllerActions(
        activate = controllerBinding::activate,
        deactivate = controllerBinding::deactivate,
      )
    }

  // Keyed on the controller, so switching controllers uninstalls the actions from the old one
  // before installing them on the new one.
  DisposableEffect(controller, controllerActions) {
    if (controller != null) {
      controller.install(controllerActions)
    }
    onDispose {
      if (controller != null) {
        controller.uninstall(controllerActions)
      }
    }
  }

  // Wait one frame so the built-in input is attached before it takes focus.
  LaunchedEffect(showInput, input) {
    // Only the built-in field is focused here; a custom input has to manage its own focus.
    if (showInput && input == null) {
      withFrameNanos { }
      inputController.focus()
    }
  }

  // A release that no child consumed while the input is open clears focus.
  val rootModifier =
    modifier.nativeOnPointerEvent(PointerEventType.Release, PointerEventPass.Final) { event ->
      if (showInput && event.changes.none { it.isConsumed }) {
        // Forcing focus away from the built-in field gives its onInputBlur handler the chance to
        // confirm the pending text.
        focusManager.clearFocus(force = true)
      }
    }

  Box(modifier = rootModifier, contentAlignment = Alignment.TopStart) {
    FlowRow(
      horizontalArrangement = Arrangement.spacedBy(8.dp),
      verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
      internalValue.forEachIndexed { index, tag ->
        if (renderTag != null) {
          renderTag(tag, index)
        } else {
          NativeTag(
            modifier = tagModifier,
            type = type,
            size = resolvedSize,
            color = color,
            round = round,
            closable = closable,
            disabled = resolvedDisabled,
            onClose = {
              if (!resolvedDisabled) {
                // Removes by the index captured in this composition, from the list that was read
                // at that time.
                applyValue(internalValue.toMutableList().apply { removeAt(index) })
              }
            },
          ) {
            NativeTagText(dynamicTagLabel(tag))
          }
        }
      }

      if (showInput) {
        if (input != null) {
          // A fixed tag height with clipping keeps the input the same height as the tags in the
          // row.
          Box(modifier = Modifier.height(tagHeight).clipToBounds(), contentAlignment = Alignment.CenterStart) {
            NativeFormIsolatedContent {
              NativeDynamicTagsInputScope(
                  submit = ::confirmInput,
                  deactivate = { confirmInput() },
                  size = inputSize,
                  height = tagHeight,
                )
                .input()
            }
          }
        } else {
          Box(modifier = Modifier.height(tagHeight).clipToBounds(), contentAlignment = Alignment.CenterStart) {
            NativeFormIsolatedContent {
              NativeTextField(
                inputValue,
                { inputValue = it },
                inputModifier.widthIn(min = inputIconSize),
                "",
                size = inputSize,
                onInputEnter = { confirmInput() },
                onInputBlur = { confirmInput() },
                controller = inputController,
              )
            }
          }
        }
      } else {
        if (trigger != null) {
          Box(modifier = Modifier.height(tagHeight), contentAlignment = Alignment.CenterStart) {
            NativeDynamicTagsTriggerScope(
                activate = { if (!isTriggerDisabled) showInput = true },
                disabled = isTriggerDisabled,
                size = inputSize,
                height = tagHeight,
              )
              .trigger()
          }
        } else {
          Box(modifier = Modifier.height(tagHeight), contentAlignment = Alignment.CenterStart) {
            NativeButton(
              "",
              modifier =
                Modifier.height(tagHeight).widthIn(min = tagHeight + 8.dp),
              dashed = true,
              disabled = isTriggerDisabled,
              size = inputSize,
              icon = { DynamicTagsPlusGlyph() },
              onClick = { if (!isTriggerDisabled) showInput = true },
            )
          }
        }
      }
    }
  }
}

/**
 * Tag heights come from the theme's semantic tag sizes, one per size step.
 */
@Composable
private fun NativeSize.dynamicTagsTagHeight(): Dp =
  when (this) {
    NativeSize.Tiny -> NativeThemeDefaults.semantic.tag.heightTiny
    NativeSize.Small -> NativeThemeDefaults.semantic.tag.heightSmall
    NativeSize.Medium -> NativeThemeDefaults.semantic.tag.heightMedium
    NativeSize.Large -> NativeThemeDefaults.semantic.tag.heightLarge
  }

@Composable
private fun DynamicTagsPlusGlyph(color: Color = Color.Unspecified) {
  // The glyph color is chosen in this order: the explicit color, then the enclosing button's
  // content color, then LocalContentColor.
  val inheritedButtonColor = LocalNativeButtonContentColor.current
  val contentColor =
    if (color != Color.Unspecified) color
    else if (inheritedButtonColor != Color.Unspecified) inheritedButtonColor
    else LocalContentColor.current

  Canvas(modifier = Modifier.size(16.dp)) {
    val cx = size.width / 2f
    val cy = size.height / 2f
    // On the 16dp canvas the arm is about 4.48dp, so each stroke of the plus spans roughly 9dp
    // around the center.
    val arm = size.minDimension * 0.28f
    drawLine(
      color = contentColor,
      start = Offset(cx - arm, cy),
      end = Offset(cx + arm, cy),
      strokeWidth = 1.8.dp.toPx(),
      cap = StrokeCap.Round,
    )
    drawLine(
      color = contentColor,
      start = Offset(cx, cy - arm),
      end = Offset(cx, cy + arm),
      strokeWidth = 1.8.dp.toPx(),
      cap = StrokeCap.Round,
    )
  }
}
