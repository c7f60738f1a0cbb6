/*
 * Draws the tree select's popup: a styled column that scales with the popup motion and holds an
 * optional header, a NativeTree bound to the select's state, and an optional action. The caller
 * passes in its state holders: query, inner expanded keys, uncontrolled value and values, inner
 * show flag and three focus-signal counters. Tree check and select events are handed, together
 * with those holders, to onTreeCheckMetaChanged and onTreeSelectMetaChanged. Selection, filter
 * clearing, focus requests and popup visibility are therefore all handled there, not here.
 * Checkable mode gives the tree checked and indeterminate keys with an empty selection, and
 * non-checkable mode does the reverse. Scrolling uses either the tree's own virtual scroll or an
 * outer vertical scroll with a custom scrollbar.
 */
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
internal fun NativeTreeSelectMenuContent(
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
    options: List<NativeTreeOption>,
    showLine: Boolean,
    multiple: Boolean,
    mergedCascade: Boolean,
    defaultExpandAll: Boolean,
    allowCheckingNotLoaded: Boolean,
    checkStrategy: NativeTreeCheckStrategy,
    indent: Dp,
    mergedExpandedKeysForTree: List<Any?>?,
    defaultExpandedKeys: List<Any?>,
    filter: ((String, NativeTreeOption) -> Boolean)?,
    onLoad: (suspend (NativeTreeOption) -> Boolean)?,
    treeController: NativeTreeController?,
    renderLabel: (@Composable (NativeTreeRenderState) -> Unit)?,
    renderPrefix: (@Composable (NativeTreeRenderState) -> Unit)?,
    renderSuffix: (@Composable (NativeTreeRenderState) -> Unit)?,
    renderSwitcherIcon: (@Composable (expanded: Boolean, indeterminate: Boolean, option: NativeTreeOption) -> Unit)?,
    nodeProps: ((NativeTreeOption) -> NativeTreeNodeProps?)?,
    overrideDefaultNodeClickBehavior: ((NativeTreeOption) -> NativeTreeClickBehavior?)?,
    expandedKeys: List<Any?>?,
    onUpdateExpandedKeys: ((List<Any?>, List<NativeTreeOption>, NativeTreeExpandMeta) -> Unit)?,
    onValuesChange: ((List<Any?>) -> Unit)?,
    onUpdateValues: ((List<Any?>, List<NativeTreeOption>, NativeTreeSelectUpdateMeta) -> Unit)?,
    optionByKey: Map<Any?, NativeTreeOption>,
    formFieldState: NativeFormFieldState,
    filterable: Boolean,
    clearFilterAfterSelect: Boolean,
    onValueChange: (Any?) -> Unit,
    onUpdateValue: ((Any?, NativeTreeOption?, NativeTreeSelectUpdateMeta) -> Unit)?,
    expanded: Boolean,
    focusManager: FocusManager,
    resolvedDisabled: Boolean,
    show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?,
    onUpdateIndeterminateKeys: ((List<Any?>, List<NativeTreeOption>) -> Unit)?,
    watchProps: Set<NativeTreeWatchProp>,
    queryState: MutableState<String>,
    innerExpandedKeysState: MutableState<List<Any?>>,
    uncontrolledValuesState: MutableState<List<Any?>>,
    requestInputFocusSignal: MutableIntState,
    uncontrolledValueState: MutableState<Any?>,
    requestTriggerFocusSignal: MutableIntState,
    innerShowState: MutableState<Boolean>,
    requestTreeFocusSignal: MutableIntState,
    empty: (@Composable () -> Unit)?,
    locale: NativeLocale,
    popupMotion: NativeOverlayScaleMotion,
) {
    // A consistent menu width pins the menu to the trigger width. Otherwise the width is at least
    // the trigger width and grows to the widest row through intrinsic max width.
    val treeMenuWidthModifier = if (consistentMenuWidth) {
        // A fixed width sets both the minimum and the maximum to the trigger width, so rows wider
        // than the trigger do not widen the menu.
        Modifier.width(width)
    } else {
        // defaultMinSize comes first, so the intrinsic width is held to at least the trigger
        // width. For example, with a 200dp trigger a 260dp widest row gives a 260dp menu, while a
        // 150dp widest row still gives 200dp.
        Modifier.defaultMinSize(minWidth = width).width(IntrinsicSize.Max)
    }
    // The width modifier comes first in the chain, so the scale layer, background and border all
    // wrap the final width. Background and border follow nativeOverlayScaleLayer and share
    // menuShape, so their corners match the layer's shape.
    Column(
        modifier = Modifier
            .then(treeMenuWidthModifier)
            .nativeOverlayScaleLayer(
                motion = popupMotion,
                transformOrigin = transformOrigin,
                shadowElevation = 8.dp,
                shape = menuShape,
            )
            .background(tokens.menuBackground, menuShape)
            .border(1.dp, tokens.menuBorder, menuShape),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
            // The header is composed only when the slot is non-null. In intrinsic-width mode its
            // width also counts toward the menu width, because the column measures every child.
            header?.let { content ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = tokens.headerActionPaddingHorizontal,
                            vertical = tokens.headerActionPaddingVertical,
                        ),
                ) {
                    // The caller's header is drawn inside the padded box, so it gets the shared
                    // header and action padding tokens and spans the full menu width.
                    content()
                }
                // The box has no content, so heightIn(min = 1.dp) gives it exactly 1dp of height.
                // It takes its color from the input tokens' border, not from a menu token.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 1.dp)
                        .background(inputTokens.border),
                )
            }

            // For example, consistentMenuWidth = false with virtualScroll = true still makes
            // useTreeVirtualScroll false. The virtualScroll argument only takes effect when the
            // width is pinned.
            val treeMenuWidthResolved = consistentMenuWidth
            // Virtual scrolling is enabled only when the width is pinned. In the intrinsic-width
            // case the tree is laid out fully inside a plain vertical scroll instead.
            val useTreeVirtualScroll = treeMenuWidthResolved && virtualScroll
            // The state is remembered whether or not virtual scrolling is on, so the scroll
            // position survives recomposition. The same instance is read by the scrollbar
            // condition and the scrollbar below.
            val treeBodyScrollState = rememberScrollState()
            // The hover flag starts false and is written only by the Enter and Exit handlers. Its
            // only reader is the scrollbar's visible argument.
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
                                onEvent = remember {
                                    { _: AwaitPointerEventScope, _: PointerEvent -> treeMenuHovered.value = true }
                                },
                            )
                            .nativeOnPointerEvent(
                                eventType = PointerEventType.Exit,
                                onEvent = remember {
                                    { _: AwaitPointerEventScope, _: PointerEvent -> treeMenuHovered.value = false }
                                },
                            )
                    } else {
                        // Without hover support no pointer handlers are attached and the flag
                        // stays false. The scrollbar then relies on !supportsMouseHover to stay
                        // visible.
                        Modifier
                    },
                )
            // heightIn(max) is applied before the vertical padding, so the padding counts against
            // the cap. For example, a 300dp cap with 4dp padding leaves at most 292dp for the
            // tree. propagateMinConstraints = false keeps the box's minimum size from being forced
            // onto the tree and the scrollbar.
            Box(
                modifier = treeMenuPointerModifier
                    .padding(vertical = tokens.menuVerticalPadding),
                contentAlignment = Alignment.TopStart,
                propagateMinConstraints = false,
            ) {
                // Null keys are dropped from every key list before it reaches the tree.
                // Non-checkable mode passes empty checked keys and null indeterminate keys, and
                // checkable mode passes empty selected keys. Row clicks expand nodes only when the
                // tree is not checkable. Null results from nodeProps and
                // overrideDefaultNodeClickBehavior become NativeTreeNodeProps() and
                // NativeTreeClickBehavior.Default. Reading queryState.value here makes this
                // content recompose whenever the query changes. The check and select lambdas are
                // rebuilt when any listed input changes. The MutableState holders are not among
                // those keys, so the cached lambdas keep the holder instances they first captured
                // until another key changes.
                NativeTree(
                    data = options,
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
                    pattern = queryState.value,
                    expandedKeys = mergedExpandedKeysForTree?.filterNotNull(),
                    defaultExpandedKeys = defaultExpandedKeys.filterNotNull(),
                    checkedKeys = if (checkable) checkedKeysForTree.filterNotNull() else emptyList(),
                    indeterminateKeys = if (checkable) mergedIndeterminateKeys?.filterNotNull() else null,
                    selectedKeys = if (checkable) emptyList() else selectedKeysForTree.filterNotNull(),
                    filter = filter,
                    onLoad = onLoad,
                    controller = treeController,
                    renderLabel = renderLabel,
                    renderPrefix = renderPrefix,
                    renderSuffix = renderSuffix,
                    renderSwitcherIcon = renderSwitcherIcon,
                    nodeProps = nodeProps?.let { props -> { option: NativeTreeOption -> props(option) ?: NativeTreeNodeProps() } },
                    overrideDefaultNodeClickBehavior = overrideDefaultNodeClickBehavior?.let { behavior ->
                        { option: NativeTreeOption -> behavior(option) ?: NativeTreeClickBehavior.Default }
                    },
                    onUpdateExpandedKeys = remember(expandedKeys, onUpdateExpandedKeys) {
                        { keys, option, meta ->
                            if (expandedKeys == null) {
                                // Expanded keys are stored locally only when the caller does not
                                // control them (expandedKeys is null). The callback fires in both
                                // cases.
                                innerExpandedKeysState.value = keys
                            }
                            // The lambda is keyed on expandedKeys, so it is rebuilt when the
                            // caller switches between controlled and uncontrolled mode, and the
                            // null check always sees the current mode. In controlled mode the tree
                            // only reflects the change once the caller passes the new keys back
                            // in.
                            onUpdateExpandedKeys?.invoke(keys, option, meta)
                        }
                    },
                    onUpdateCheckedKeys = remember(multiple, onValuesChange, onUpdateValues, optionByKey, formFieldState, filterable, clearFilterAfterSelect, onValueChange, onUpdateValue, expanded, focusManager, resolvedDisabled, show, onShowChange) {
                        { keys, optionList, meta ->
                            onTreeCheckMetaChanged(
                                multiple, filterable, clearFilterAfterSelect, onValuesChange, onUpdateValues,
                                uncontrolledValuesState, optionByKey, formFieldState, queryState, requestInputFocusSignal,
                                onValueChange, onUpdateValue, uncontrolledValueState, expanded, focusManager,
                                resolvedDisabled, show, onShowChange, requestTriggerFocusSignal, innerShowState,
                                requestTreeFocusSignal, keys, optionList, meta,
                            )
                        }
                    },
                    onUpdateIndeterminateKeys = onUpdateIndeterminateKeys,
                    onUpdateSelectedKeys = remember(multiple, onValuesChange, onUpdateValues, optionByKey, formFieldState, filterable, clearFilterAfterSelect, onValueChange, onUpdateValue, expanded, focusManager, resolvedDisabled, show, onShowChange) {
                        { keys, optionList, meta ->
                            onTreeSelectMetaChanged(
                                multiple, filterable, clearFilterAfterSelect, onValuesChange, onUpdateValues,
                                uncontrolledValuesState, optionByKey, formFieldState, queryState, requestInputFocusSignal,
                                onValueChange, onUpdateValue, uncontrolledValueState, expanded, focusManager,
                                resolvedDisabled, show, onShowChange, requestTriggerFocusSignal, innerShowState,
                                requestTreeFocusSignal, keys, optionList, meta,
                            )
                        }
                    },
                    watchProps = watchProps,
                    empty = { NativeTreeSelectEmpty(empty, locale, tokens) },
                )
                // The scrollbar appears only for the non-virtual layout, and only when content
                // overflows (maxValue above zero).
                if (!useTreeVirtualScroll && treeBodyScrollState.maxValue > 0) {
                    // The scrollbar is drawn as a later child of the Box, on top of the tree's end
                    // edge, so it takes no width from the rows. It spans the box height minus 2dp
                    // at each end. It shows while the pointer hovers the menu, or always on
                    // devices without hover.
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
                // The action box uses the same padding tokens as the header box, so both end slots
                // line up horizontally.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = tokens.headerActionPaddingHorizontal,
                            vertical = tokens.headerActionPaddingVertical,
                        ),
                ) {
                    // The caller's action content is drawn last, below the divider, at the bottom
                    // of the menu column.
                    content()
                }
            }
    }
}
