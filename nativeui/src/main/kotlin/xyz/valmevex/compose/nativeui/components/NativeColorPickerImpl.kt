/*
 * Renders a colour-picker field made of a trigger, either the caller's or the default one, inside
 * a focusable box, with a popup layer that holds the picker panel. The incoming string is parsed
 * once per change into RGBA, HSVA and a detected mode, and these feed both the trigger swatch and
 * the popup. Visibility comes from `show` when it is non-null, and otherwise from internal state
 * seeded by `defaultShow`. Every open and close path calls `updateShow` with the same undo list
 * and index, so controller calls, trigger clicks and popup dismissal share one history.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativeColorPickerImpl(
    value: String?,
    onValueCommit: (String?) -> Unit,
    modifier: Modifier,
    show: Boolean?,
    defaultShow: Boolean,
    modes: List<NativeColorPickerMode>?,
    placement: NativeColorPickerPlacement?,
    showAlpha: Boolean,
    showPreview: Boolean,
    swatches: List<String>?,
    disabled: Boolean?,
    actions: List<NativeColorPickerAction>?,
    internalActions: List<NativeColorPickerInternalAction>?,
    size: NativeSize?,
    renderLabel: (@Composable (String) -> Unit)?,
    label: (@Composable (String) -> Unit)?,
    action: (@Composable ColumnScope.() -> Unit)?,
    trigger: (@Composable (value: String, onOpen: () -> Unit) -> Unit)?,
    onComplete: ((String) -> Unit)?,
    onConfirm: ((String) -> Unit)?,
    onClear: (() -> Unit)?,
    onUpdateShow: ((Boolean) -> Unit)?,
    controller: NativeColorPickerController?,
) {
    // Null modes or placement take the entry points' defaults.
    val modes = modes ?: listOf(NativeColorPickerMode.Rgb, NativeColorPickerMode.Hex, NativeColorPickerMode.Hsl)
    val placement = placement ?: NativeColorPickerPlacement.BottomStart
    val palette = NativeThemeDefaults.palette
    val metrics = NativeThemeDefaults.metrics
    val motion = NativeThemeDefaults.motion
    val locale = NativeThemeDefaults.locale
    val colorPickerDefaults = NativeThemeDefaults.componentDefaults.colorPicker
    // Explicit `size` and `disabled` go in alongside the theme's picker size, which falls back to
    // Medium. The resolved values below are read back from this state rather than from the raw
    // parameters.
    val formFieldState = rememberNativeFormFieldState(
        size,
        disabled,
        null,
        colorPickerDefaults?.size ?: NativeSize.Medium,
    )
    val resolvedDisabled = formFieldState.disabled
    val resolvedSize = formFieldState.size
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    val focused by interactionSource.collectIsFocusedAsState()
    val focusRequester = remember { FocusRequester() }
    // The provider is rebuilt only when `placement` changes, so recompositions for other reasons
    // reuse the same instance.
    val popupPosition = remember(placement) {
        NativeColorPickerPopupPositionProvider(placement, 6, 8)
    }
    val internalShow = remember { mutableStateOf(defaultShow) }
    // A non-null `show` makes the picker controlled and `internalShow` is ignored for display.
    // With a null `show`, `internalShow` decides.
    val showValue = show ?: internalShow.value
    val parsedValue = remember(value) { parseColor(value) }
    val parsedRgba = parsedValue.rgba
    // When `value` is null or fails to parse, opaque black stands in as the fallback colour for
    // the popup.
    val safeRgba = parsedRgba ?: NativeRgba(0, 0, 0, 1f)
    // Recomputed only when the parsed RGBA changes, and stays null when the value could not be
    // parsed.
    val parsedHsva = remember(parsedRgba) { parsedRgba?.let(::rgbaToHsva) }
    // The starting mode is the parsed mode if it is allowed, then the first allowed mode, then
    // Rgb. For example, a Hex value with modes [Rgb, Hsl] starts in Rgb, and an empty mode list
    // also gives Rgb.
    val mutableDisplayedMode = remember(modes) {
        mutableStateOf(
            parsedValue.mode?.takeIf { mode ->
                mode in modes
            } ?: modes.firstOrNull() ?: NativeColorPickerMode.Rgb,
        )
    }
    // Seeded with the value from the first composition, with the index at 0. Neither is keyed, so
    // later changes to `value` do not reset the history.
    val undoArray = remember { mutableStateListOf(value) }
    val undoIndex = remember { mutableIntStateOf(0) }

    // Keeps the displayed mode in sync with the parsed value and the allowed modes.
    LaunchedEffect(parsedValue.mode, modes) {
        val parsedMode = parsedValue.mode
        // A newly parsed mode wins when it is allowed. Otherwise the current mode is replaced only
        // if it has been removed from `modes`, which leaves a mode the user chose untouched.
        when {
            parsedMode != null && parsedMode in modes -> mutableDisplayedMode.value = parsedMode
            !modes.contains(mutableDisplayedMode.value) -> mutableDisplayedMode.value =
                modes.firstOrNull() ?: NativeColorPickerMode.Rgb
        }
    }

    // The controller's lambdas are reassigned on every composition. The `remember` keys make each
    // lambda capture the current `show`, `onUpdateShow` and `value`, so a stale copy is not
    // called. Focus requests are dropped while the field is disabled.
    controller?.focusAction =
        remember(resolvedDisabled) {
            {
                if (!resolvedDisabled) {
                    focusRequester.requestFocus()
                }
            }
        }
    // Blur passes `next = false` to `updateShow`, the same call that close and dismiss make.
    controller?.blurAction =
        remember(show, onUpdateShow, value) {
            {
                updateShow(
                    show = show,
                    onUpdateShow = onUpdateShow,
                    undoStack = undoArray,
                    value = value,
                    internalShow = internalShow,
                    undoIndex = undoIndex,
                    next = false,
                )
            }
        }
    controller?.openAction =
        remember(resolvedDisabled, show, onUpdateShow, value) {
            {
                // Opening is ignored while disabled, but closing and blurring below have no such
                // guard.
                if (!resolvedDisabled) {
                    updateShow(
                        show = show,
                        onUpdateShow = onUpdateShow,
                        undoStack = undoArray,
                        value = value,
                        internalShow = internalShow,
                        undoIndex = undoIndex,
                        next = true,
                    )
                }
            }
        }
    controller?.closeAction =
        remember(show, onUpdateShow, value) {
            {
                updateShow(
                    show = show,
                    onUpdateShow = onUpdateShow,
                    undoStack = undoArray,
                    value = value,
                    internalShow = internalShow,
                    undoIndex = undoIndex,
                    next = false,
                )
            }
        }
    controller?.clearAction =
        remember(resolvedDisabled, onValueCommit, formFieldState, onClear, show, onUpdateShow, value) {
            {
                // Clearing is refused while disabled. Otherwise `clearValue` receives the commit
                // callback, the form state, the undo history and the visibility inputs so it can
                // update all of them together.
                if (!resolvedDisabled) {
                    clearValue(
                        onClear = onClear,
                        onValueCommit = onValueCommit,
                        formFieldState = formFieldState,
                        undoStack = undoArray,
                        undoIndex = undoIndex,
                        show = show,
                        onUpdateShow = onUpdateShow,
                        value = value,
                        internalShow = internalShow,
                    )
                }
            }
        }

    // Priority runs disabled, then focused, then hovered, then default. A focused field that is
    // also hovered therefore shows the primary colour, and a disabled one always shows the plain
    // border.
    val borderColor by animateColorAsState(
        targetValue = when {
            resolvedDisabled -> palette.border
            focused -> palette.primary
            hovered -> palette.borderHover
            else -> palette.border
        },
        animationSpec = tween(
            durationMillis = motion.durationMid,
            easing = NativeColorPickerEaseOut,
        ),
        label = "nativeColorPickerBorder",
    )
    val shape = RoundedCornerShape(metrics.radiusSmall)
    // Only Small and Large map to their own heights, and every other size uses the medium height.
    val height = when (resolvedSize) {
        NativeSize.Small -> metrics.heightSmall
        NativeSize.Large -> metrics.heightLarge
        else -> metrics.heightMedium
    }
    // A disabled field gets no open callback at all, so both the custom trigger and the default
    // click handler have nothing to open the popup.
    val openPopup = if (resolvedDisabled) {
        null
    } else {
        remember(show, onUpdateShow, value) {
            {
                updateShow(
                    show = show,
                    onUpdateShow = onUpdateShow,
                    undoStack = undoArray,
                    value = value,
                    internalShow = internalShow,
                    undoIndex = undoIndex,
                    next = true,
                )
            }
        }
    }

    // `focusRequester` sits ahead of `focusable` so the controller's focus action can target this
    // box. The shared interaction source is what feeds the `focused` and `hovered` flags used for
    // the border.
    Box(
        modifier = modifier
            .focusRequester(focusRequester)
            .focusable(
                enabled = !resolvedDisabled,
                interactionSource = interactionSource,
            )
            .pointerHoverIcon(
                nativeClickablePointerIcon(interactive = !resolvedDisabled),
            )
            .onPointerEvent(
                PointerEventType.Enter,
                onEvent = remember {
                    {
                            event ->
                        handlePointerEvent(this, event)
                    }
                },
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        if (trigger != null) {
            // Custom triggers receive an empty string for a null value and a no-op opener when the
            // field is disabled.
            trigger(value.orEmpty(), openPopup ?: {})
        } else {
            // The default trigger is sized to the resolved height and draws the animated border.
            // Its click uses the same interaction source as the box, with no indication.
            NativeColorPickerTrigger(
                value = value,
                rgba = parsedValue.rgba,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(height)
                    .border(
                        width = 1.dp,
                        color = borderColor,
                        shape = shape,
                    )
                    .clip(shape)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        enabled = !resolvedDisabled,
                        onClick = remember(openPopup) {
                            {
                                // `openPopup` is null only when disabled, and in that case the
                                // clickable is already disabled too.
                                openPopup?.invoke()
                            }
                        },
                    ),
                disabled = resolvedDisabled,
                label = label ?: renderLabel,
            )
        }

        // Dismissal closes through `updateShow` with `next = false`, so clicking outside follows
        // the same path as the controller's close.
        NativePopupLayer(
            visible = showValue,
            popupPositionProvider = popupPosition,
            focusable = true,
            exitDurationMillis = 200,
            onDismissRequest = remember(show, onUpdateShow, value) {
                {
                    updateShow(
                        show = show,
                        onUpdateShow = onUpdateShow,
                        undoStack = undoArray,
                        value = value,
                        internalShow = internalShow,
                        undoIndex = undoIndex,
                        next = false,
                    )
                }
            },
        ) { motionState ->
            nativeColorPickerPopup(
                metrics = metrics,
                placement = placement,
                value = value,
                currentRgba = parsedRgba,
                currentHsva = parsedHsva,
                modes = modes,
                showAlpha = showAlpha,
                showPreview = showPreview,
                swatches = swatches,
                actions = actions,
                internalActions = internalActions,
                action = action,
                displayedMode = mutableDisplayedMode,
                onValueCommit = onValueCommit,
                formFieldState = formFieldState,
                onComplete = onComplete,
                fallbackRgba = safeRgba,
                locale = locale,
                onClear = onClear,
                show = show,
                onUpdateShow = onUpdateShow,
                onConfirm = onConfirm,
                undoStack = undoArray,
                undoIndex = undoIndex,
                internalShow = internalShow,
                popupMotion = motionState,
            )
        }
    }
}

/**
 * The control points start the curve at full speed and ease it into the target, an ease-out used
 * for the border colour transition.
 */
private val NativeColorPickerEaseOut = CubicBezierEasing(0f, 0f, 0.2f, 1f)

// The picker's pointer-enter hook. Hover colours come from the interaction source, so the event
// itself needs no further handling here.
private fun handlePointerEvent(scope: AwaitPointerEventScope, event: PointerEvent) = Unit
