package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

private val NativeRadioEasing = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)

/**
 * A null default lets a NativeRadio placed outside any group see that it has no group.
 */
private val LocalNativeRadioGroup = staticCompositionLocalOf<NativeRadioGroupState?> { null }

private val LocalNativeRadioButtonTrack = staticCompositionLocalOf<NativeRadioButtonTrackContext?> { null }

// Maps a size token to the radio's dimensions and label font size.
private fun nativeRadioSpec(size: NativeSize): NativeRadioSpec =
    when (size) {
        NativeSize.Tiny -> NativeRadioSpec(14.dp, 6.dp, 12, 24.dp, 14.dp, 2.dp)
        NativeSize.Small -> NativeRadioSpec(14.dp, 6.dp, 14, 28.dp, 14.dp, 3.dp)
        NativeSize.Medium -> NativeRadioSpec(16.dp, 8.dp, 14, 34.dp, 14.dp, 3.dp)
        NativeSize.Large -> NativeRadioSpec(18.dp, 10.dp, 15, 40.dp, 14.dp, 4.dp)
    }

/**
 * Creates and remembers a [NativeRadioController].
 */
@Composable
public fun rememberNativeRadioController(): NativeRadioController = remember { NativeRadioController() }

/**
 * A radio group that manages mutual exclusion between child [NativeRadio] components.
 *
 * Supports two modes:
 * - **Controlled**: Pass [value] and [onUpdateValue] to control the selected value.
 * - **Uncontrolled**: Pass [defaultValue] to let the group manage selection internally.
 *
 * The group provides its value, size, disabled state, and name to all child radios via [LocalNativeRadioGroup].
 *
 * ```kotlin
 * NativeRadioGroup(
 *     value = selectedFruit,
 *     onUpdateValue = { selectedFruit = it },
 * ) {
 *     NativeRadio(value = "apple", label = { Text("Apple") })
 *     NativeRadio(value = "banana", label = { Text("Banana") })
 *     NativeRadio(value = "cherry", label = { Text("Cherry") })
 * }
 * ```
 *
 * @param value The currently selected value for controlled mode. Controlled mode is used when this or [onUpdateValue] is non-null.
 * @param defaultValue The initial selected value for uncontrolled mode. Ignored in controlled mode.
 * @param name An optional name for form field serialization, shared by all child radios.
 * @param size The size of child radios. If null, falls back to the theme's radio defaults.
 * @param disabled Whether all child radios are disabled.
 * @param modifier The modifier to apply to the group container.
 * @param onUpdateValue Callback invoked when the group's selected value changes.
 * @param content Slot for [NativeRadio] child composables.
 */
@Composable
public fun NativeRadioGroup(
    value: Any? = null,
    defaultValue: Any? = null,
    name: String? = null,
    size: NativeSize? = null,
    disabled: Boolean? = null,
    modifier: Modifier = Modifier,
    onUpdateValue: ((Any?) -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // Keyed on defaultValue, so changing the default discards any selection made inside an
    // uncontrolled group.
    val uncontrolledValue = remember(defaultValue) { mutableStateOf(defaultValue) }
    // Controlled mode starts as soon as either argument is non-null, so passing only onUpdateValue
    // gives a controlled group whose selection is null until the caller supplies a value.
    val controlled = value != null || onUpdateValue != null
    val mergedValue = if (controlled) value else uncontrolledValue.value
    // Remembered without keys, so every radio in this group shares one track context for the
    // lifetime of the group.
    val buttonTrack = remember { NativeRadioButtonTrackContext() }

    // Get defaults from theme
    val groupDefaults = NativeThemeDefaults.getComponentDefaults().radio
    // Medium applies only when the theme gives no radio defaults. An explicit size argument still
    // overrides both.
    val groupSize = groupDefaults?.size ?: NativeSize.Medium
    val formField =
        rememberNativeFormFieldState(
            size = size,
            disabled = disabled,
            feedbackStatus = null,
            defaultSize = groupSize,
        )
    // Counts how many child radios hold focus. It is remembered outside groupState so the count
    // survives each rebuild.
    val focusedItemCount = remember { mutableIntStateOf(0) }

    // Rebuilt whenever these keys change, because the callbacks capture mergedValue and would
    // otherwise act on a stale selection.
    val groupState =
        remember(mergedValue, controlled, formField, name, onUpdateValue) {
            NativeRadioGroupState(
                value = mergedValue,
                disabled = formField.disabled,
                size = formField.size,
                name = name,
                onItemValueChange = { next ->
                    onRadioValueChange(
                        mergedValue = mergedValue,
                        controlled = controlled,
                        onUpdateValue = onUpdateValue,
                        formFieldState = formField,
                        uncontrolledValue = uncontrolledValue,
                        next = next,
                    )
                },
                onItemFocusChange = { hasFocus ->
                    onRadioFocusChange(
                        formFieldState = formField,
                        focusedItemCount = focusedItemCount,
                        hasFocus = hasFocus,
                    )
                },
            )
        }

    // The locals are static, so a new groupState recomposes the whole content rather than only the
    // radios that read it.
    CompositionLocalProvider(
        LocalNativeRadioGroup provides groupState,
        LocalNativeRadioButtonTrack provides buttonTrack,
    ) {
        NativeRadioGroupContent(
            modifier = modifier,
            content = content,
        )
    }
}
