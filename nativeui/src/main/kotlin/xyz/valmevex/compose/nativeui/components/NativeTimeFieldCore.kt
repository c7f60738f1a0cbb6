/*
 * Renders a time input field whose text box opens a picker popup anchored below or beside it. The
 * open state is controlled when the caller passes show, and otherwise comes from internal state.
 * The typed text lives in textState, which is rebuilt from the formatted value and resynced
 * whenever the popup is closed. Blur, open, close, pointer-press and dismiss handlers are
 * remembered lambdas that pass the shared state holders (textState, memorizedValue, internalShow)
 * to module-level helpers. The popup is composed only after the first layout pass has recorded the
 * field's bounds.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.IntRect
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus
import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Rendering is split across nativeTimeFieldCore for the field and nativeTimeFieldPopup for the
 * picker, and both read the same state holders created here.
 */
@Composable
fun NativeTimeFieldCore(
        value: NativeTimeValue?,
        onValueChange: (NativeTimeValue?) -> Unit,
        modifier: Modifier = Modifier,
        placeholder: String = "",
        format: String = "HH:mm:ss",
        size: NativeSize = NativeSize.Small,
        status: NativeStatus = NativeStatus.Default,
        bordered: Boolean = true,
        clearable: Boolean = false,
        disabled: Boolean = false,
        placement: NativeTimePickerPlacement? = NativeTimePickerPlacement.BottomStart,
        inputReadonly: Boolean = false,
        actions: List<NativeTimePickerAction>? =
                listOf(NativeTimePickerAction.Now, NativeTimePickerAction.Confirm),
        disabledTime: NativeDatePickerDisabledTime? = null,
        show: Boolean? = null,
        onUpdateShow: ((Boolean) -> Unit)? = null,
        onClear: (() -> Unit)? = null,
        onConfirm: ((NativeTimeValue) -> Unit)? = null,
        onFocus: (() -> Unit)? = null,
        onBlur: (() -> Unit)? = null,
        showIcon: Boolean = false,
        icon: (@Composable () -> Unit)? = null,
        hours: NativeTimePickerUnitSpec? = null,
        minutes: NativeTimePickerUnitSpec? = null,
        seconds: NativeTimePickerUnitSpec? = null,
        use12Hours: Boolean = false,
        controller: NativeTimePickerController? = null,
) {
    val palette = NativeThemeDefaults.palette
    val locale = NativeThemeDefaults.locale
    val localeTag = locale.date.localeTag
    val formItemState = LocalNativeFormItemState.current
    // Both constants go only into the position provider; because that remember is keyed solely on
    // placement, changing them here needs no extra key.
    val popupOffset = 4
    val screenMargin = 8
    // A null placement falls back to BottomStart, and the provider object is rebuilt only when
    // placement changes, not on each recomposition.
    val popupProvider =
            remember(placement) {
                NativeTimePickerPopupPositionProvider(
                        placement ?: NativeTimePickerPlacement.BottomStart,
                        popupOffset,
                        screenMargin
                )
            }

    val inputController = rememberNativeInputController()
    // Read only when show is null, so in controlled mode any writes to it have no visible effect.
    var internalShow = remember { mutableStateOf(false) }
    // For example, show = false keeps the popup closed even if internalShow is true, while show =
    // null defers entirely to internalShow.
    val expanded = show ?: internalShow.value
    // Any of H, h, K or k counts as an hour token: "HH:mm:ss" gives true and "mm:ss" gives false.
    val hasHour = remember(format) { Regex("[HhKk]").containsMatchIn(format) }
    // Only lowercase m is checked, so "HH:mm" gives true, while a format that uses uppercase M and
    // no lowercase m gives false.
    val hasMinute = remember(format) { format.contains('m') }
    // "HH:mm" gives false here, so the popup gets no seconds column for that format.
    val hasSecond = remember(format) { format.contains('s') }
    // A fresh holder is created whenever value, format or localeTag changes, which discards any
    // half-typed text; a null formatting result becomes an empty string.
    var textState = remember(value, format, localeTag) {
        mutableStateOf(nativeFormatTimeValue(value, format, localeTag).orEmpty())
    }
    // Stays null until the first onGloballyPositioned callback, and the popup block below is
    // skipped until then.
    var anchorBounds = remember { mutableStateOf<IntRect?>(null) }
    // Remembered without keys, so it keeps its own copy of value across recompositions and changes
    // only when a helper writes to it.
    var memorizedValue = remember { mutableStateOf(value) }
    // Recomputed on every composition from the current value and the unit and disabled-time rules,
    // then passed to the field for its invalid styling.
    val isDisplayedInvalid =
            nativeIsInvalidTimeValue(value, hours, minutes, seconds, disabledTime)
    // While the popup is closed, the shown text follows the formatted value.
    LaunchedEffect(value, format, expanded) {
        // While the popup is open, typed or picked text is kept as is.
        if (!expanded) {
            textState.value = nativeFormatTimeValue(value, format, localeTag) ?: ""
        }
    }

    // Depends only on the input controller, so it survives value changes.
    val handleFocus: () -> Unit = remember(inputController) {
        { inputController.focus() }
    }
    // The state holders memorizedValue and internalShow are captured but not listed as keys,
    // because their identity never changes; every plain value the helper reads is a key, so a
    // stale value is never used.
    val handleBlur: () -> Unit =
            remember(
                    value,
                    hours,
                    minutes,
                    seconds,
                    disabledTime,
                    onValueChange,
                    textState,
                    format,
                    localeTag,
                    show,
                    onUpdateShow,
                    formItemState,
                    inputController,
            ) {
                {
                    onInputBlur(
                            inputController = inputController,
                            value = value,
                            hours = hours,
                            minutes = minutes,
                            seconds = seconds,
                            disabledTime = disabledTime,
                            onValueChange = onValueChange,
                            format = format,
                            localeTag = localeTag,
                            show = show,
                            onUpdateShow = onUpdateShow,
                            formItemState = formItemState,
                            memorizedValue = memorizedValue,
                            text = textState,
                            internalShow = internalShow,
                    )
                }
            }
    // Takes the same inputs as blur, without the input controller, and routes the open request
    // through onValueCommitted.
    val handleOpen = remember(
            value,
            hours,
            minutes,
            seconds,
            disabledTime,
            onValueChange,
            textState,
            format,
            localeTag,
            show,
            onUpdateShow,
            formItemState
    ) {
        {
            onValueCommitted(
                    value = value,
                    memorizedValue = memorizedValue,
                    hours = hours,
                    minutes = minutes,
                    seconds = seconds,
                    disabledTime = disabledTime,
                    onValueChange = onValueChange,
                    format = format,
                    localeTag = localeTag,
                    show = show,
                    onUpdateShow = onUpdateShow,
                    formItemState = formItemState,
                    text = textState,
                    internalShow = internalShow,
            )
        }
    }
    val handleClose = remember(
            value,
            hours,
            minutes,
            seconds,
            disabledTime,
            onValueChange,
            textState,
            format,
            localeTag,
            show,
            onUpdateShow,
            formItemState
    ) {
        {
            // showPanel = false requests the closed state through the same path as the other show
            // changes.
            updateTimeFieldShow(
                    value = value,
                    hours = hours,
                    minutes = minutes,
                    seconds = seconds,
                    disabledTime = disabledTime,
                    onValueChange = onValueChange,
                    format = format,
                    localeTag = localeTag,
                    show = show,
                    onUpdateShow = onUpdateShow,
                    formItemState = formItemState,
                    memorizedValue = memorizedValue,
                    text = textState,
                    internalShow = internalShow,
                    showPanel = false,
            )
        }
    }

    // The binding is created once, and its targets below are reassigned on every composition so
    // that it always points at the latest handlers.
    val controllerBinding = remember { NativeTimePickerControllerBinding() }
    controllerBinding.disabled = disabled
    controllerBinding.focusTarget = handleFocus
    controllerBinding.blurTarget = handleBlur
    controllerBinding.openTarget = handleOpen
    controllerBinding.closeTarget = handleClose
    // The actions are built once from method references on the stable binding, so the
    // DisposableEffect below does not restart on each recomposition even though the targets
    // change.
    val controllerActions = remember(controllerBinding) {
        NativeTimePickerControllerActions(
                focus = controllerBinding::focus,
                blur = controllerBinding::blur,
                open = controllerBinding::open,
                close = controllerBinding::close,
        )
    }
    // Restarts only when the controller instance changes, and bindNativeTimePickerController must
    // return the disposal result because it is the block's last expression.
    DisposableEffect(controller, controllerActions) {
        bindNativeTimePickerController(
                controller = controller,
                controllerActions = controllerActions,
        )
    }

    // Also keyed on disabled and expanded, because these are passed by value and a stale copy
    // would evaluate presses against an old open or disabled state.
    val handleOutsidePointer: AwaitPointerEventScope.(PointerEvent) -> Unit =
            remember(
                    disabled,
                    expanded,
                    value,
                    hours,
                    minutes,
                    seconds,
                    disabledTime,
                    onValueChange,
                    textState,
                    format,
                    localeTag,
                    show,
                    onUpdateShow,
                    formItemState,
            ) {
                { event ->
                    onPointerPressed(
                            disabled = disabled,
                            expanded = expanded,
                            value = value,
                            memorizedValue = memorizedValue,
                            hours = hours,
                            minutes = minutes,
                            seconds = seconds,
                            disabledTime = disabledTime,
                            onValueChange = onValueChange,
                            format = format,
                            localeTag = localeTag,
                            show = show,
                            onUpdateShow = onUpdateShow,
                            formItemState = formItemState,
                            text = textState,
                            internalShow = internalShow,
                    )
                }
            }

    // The press handler is added to the caller's modifier, so it applies to the whole outer Box
    // that wraps both the field and the popup anchor.
    val pointerModifier = modifier.nativeOnPointerEvent(
            eventType = PointerEventType.Press,
            onEvent = handleOutsidePointer
    )
    // Remembered without keys, because the only captured value is the stable anchorBounds holder.
    val updateAnchorBounds: (LayoutCoordinates) -> Unit =
            remember {
                { coordinates -> updateAnchorBounds(anchorBounds, coordinates) }
            }

    // Setting propagateMinConstraints to false keeps the caller's minimum size from being forced
    // onto the field inside.
    Box(
            modifier = pointerModifier.onGloballyPositioned(updateAnchorBounds),
            contentAlignment = Alignment.TopStart,
            propagateMinConstraints = false
    ) {
        NativeFormIsolatedContent {
            // Arguments are positional, so their order must match nativeTimeFieldCore's parameter
            // list exactly; swapping two of the same type, such as the Booleans, would still
            // compile.
            nativeTimeFieldCore(isDisplayedInvalid, showIcon, clearable, textState, onValueChange, format, localeTag, placeholder, size, status, disabled, inputReadonly, bordered, onFocus, formItemState, expanded, hours, minutes, seconds, disabledTime, value, onBlur, onClear, inputController, icon)
        }

        // Keeps the popup out of composition until the field has a measured position to anchor to.
        if (anchorBounds.value != null) {
            val popupShape =
                    RoundedCornerShape(NativeThemeDefaults.metrics.radiusMedium)
            // Uses the same BottomStart fallback as the position provider, so the animation origin
            // matches the side the popup opens on.
            val popupTransformOrigin = nativeTimePickerTransformOrigin(placement ?: NativeTimePickerPlacement.BottomStart)
            // Remembered inside the conditional block, so it is created only once the anchor
            // bounds exist.
            val handlePopupDismiss =
                    remember(
                            value,
                            hours,
                            minutes,
                            seconds,
                            disabledTime,
                            textState,
                            format,
                            localeTag,
                            onValueChange,
                            show,
                            onUpdateShow,
                            formItemState,
                    ) {
                        {
                            // Dismissal goes through onValueUpdated with the full state, including
                            // the holders, rather than only flipping the open flag.
                            onValueUpdated(
                                    value = value,
                                    hours = hours,
                                    minutes = minutes,
                                    seconds = seconds,
                                    disabledTime = disabledTime,
                                    format = format,
                                    localeTag = localeTag,
                                    text = textState,
                                    onValueChange = onValueChange,
                                    show = show,
                                    onUpdateShow = onUpdateShow,
                                    formItemState = formItemState,
                                    memorizedValue = memorizedValue,
                                    internalShow = internalShow,
                            )
                        }
                    }
            // The layer stays composed and only its visible flag follows expanded, so the 200 ms
            // exit animation can play after closing; the content arguments are positional and must
            // match nativeTimeFieldPopup's order.
            NativePopupLayer(
                    visible = expanded,
                    content = { popupMotion ->
                        nativeTimeFieldPopup(popupTransformOrigin, popupShape, value, onValueChange, hours, minutes, seconds, disabledTime, textState, format, localeTag, show, onUpdateShow, formItemState, inputController, onConfirm, actions, use12Hours, hasHour, hasMinute, hasSecond, memorizedValue, internalShow, popupMotion)
                    },
                    popupPositionProvider = popupProvider,
                    focusable = true,
                    exitDurationMillis = 200,
                    onDismissRequest = handlePopupDismiss
            )
        }
    }
}
