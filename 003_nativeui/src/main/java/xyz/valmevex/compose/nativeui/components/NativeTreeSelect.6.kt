package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent
import xyz.valmevex.compose.nativeui.theme.NativeInputTokens
import xyz.valmevex.compose.nativeui.theme.NativeLocale
import xyz.valmevex.compose.nativeui.theme.NativeSelectTokens

/**
 * Popup body of the tree select, stacked top to bottom: optional header, the tree, then optional
 * action. Each optional part brings its own 1dp divider, so no divider is drawn when that part is
 * null.
 */
@Composable
private fun nativeTreeSelectPopupContent(
    consistentMenuWidth: Boolean,
    width: Dp,
    transformOrigin: TransformOrigin,
    menuShape: RoundedCornerShape,
    tokens: NativeSelectTokens,
    header: (@Composable () -> Unit)?,
    virtualScroll: Boolean,
    menuMaxHeightResolved: Dp,
    supportsMouseHover: Boolean,
    action: (@Composable () -> Unit)?,
    inputTokens: NativeInputTokens,
    checkable: Boolean,
    checkedKeysForTree: List<Any?>,
    mergedIndeterminateKeys: List<Any?>?,
    selectedKeysForTree: List<Any?>,
    options: List<NativeTreeOption<*>>,
    showLine: Boolean,
    multiple: Boolean,
    mergedCascade: Boolean,
    defaultExpandAll: Boolean,
    allowCheckingNotLoaded: Boolean,
    checkStrategy: NativeTreeCheckStrategy,
    indent: Dp,
    mergedExpandedKeysForTree: List<Any?>?,
    defaultExpandedKeys: List<Any?>,
    filter: ((queryText: String, pattern: NativeTreeOption<*>) -> Boolean)?,
    onLoad: (suspend (node: NativeTreeOption<*>) -> Unit)?,
    treeController: NativeTreeController?,
    renderLabel: (@Composable (option: NativeTreeOption<*>) -> Unit)?,
    renderPrefix: (@Composable (option: NativeTreeOption<*>) -> Unit)?,
    renderSuffix: (@Composable (option: NativeTreeOption<*>) -> Unit)?,
    renderSwitcherIcon: (@Composable (node: NativeTreeOption<*>, expanded: Boolean, selected: Boolean, checked: Boolean, loading: Boolean) -> Unit)?,
    nodeProps: ((node: NativeTreeOption<*>) -> Modifier)?,
    overrideDefaultNodeClickBehavior: ((node: NativeTreeOption<*>) -> NativeTreeNodeClickBehavior)?,
    expandedKeys: List<Any?>?,
    onUpdateExpandedKeys: ((keys: List<Any?>, option: NativeTreeOption<*>?, meta: NativeTreeExpandedMeta?) -> Unit)?,
    onValuesChange: ((value: List<Any?>) -> Unit)?,
    onUpdateValues: ((value: List<Any?>, meta: NativeTreeCheckMeta?) -> Unit)?,
    optionByKey: Map<Any?, NativeTreeOption<*>>,
    formFieldState: NativeFormFieldState,
    filterable: Boolean,
    clearFilterAfterSelect: Boolean,
    onValueChange: ((value: Any?) -> Unit)?,
    onUpdateValue: ((value: Any?, meta: NativeTreeSelectMeta?) -> Unit)?,
    expanded: Boolean,
    focusManager: FocusManager,
    resolvedDisabled: Boolean,
    show: Boolean?,
    onShowChange: ((show: Boolean) -> Unit)?,
    onUpdateIndeterminateKeys: ((keys: List<Any?>, option: NativeTreeOption<*>?) -> Unit)?,
    watchProps: Set<NativeTreeWatchProp>,
    queryState: MutableState<String>,
    innerExpandedKeysState: MutableState<List<Any?>?>,
    uncontrolledValuesState: MutableState<List<Any?>>,
    requestInputFocusSignal: MutableIntState,
    uncontrolledValueState: MutableState<Any?>,
    requestTriggerFocusSignal: MutableIntState,
    innerShowState: MutableState<Boolean?>,
    requestTreeFocusSignal: MutableIntState,
    empty: (@Composable () -> Unit)?,
    locale: NativeLocale,
    popupMotion: NativeOverlayScaleMotion,
) {
    // A consistent menu width pins the menu to the trigger width. Otherwise the width is at least
    // the trigger width and grows to the widest row through intrinsic max width.
    val treeMenuWidthModifier = if (consistentMenuWidth) {
        Modifier.width(width)
    } else {
        Modifier.defaultMinSize(minWidth = width).width(IntrinsicSize.Max)
    }
    Column(
        modifier = Modifier
            .then(treeMenuWidthModifier)
            .nativeOverlayScaleLayer(
                motion = popupMotion,
                transformOrigin = transformOrigin,
                shadowBlurRadius = 8.dp,
                shadowShape = menuShape,
            )
            .background(tokens.menuBackground, menuShape)
            .border(1.dp, tokens.menuBorder, menuShape),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
            header?.let { content ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = tokens.headerActionPaddingHorizontal,
                            vertical = tokens.headerActionPaddingVertical,
                        ),
                ) {
                    content()
                }
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 1.dp)
                        .background(inputTokens.border),
                )
            }

            val treeMenuWidthResolved = consistentMenuWidth
            // Virtual scrolling is enabled only when the width is pinned. In the intrinsic-width
            // case the tree is laid out fully inside a plain vertical scroll instead.
            val useTreeVirtualScroll = treeMenuWidthResolved && virtualScroll
            val treeBodyScrollState = rememberScrollState()
            val treeMenuHovered = remember { mutableStateOf(false) }
            // Hover tracking lets the scrollbar show only while the pointer is over the menu.
            val treeMenuPointerModifier = Modifier
                .fillMaxWidth()
                .heightIn(max = menuMaxHeightResolved)
                .then(
                    if (supportsMouseHover) {
                        // The remembered lambdas keep the pointer modifiers stable across
                        // recompositions, so the Enter and Exit handlers are not rebuilt each
                        // time.
                        Modifier
                            .nativeOnPointerEvent(
                                eventType = PointerEventType.Enter,
                                onPointerEvent = remember {
                                    { _: AwaitPointerEventScope, _: PointerEvent -> treeMenuHovered.value = true }
                                },
                            )
                            .nativeOnPointerEvent(
                                eventType = PointerEventType.Exit,
                                onPointerEvent = remember {
                                    { _: AwaitPointerEventScope, _: PointerEvent -> treeMenuHovered.value = false }
                                },
                            )
                    } else {
                        Modifier
                    },
                )
            Box(
                modifier = treeMenuPointerModifier
                    .padding(vertical = tokens.menuVerticalPadding),
                contentAlignment = Alignment.TopStart,
                propagateMinConstraints = false,
            ) {
                NativeTree(
                    options = options,
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(
                            if (useTreeVirtualScroll) {
                                // With virtual scrolling the tree caps its own height and scrolls
                                // internally. The outer scroll state and custom scrollbar are then
                                // unused.
                                Modifier.heightIn(max = menuMaxHeightResolved)
                            } else {
                                // This scroll state also drives the custom scrollbar below, so
                                // both must share the same instance.
                                Modifier.verticalScroll(treeBodyScrollState)
                            },
                        ),
                    blockLine = true,
                    showLine = showLine,
                    showIrrelevantNodes = true,
                    animated = false,
                    virtualScroll = useTreeVirtualScroll,
                    selectable = true,
                    expandOnClick = !checkable,
                    cancelable = multiple,
                    multiple = multiple,
                    checkable = checkable,
                    cascade = mergedCascade,
                    defaultExpandAll = defaultExpandAll,
                    allowCheckingNotLoaded = allowCheckingNotLoaded,
                    draggable = false,
                    checkStrategy = checkStrategy,
                    indent = indent,
                    query = queryState.value,
                    expandedKeys = mergedExpandedKeysForTree,
                    defaultExpandedKeys = defaultExpandedKeys,
                    checkedKeys = if (checkable) checkedKeysForTree else emptyList(),
                    indeterminateKeys = if (checkable) mergedIndeterminateKeys else null,
                    selectedKeys = if (checkable) emptyList() else selectedKeysForTree,
                    filter = filter,
                    onLoad = onLoad,
                    controller = treeController,
                    renderLabel = renderLabel,
                    renderPrefix = renderPrefix,
                    renderSuffix = renderSuffix,
                    renderSwitcherIcon = renderSwitcherIcon,
                    nodeProps = nodeProps,
                    overrideDefaultNodeClickBehavior = overrideDefaultNodeClickBehavior,
                    onUpdateExpandedKeys = remember(expandedKeys, onUpdateExpandedKeys) {
                        { keys, option, meta ->
                            if (expandedKeys == null) {
                                // Expanded keys are stored locally only when the caller does not
                                // control them (expandedKeys is null). The callback fires in both
                                // cases.
                                innerExpandedKeysState.value = keys
                            }
                            onUpdateExpandedKeys?.invoke(keys, option, meta)
                        }
                    },
                    onUpdateCheckedKeys = remember(multiple, onValuesChange, onUpdateValues, optionByKey, formFieldState, filterable, clearFilterAfterSelect, onValueChange, onUpdateValue, expanded, focusManager, resolvedDisabled, show, onShowChange) {
                        { keys, _, meta ->
                            onValuesChange?.invoke(keys)
                            if (onValuesChange == null) {
                                // Without onValuesChange the values are kept here, normalised
                                // through toSelectValueKey. A caller that supplies onValuesChange
                                // owns the list instead.
                                uncontrolledValuesState.value = keys.map { it.toSelectValueKey() }
                            }
                            onUpdateValues?.invoke(keys, meta)
                            val metaPrimary = meta?.option
                            // The primary value is the key of the option that triggered the
                            // change, falling back to the first key. For example, keys [a, b] with
                            // meta option c emit c. When keys are empty and there is no meta,
                            // nothing below runs, so single-value callbacks and the form field see
                            // no clear.
                            val primaryToEmit = metaPrimary?.key?.toSelectValueKey() ?: keys.firstOrNull()
                            if (primaryToEmit != null) {
                                // The form field is notified only when it is not the no-op
                                // instance. The comparison is by identity, not equality.
                                if (formFieldState !== NoopNativeFormFieldState) {
                                    formFieldState.handleInput(primaryToEmit)
                                }
                                onValueChange?.invoke(primaryToEmit)
                                // When the change carries no option, the option is looked up by
                                // key. A key missing from optionByKey yields a null option.
                                onUpdateValue?.invoke(primaryToEmit, toSelectMeta(metaPrimary ?: optionByKey[primaryToEmit]))
                                if (onValueChange == null) {
                                    uncontrolledValueState.value = primaryToEmit
                                }
                            }
                        }
                    },
                    onUpdateIndeterminateKeys = onUpdateIndeterminateKeys,
                    onUpdateSelectedKeys = remember(multiple, onValuesChange, onUpdateValues, optionByKey, formFieldState, filterable, clearFilterAfterSelect, onValueChange, onUpdateValue, expanded, focusManager, resolvedDisabled, show, onShowChange) {
                        { keys, _, meta ->
                            onValuesChange?.invoke(keys)
                            if (onValuesChange == null) {
                                uncontrolledValuesState.value = keys.map { it.toSelectValueKey() }
                            }
                            // Unlike the checked path, selection changes pass no meta to
                            // onUpdateValues.
                            onUpdateValues?.invoke(keys, null)
                            val metaPrimary = meta?.option
                            val primaryToEmit = metaPrimary?.key?.toSelectValueKey() ?: keys.firstOrNull()
                            if (primaryToEmit != null) {
                                if (formFieldState !== NoopNativeFormFieldState) {
                                    formFieldState.handleInput(primaryToEmit)
                                }
                                onValueChange?.invoke(primaryToEmit)
                                onUpdateValue?.invoke(primaryToEmit, toSelectMeta(metaPrimary ?: optionByKey[primaryToEmit]))
                                if (onValueChange == null) {
                                    uncontrolledValueState.value = primaryToEmit
                                }
                            }
                            // Only single mode moves focus back to the input after a pick.
                            // Incrementing the signal retriggers focus even when the same value is
                            // chosen again.
                            if (!multiple) {
                                requestInputFocusSignal.intValue += 1
                                // The popup closes only when filtering is off and a value was
                                // picked. With filtering on it stays open so the query can keep
                                // narrowing the tree.
                                if (!filterable && primaryToEmit != null) {
                                    // A null show means visibility is uncontrolled and held
                                    // locally. onShowChange is called either way.
                                    if (show == null) {
                                        innerShowState.value = false
                                    }
                                    onShowChange?.invoke(false)
                                }
                            }
                        }
                    },
                    watchProps = watchProps,
                ) {
                    NativeTreeEmptyContent(
                        empty = empty,
                        locale = locale,
                        tokens = tokens,
                    )
                }
                // The scrollbar appears only for the non-virtual layout, and only when content
                // overflows (maxValue above zero).
                if (!useTreeVirtualScroll && treeBodyScrollState.maxValue > 0) {
                    NativeScrollStateVerticalScrollbar(
                        state = treeBodyScrollState,
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .fillMaxHeight()
                            .padding(vertical = 2.dp),
                        visible = treeMenuHovered.value || !supportsMouseHover,
                    )
                }
            }
            // The divider sits above the action, mirroring the header divider that sits below the
            // header.
            action?.let { content ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 1.dp)
                        .background(inputTokens.border),
                )
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = tokens.headerActionPaddingHorizontal,
                            vertical = tokens.headerActionPaddingVertical,
                        ),
                ) {
                    content()
                }
            }
    }
}
