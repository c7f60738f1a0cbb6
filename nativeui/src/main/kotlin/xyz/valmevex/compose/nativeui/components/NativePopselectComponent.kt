/*
 * Wraps a NativePopover around a dropdown of select options and passes the selection state and
 * callbacks through to NativePopselectDropdownContent. One popover controller is shared by this
 * function and the dropdown content: either the caller's or one remembered here. The dropdown can
 * request repositioning by changing a shared integer state, which restarts a frame-delayed
 * syncPosition call. A change to the options list triggers the same repositioning. The option
 * lookup map is rebuilt only when the options list changes.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize

@Composable
fun NativePopselect(
    options: List<NativeSelectEntry>,
    value: String?,
    onValueChange: ((String?) -> Unit)?,
    modifier: Modifier = Modifier,
    values: List<String> = emptyList(),
    onValuesChange: ((List<String>) -> Unit)? = null,
    multiple: Boolean = false,
    cancelable: Boolean = false,
    disabled: Boolean = false,
    show: Boolean? = null,
    defaultShow: Boolean = false,
    trigger: NativePopoverTrigger = NativePopoverTrigger.Hover,
    placement: NativePopoverPlacement = NativePopoverPlacement.Bottom,
    size: NativeSize = NativeSize.Medium,
    scrollable: Boolean = false,
    virtualScroll: Boolean = false,
    showCheckmark: Boolean = true,
    delayMillis: Int = 100,
    durationMillis: Int = 100,
    keepAliveOnHover: Boolean = true,
    flip: Boolean = true,
    animated: Boolean = true,
    controller: NativePopoverController? = null,
    onUpdateShow: ((Boolean) -> Unit)? = null,
    onClickOutside: (() -> Unit)? = null,
    onValueChangeWithOption: ((String?, NativeSelectOption?) -> Unit)? = null,
    onValuesChangeWithOptions: ((List<String>, List<NativeSelectOption>) -> Unit)? = null,
    renderLabel: (@Composable (NativeSelectOption, Boolean) -> Unit)? = null,
    nodeProps: ((NativeSelectOption) -> NativePopselectNodeProps?)? = null,
    header: (@Composable () -> Unit)? = null,
    action: (@Composable () -> Unit)? = null,
    empty: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // Falls back to a remembered controller when none is given, so the popover, the dropdown
    // content and both effects below all use the same instance.
    val internalController = controller ?: rememberNativePopoverController()
    // Counter shared with the dropdown content; each new value is a new LaunchedEffect key, which
    // cancels and restarts the effect below.
    val syncSignal = remember { mutableIntStateOf(0) }
    // Keyed on options, so the map is rebuilt only when a list unequal to the previous one is
    // passed.
    val optionsById = remember(options) { popselectOptionMap(options) }
    // Re-sync the popover position on the next frame whenever a sync is requested.
    LaunchedEffect(syncSignal.intValue) {
        // Zero means no sync has been requested yet; on first composition the options effect
        // already performs the sync.
        if (syncSignal.intValue == 0) return@LaunchedEffect
        // Suspends until the next frame, so syncPosition runs after the current change rather than
        // in the same pass.
        withFrameNanos { }
        internalController.syncPosition()
    }
    // Re-sync the popover position on the next frame after the options change.
    LaunchedEffect(options) {
        // Also runs on first composition, because the key is present from the start.
        withFrameNanos { }
        internalController.syncPosition()
    }
    // The popover's padding is zeroed, so the dropdown content handles its own spacing; the
    // content also receives the controller and syncSignal so it can request repositioning.
    NativePopover(
        modifier = modifier,
        disabled = disabled,
        show = show,
        defaultShow = defaultShow,
        trigger = trigger,
        placement = placement,
        delayMillis = delayMillis,
        durationMillis = durationMillis,
        keepAliveOnHover = keepAliveOnHover,
        flip = flip,
        animated = animated,
        contentPadding = PaddingValues(0.dp),
        controller = internalController,
        onUpdateShow = onUpdateShow,
        onClickOutside = onClickOutside,
        popover = {
            NativePopselectDropdownContent(
                options = options,
                value = value,
                values = values,
                multiple = multiple,
                size = size,
                scrollable = scrollable,
                virtualScroll = virtualScroll,
                showCheckmark = showCheckmark,
                renderLabel = renderLabel,
                nodeProps = nodeProps,
                header = header,
                action = action,
                empty = empty,
                onValuesChange = onValuesChange,
                onValuesChangeWithOptions = onValuesChangeWithOptions,
                optionMap = optionsById,
                cancelable = cancelable,
                onValueChange = onValueChange,
                onValueChangeWithOption = onValueChangeWithOption,
                onUpdateShow = onUpdateShow,
                popoverController = internalController,
                syncSignal = syncSignal,
            )
        },
        content = content,
    )
}
