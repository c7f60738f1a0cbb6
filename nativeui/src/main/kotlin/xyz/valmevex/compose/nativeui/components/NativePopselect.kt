/*
 * Wraps the string-keyed NativePopselect so callers can pass typed entries and get typed values
 * back. Each typed entry is converted to a string entry, and a key-to-option map is built from the
 * same list. Selected values become keys through nativeTypedSelectKey. Every callback, label
 * renderer and node-props resolver from the string component looks its key up in that map before
 * reaching the typed lambda the caller supplied.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import xyz.valmevex.compose.nativeui.core.NativeSize

typealias NativePopselectRenderLabel = (option: NativeSelectOption, selected: Boolean) -> Unit
typealias NativePopselectNodePropsResolver = (option: NativeSelectOption) -> NativePopselectNodeProps

/** Typed select/dropdown wrapper. Pass typed options and receive typed values from change callbacks. */
@Composable
fun <T> NativeTypedPopselect(
    options: List<NativeTypedSelectEntry<T>>,
    value: T?,
    onValueChange: ((T) -> Unit)?,
    modifier: Modifier = Modifier,
    values: List<T> = emptyList(),
    onValuesChange: ((List<T>) -> Unit)? = null,
    multiple: Boolean = false,
    cancelable: Boolean = false,
    disabled: Boolean = false,
    show: Boolean? = null,
    defaultShow: Boolean = false,
    trigger: NativePopoverTrigger? = NativePopoverTrigger.Hover,
    placement: NativePopoverPlacement? = NativePopoverPlacement.Bottom,
    size: NativeSize? = NativeSize.Medium,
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
    onValueChangeWithOption: ((T, NativeTypedSelectOption<T>) -> Unit)? = null,
    onValuesChangeWithOptions: ((List<T>, List<NativeTypedSelectOption<T>>) -> Unit)? = null,
    renderLabel: (@Composable (option: NativeTypedSelectOption<T>, selected: Boolean) -> Unit)? = null,
    nodeProps: ((option: NativeTypedSelectOption<T>) -> NativePopselectNodeProps)? = null,
    header: (@Composable () -> Unit)? = null,
    action: (@Composable () -> Unit)? = null,
    empty: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // The map and the string options are remembered against options, so both are rebuilt together
    // whenever the list changes and stay in step.
    val typedOptionMap = remember(options) { typedPopselectOptionMap(options) }
    val stringOptions = remember(options) { options.map { it.toNativePopselectEntry() } }
    // This is recomputed on each recomposition. A null value gives a null key, which the string
    // component receives as no selection.
    val selectedKey = value?.let { nativeTypedSelectKey(it) }
    val selectedKeys = remember(values) { values.map { nativeTypedSelectKey(it) } }
    // When onValueChange is null, the string component gets no single-change handler at all.
    // Otherwise a null selection from it is dropped instead of being passed to the typed callback.
    val singleChange = onValueChange?.let { change ->
        remember(change, typedOptionMap) {
            { next: String? -> if (next != null) typedSingleChange(change, typedOptionMap, next) }
        }
    }
    val multiChange = onValuesChange?.let { change ->
        remember(change, typedOptionMap) {
            { next: List<String> -> typedMultiChange(change, typedOptionMap, next) }
        }
    }
    // Unlike the handlers above, this one is always passed down, even when onValueChangeWithOption
    // is null; in that case typedOptionChange finds no callback and does nothing.
    val optionChange = remember(onValueChangeWithOption, typedOptionMap) {
        { next: String?, option: NativeSelectOption? ->
            if (next != null && option != null) typedOptionChange(onValueChangeWithOption, typedOptionMap, next, option)
        }
    }
    val optionsChange = remember(onValuesChangeWithOptions, typedOptionMap) {
        { next: List<String>, optionList: List<NativeSelectOption> ->
            typedOptionsChange(onValuesChangeWithOptions, typedOptionMap, next, optionList)
        }
    }
    // This lambda is not remembered, so a new instance reaches NativePopselect on each
    // recomposition.
    val renderLabelFn = renderLabel?.let { typedRender ->
        @Composable { option: NativeSelectOption, selected: Boolean ->
            typedRenderLabel(typedOptionMap, typedRender, option, selected)
        }
    }
    val nodePropsFn = nodeProps?.let { typedNodeProps ->
        remember(typedOptionMap, typedNodeProps) {
            { option: NativeSelectOption -> typedNodePropsFor(typedOptionMap, typedNodeProps, option) }
        }
    }

    // Null trigger, placement or size fall back to the same defaults the parameters declare,
    // because NativePopselect receives these as non-null values.
    NativePopselect(
        options = stringOptions,
        value = selectedKey,
        onValueChange = singleChange,
        modifier = modifier,
        values = selectedKeys,
        onValuesChange = multiChange,
        multiple = multiple,
        cancelable = cancelable,
        disabled = disabled,
        show = show,
        defaultShow = defaultShow,
        trigger = trigger ?: NativePopoverTrigger.Hover,
        placement = placement ?: NativePopoverPlacement.Bottom,
        size = size ?: NativeSize.Medium,
        scrollable = scrollable,
        virtualScroll = virtualScroll,
        showCheckmark = showCheckmark,
        delayMillis = delayMillis,
        durationMillis = durationMillis,
        keepAliveOnHover = keepAliveOnHover,
        flip = flip,
        animated = animated,
        controller = controller,
        onUpdateShow = onUpdateShow,
        onClickOutside = onClickOutside,
        onValueChangeWithOption = optionChange,
        onValuesChangeWithOptions = optionsChange,
        renderLabel = renderLabelFn,
        nodeProps = nodePropsFn,
        header = header,
        action = action,
        empty = empty,
        content = content,
    )
}

