/*
 * Keeps the picker's colour as uncontrolled local Compose state and renders NativeColorPickerImpl
 * with it. The state starts from defaultValue, or from deriveDefaultColor when defaultValue is
 * null. Commits from the implementation come back through one callback, which writes the state and
 * then tells the caller. Visibility is not held here; show and defaultShow are passed on
 * unchanged.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import xyz.valmevex.compose.nativeui.core.NativeSize

// Composable entry point: resolves the parameter defaults, keeps the colour state and the
// update callback, and passes everything on to NativeColorPickerImpl.
@Composable
fun NativeColorPicker(
    modifier: Modifier = Modifier,
    defaultValue: String? = null,
    show: Boolean? = null,
    defaultShow: Boolean = false,
    modes: List<NativeColorPickerMode> = listOf(
        NativeColorPickerMode.Rgb,
        NativeColorPickerMode.Hex,
        NativeColorPickerMode.Hsl,
    ),
    placement: NativeColorPickerPlacement = NativeColorPickerPlacement.BottomStart,
    showAlpha: Boolean = true,
    showPreview: Boolean = false,
    swatches: List<String>? = null,
    disabled: Boolean? = null,
    actions: List<NativeColorPickerAction>? = null,
    internalActions: List<NativeColorPickerInternalAction>? = null,
    size: NativeSize? = null,
    renderLabel: @Composable ((String) -> Unit)? = null,
    label: @Composable ((String) -> Unit)? = null,
    action: @Composable (ColumnScope.() -> Unit)? = null,
    trigger: @Composable ((String, () -> Unit) -> Unit)? = null,
    onComplete: ((String) -> Unit)? = null,
    onConfirm: ((String) -> Unit)? = null,
    onClear: (() -> Unit)? = null,
    onUpdateShow: ((Boolean) -> Unit)? = null,
    onUpdateValue: ((String) -> Unit)? = null,
    controller: NativeColorPickerController? = null,
) {
    // The keys reset the colour: when defaultValue, modes or showAlpha changes, a picked colour is
    // dropped and the state is seeded again. Lists compare by content, so a fresh but equal modes
    // list does not reset it.
    var uncontrolledValue by remember(defaultValue, modes, showAlpha) {
        mutableStateOf<String?>(defaultValue ?: deriveDefaultColor(modes, showAlpha))
    }
    // Reading the state here subscribes this composable, so each commit recomposes it and passes
    // the new value down.
    val currentValue = uncontrolledValue

    // Memoized by the compiler, keyed on the state holder and onUpdateValue.
    val stableOnUpdate: (String?) -> Unit = { newValue: String? ->
        uncontrolledValue = newValue
        // A cleared value is kept locally; the caller hears of it through onClear.
        newValue?.let { onUpdateValue?.invoke(it) }
    }

    // Callers cannot supply the value directly. onUpdateValue is not passed on; it is reached only
    // through onValueCommit.
    NativeColorPickerImpl(
        value = currentValue,
        onValueCommit = stableOnUpdate,
        modifier = modifier,
        show = show,
        defaultShow = defaultShow,
        modes = modes,
        placement = placement,
        showAlpha = showAlpha,
        showPreview = showPreview,
        swatches = swatches,
        disabled = disabled,
        actions = actions,
        internalActions = internalActions,
        size = size,
        renderLabel = renderLabel,
        label = label,
        action = action,
        trigger = trigger,
        onComplete = onComplete,
        onConfirm = onConfirm,
        onClear = onClear,
        onUpdateShow = onUpdateShow,
        controller = controller,
    )
}
