package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Provides a single-selection radio group for [NativeRadioButton] children.
 *
 * @param value Optional controlled value.
 * @param defaultValue Initial value used by uncontrolled radio groups.
 * @param controlled Marks the group as controlled even when [value] is null.
 * @param name Group name carried by the group state.
 * @param size Shared group size. Resolved through the form-field state, falling back to the theme's radio size and
 * then [NativeSize.Medium].
 * @param disabled Shared disabled state, resolved through the form-field state.
 * @param onUpdateValue Callback used when the child selection changes.
 * @param content Group content containing [NativeRadioButton] entries.
 */
@Composable
public fun NativeRadioGroup(
    value: Any? = null,
    defaultValue: Any? = null,
    controlled: Boolean = false,
    name: String? = null,
    size: NativeSize? = null,
    disabled: Boolean? = null,
    modifier: Modifier = Modifier,
    onUpdateValue: ((Any?) -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // Unkeyed, so defaultValue is read only on first composition and later changes to it are
    // ignored.
    val uncontrolledValue = remember {
        mutableStateOf(defaultValue)
    }
    val isControlled = nativeRadioGroupIsControlled(
        value = value,
        controlled = controlled,
    )
    val mergedValue = nativeRadioGroupResolvedValue(
        value = value,
        uncontrolledValue = uncontrolledValue.value,
        controlled = controlled,
    )
    val buttonTrack = remember {
        NativeRadioButtonTrackContext()
    }
    val keyboardRegistry = remember {
        NativeRadioKeyboardRegistry()
    }
    // Theme radio size first, then Medium. Used when size resolves to nothing.
    val fallbackSize = NativeThemeDefaults.componentDefaults.radio?.size ?: NativeSize.Medium
    val formFieldState = rememberNativeFormFieldState(
        size = size,
        disabled = disabled,
        status = null,
        defaultSize = fallbackSize,
    )
    val groupHasFocus = remember {
        mutableStateOf(false)
    }
    // Keyed on every value the updateValue lambda captures, so a new state object is built
    // whenever the selection, control mode or callback changes, and the lambda never acts on a
    // stale mergedValue.
    val groupState = remember(
        mergedValue,
        isControlled,
        formFieldState,
        name,
        onUpdateValue,
        keyboardRegistry,
    ) {
        NativeRadioGroupState(
            value = mergedValue,
            disabled = formFieldState.disabled,
            size = formFieldState.size,
            name = name,
            update = { next ->
                nativeRadioGroupOnValueChange(
                    mergedValue = mergedValue,
                    isControlled = isControlled,
                    onUpdateValue = onUpdateValue,
                    formFieldState = formFieldState,
                    uncontrolledValue = uncontrolledValue,
                    next = next,
                )
            },
            keyboardRegistry = keyboardRegistry,
        )
    }

    CompositionLocalProvider(
        LocalNativeRadioGroup provides groupState,
        LocalNativeRadioButtonTrack provides buttonTrack,
    ) {
        NativeRadioGroupContent(modifier, formFieldState, groupHasFocus, content)
    }
}


// Keeps a keyboard binding for one radio item in sync with the group's keyboard registry.
@Composable
internal fun bindNativeRadioKeyboardItem(
    group: NativeRadioGroupState?,
    itemKey: Any,
    enabled: Boolean,
    requestFocus: () -> Unit,
    select: () -> Unit,
) {
    val registry = group?.keyboardRegistry
    // A new binding is made only when the registry or key changes. The effect below then disposes
    // the old one.
    val binding = remember(registry, itemKey) {
        NativeRadioKeyboardItemBinding(itemKey)
    }
    // Runs after each successful composition, so the binding always holds the newest callbacks and
    // enabled flag without being recreated.
    SideEffect {
        binding.enabled = enabled
        binding.focusAction = requestFocus
        binding.selectAction = select
    }
    // Disposes the binding from the registry when it leaves composition or is replaced. Outside a
    // group the registry is null and nothing is disposed.
    DisposableEffect(registry, binding) {
        registry?.register(binding)
        onDispose {
            val currentRegistry = registry
            if (currentRegistry != null) {
                currentRegistry.unregister(binding.key)
            }
        }
    }
}