// Options are keyed by the string form of their value; every callback maps keys back through
// the typed option map, skipping keys that no option holds.
internal fun nativeTypedSelectKey(value: Any?): String = value.toString()

/**
 * Example: if the map holds "1" for the Int value 1, next = "1" calls change(1), while next = "9"
 * makes no call.
 */
private fun <T> typedSingleChange(change: (T) -> Unit, map: Map<String, NativeTypedSelectOption<T>>, next: String) {
    map[next]?.let { change(it.value) }
}

private fun <T> typedMultiChange(change: (List<T>) -> Unit, map: Map<String, NativeTypedSelectOption<T>>, next: List<String>) {
    // Unknown keys are dropped, and the callback still fires. Keys ["1", "9", "2"] give [1, 2],
    // and if every key is unknown it receives an empty list.
    change(next.mapNotNull { map[it] }.map { it.value })
}

private fun <T> typedOptionChange(
    change: ((T, NativeTypedSelectOption<T>) -> Unit)?,
    map: Map<String, NativeTypedSelectOption<T>>,
    next: String,
    option: NativeSelectOption,
) {
    // The typed option passed on comes from the map, not from the string option argument, so the
    // value and the option always belong to the same entry.
    map[next]?.let { change?.invoke(it.value, it) }
}

private fun <T> typedOptionsChange(
    change: ((List<T>, List<NativeTypedSelectOption<T>>) -> Unit)?,
    map: Map<String, NativeTypedSelectOption<T>>,
    next: List<String>,
    optionList: List<NativeSelectOption>,
) {
    // The two lists are built separately: values come from the keys, while options are matched by
    // each string option's value. Entries missing from the map are dropped from either list.
    change?.invoke(next.mapNotNull { map[it] }.map { it.value }, optionList.mapNotNull { map[it.value] })
}

@Composable
private fun <T> typedRenderLabel(
    map: Map<String, NativeTypedSelectOption<T>>,
    render: @Composable (NativeTypedSelectOption<T>, Boolean) -> Unit,
    option: NativeSelectOption,
    selected: Boolean,
) {
    // A string option with no typed entry renders no label.
    map[option.value]?.let { render(it, selected) }
}

/**
 * Options with no typed entry get a default NativePopselectNodeProps instead of a call to the
 * typed resolver.
 */
private fun <T> typedNodePropsFor(
    map: Map<String, NativeTypedSelectOption<T>>,
    nodeProps: (NativeTypedSelectOption<T>) -> NativePopselectNodeProps,
    option: NativeSelectOption,
): NativePopselectNodeProps = map[option.value]?.let(nodeProps) ?: NativePopselectNodeProps()
