/*
 * Renders a tree of options as one focusable, keyboard-driven list, either a lazy column or a
 * plain scrolling column. Expanded, selected and checked keys are each controlled when the caller
 * passes a key list and are otherwise kept in remembered state seeded from the defaults. Every
 * toggle builds the next key list, writes it to local state only when that state is uncontrolled,
 * and reports it through the matching update callback. Data flows from resolved records through
 * checked status, match info and merged expanded keys to the flat visible rows and their render
 * entries. Rows share a bounds map and one drag session, which drive drop-target lookup, and an
 * optional controller gets actions installed for as long as the effect lives.
 */
package xyz.valmevex.compose.nativeui.components

import xyz.valmevex.compose.nativeui.core.NativeDropPosition
import xyz.valmevex.compose.nativeui.core.NativeDropPhase
import androidx.compose.ui.geometry.Offset
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.core.NativeDragSession
import xyz.valmevex.compose.nativeui.core.NativeDropInfo

@Composable
fun NativeTree(
    data: List<NativeTreeOption>,
    modifier: Modifier = Modifier,
    blockLine: Boolean = false,
    blockNode: Boolean = false,
    showLine: Boolean = false,
    ellipsis: Boolean = false,
    animated: Boolean = true,
    virtualScroll: Boolean = false,
    keyboard: Boolean = true,
    selectable: Boolean = true,
    multiple: Boolean = false,
    cancelable: Boolean = true,
    checkable: Boolean = false,
    cascade: Boolean = false,
    draggable: Boolean = false,
    defaultExpandAll: Boolean = false,
    expandOnClick: Boolean = false,
    expandOnDragenter: Boolean = true,
    allowCheckingNotLoaded: Boolean = false,
    showIrrelevantNodes: Boolean = true,
    disabled: Boolean = false,
    accordion: Boolean = false,
    checkboxPlacement: NativeTreeCheckboxPlacement = NativeTreeCheckboxPlacement.Left,
    checkStrategy: NativeTreeCheckStrategy = NativeTreeCheckStrategy.All,
    indent: Dp = 24.dp,
    pattern: String = "",
    // --- 状态映射 ---
    expandedKeys: List<Any>? = null,
    defaultExpandedKeys: List<Any> = emptyList(),
    checkedKeys: List<Any>? = null,
    defaultCheckedKeys: List<Any> = emptyList(),
    indeterminateKeys: List<Any>? = null,
    selectedKeys: List<Any>? = null,
    defaultSelectedKeys: List<Any> = emptyList(),
    checkOnClick: Boolean = false,
    checkOnClickByOption: ((NativeTreeOption) -> Boolean)? = null,
    allowDrop: ((NativeDropInfo<NativeTreeOption>) -> Boolean)? = null,
    filter: ((String, NativeTreeOption) -> Boolean)? = null,
    onLoad: (suspend (NativeTreeOption) -> Boolean)? = null,
    // --- 交互控制 ---
    controller: NativeTreeController? = null,
    // --- 插槽映射 ---
    renderLabel: (@Composable (NativeTreeRenderState) -> Unit)? = null,
    renderPrefix: (@Composable (NativeTreeRenderState) -> Unit)? = null,
    renderSuffix: (@Composable (NativeTreeRenderState) -> Unit)? = null,
    renderSwitcherIcon: (@Composable (Boolean, Boolean, NativeTreeOption) -> Unit)? = null,
    spinProps: NativeTreeSpinProps? = NativeTreeSpinProps(),
    nodeProps: ((NativeTreeOption) -> NativeTreeNodeProps)? = null,
    overrideDefaultNodeClickBehavior: ((NativeTreeOption) -> NativeTreeClickBehavior)? = null,
    // --- 事件映射 ---
    onUpdateExpandedKeys: ((List<Any>, List<NativeTreeOption>, NativeTreeExpandMeta) -> Unit)? = null,
    onUpdateCheckedKeys: ((List<Any>, List<NativeTreeOption>, NativeTreeCheckMeta) -> Unit)? = null,
    onUpdateIndeterminateKeys: ((List<Any>, List<NativeTreeOption>) -> Unit)? = null,
    onUpdateSelectedKeys: ((List<Any>, List<NativeTreeOption>, NativeTreeSelectMeta) -> Unit)? = null,
    onDragStart: ((NativeTreeOption) -> Unit)? = null,
    onDragEnter: ((NativeTreeOption) -> Unit)? = null,
    onDragLeave: ((NativeTreeOption) -> Unit)? = null,
    onDragOver: ((NativeTreeOption) -> Unit)? = null,
    onDragEnd: ((NativeTreeOption) -> Unit)? = null,
    onDrop: ((NativeTreeDropEvent) -> Unit)? = null,
    watchProps: Set<NativeTreeWatchProp> = emptySet(),
    empty: (@Composable () -> Unit)? = null
) {
    // Rebuilt on every composition from the indent alone; its node height also serves as the
    // assumed row height when scrolling to an index.
    val spec = NativeTreeSpec(indent = indent)
    // Recomputed only when the data list changes by equality. The resolved roots, nodesByKey and
    // parentByKey maps are the lookup tables every function below relies on.
    val resolved = remember(data) { buildNativeTreeResolved(data) }
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()
    // One session instance is remembered and passed to every row.
    val dragSession = remember { NativeDragSession<NativeTreeNodeRecord>() }
    // Each row writes its bounds here under its key, and nothing here removes entries. Hit-testing
    // walks only visibleNodes, so bounds left over from hidden rows are never consulted.
    val rowBounds = remember { mutableStateMapOf<Any, Rect>() }
    // A key is present only while its loader runs. This blocks a second load of the same node and
    // drives the row's loading spinner.
    val loadingKeys = remember { mutableStateMapOf<Any, Boolean>() }

    // Collects, depth first, every key that has at least one loaded child. For A → B → C, A and B
    // are collected and the childless C is not. Used when defaultExpandAll is set.
    val allExpandedKeys = remember(resolved.roots) {
        buildSet {
            fun visit(node: NativeTreeNodeRecord) {
                if (node.children.isNotEmpty()) {
                    add(node.key)
                    node.children.forEach(::visit)
                }
            }
            resolved.roots.forEach(::visit)
        }
    }

    // A function rather than a value, so each call reads the current defaultExpandAll and default
    // keys.
    fun defaultExpandedState(): List<Any> =
        if (defaultExpandAll) {
            allExpandedKeys.toList()
        } else {
            defaultExpandedKeys
        }

    // The initial value is taken only on first composition. Later changes to the defaults reach
    // this state only through the effects below.
    var uncontrolledExpandedKeys by remember { mutableStateOf(defaultExpandedState()) }
    var uncontrolledSelectedKeys by remember { mutableStateOf(defaultSelectedKeys.distinct()) }
    var uncontrolledCheckedKeys by remember { mutableStateOf(defaultCheckedKeys.distinct()) }
    // The current drop target and where on it the pointer sits, both cleared when a drag ends.
    var dropTargetKey by remember { mutableStateOf<Any?>(null) }
    var dropTargetPosition by remember { mutableStateOf<NativeDropPosition?>(null) }
    // The last row that received a drag-enter, kept so it can be sent a drag-leave when the hover
    // moves elsewhere.
    var dragHoverKey by remember { mutableStateOf<Any?>(null) }
    // Keyed on the roots, so new data drops any running animation and restarts the revision
    // counter at zero.
    var treeMotion by remember(resolved.roots) { mutableStateOf<NativeTreeMotion?>(null) }
    var treeMotionActive by remember(resolved.roots) { mutableStateOf(false) }
    var treeMotionRevision by remember(resolved.roots) { mutableStateOf(0) }
    // Keyboard cursor row. It starts at the last controlled or default selected key and is reset
    // whenever the roots change.
    var pendingKey by remember(resolved.roots) {
        mutableStateOf<Any?>((selectedKeys ?: defaultSelectedKeys).lastOrNull())
    }
    var pendingScrollRequest by remember { mutableStateOf<NativeTreeScrollRequest?>(null) }

    // Reruns when any key changes, including on first composition, but copies the defaults only
    // while expansion is uncontrolled and either defaultExpandAll is on or DefaultExpandedKeys is
    // watched.
    LaunchedEffect(defaultExpandedKeys, defaultExpandAll, allExpandedKeys, watchProps, expandedKeys) {
        if (
            expandedKeys == null &&
            (defaultExpandAll || NativeTreeWatchProp.DefaultExpandedKeys in watchProps)
        ) {
            uncontrolledExpandedKeys = defaultExpandedState()
        }
    }
    // Same rule for selection: the defaults are copied only while uncontrolled and watched.
    LaunchedEffect(defaultSelectedKeys, watchProps, selectedKeys) {
        if (
            selectedKeys == null &&
            NativeTreeWatchProp.DefaultSelectedKeys in watchProps
        ) {
            uncontrolledSelectedKeys = defaultSelectedKeys.distinct()
        }
    }
    // Same rule for checked keys.
    LaunchedEffect(defaultCheckedKeys, watchProps, checkedKeys) {
        if (
            checkedKeys == null &&
            NativeTreeWatchProp.DefaultCheckedKeys in watchProps
        ) {
            uncontrolledCheckedKeys = defaultCheckedKeys.distinct()
        }
    }

    // A controlled list wins even when it is empty, so an empty controlled list means nothing is
    // checked.
    val mergedCheckedSourceKeys = checkedKeys?.toSet() ?: uncontrolledCheckedKeys.toSet()
    // The shown checked keys are always derived from the source keys, whether those come from the
    // caller or from local state. The derivation reruns only when one of its inputs changes.
    val checkedStatus = remember(resolved, mergedCheckedSourceKeys, cascade, allowCheckingNotLoaded) {
        deriveNativeTreeCheckedStatus(
            roots = resolved.roots,
            sourceCheckedKeys = mergedCheckedSourceKeys,
            resolved = resolved,
            cascadeCheck = cascade,
            allowCheckingNotLoaded = allowCheckingNotLoaded,
        )
    }
    val mergedCheckedKeys = checkedStatus.checkedKeys
    // A caller-supplied indeterminate list replaces only the derived indeterminate set. Checked
    // keys still come from the derivation.
    val mergedIndeterminateKeys = indeterminateKeys?.toSet() ?: checkedStatus.indeterminateKeys
    val mergedSelectedKeys = selectedKeys?.toSet() ?: uncontrolledSelectedKeys.toSet()
    val matchInfo = remember(resolved.roots, pattern, filter) {
        nativeTreeBuildMatchInfo(resolved.roots, pattern, filter, resolved.parentByKey)
    }
    // Keys auto-expanded by a non-blank pattern are added here but never written back to state, so
    // clearing the pattern returns to the stored expansion.
    val mergedExpandedKeys = remember(expandedKeys, uncontrolledExpandedKeys, matchInfo, pattern) {
        buildSet {
            addAll(expandedKeys ?: uncontrolledExpandedKeys)
            if (pattern.isNotBlank()) addAll(matchInfo.autoExpandedKeys)
        }
    }
    // Flattens the tree into the rows actually shown, using the merged expansion and the filter
    // match info.
    val visibleNodes = remember(
        resolved.roots,
        mergedExpandedKeys,
        matchInfo,
        showIrrelevantNodes
    ) {
        nativeTreeCollectVisible(
            roots = resolved.roots,
            expandedKeys = mergedExpandedKeys,
            matchInfo = matchInfo,
            showIrrelevantNodes = showIrrelevantNodes
        )
    }
    // Maps each visible key to its row position for keyboard movement and scroll requests. A key
    // that is not shown has no entry.
    val visibleIndexByKey = remember(visibleNodes) {
        visibleNodes.mapIndexed { index, node -> node.node.key to index }.toMap()
    }

    // Reads the merged expansion, which includes pattern auto-expanded keys, so a node opened only
    // by the filter counts as expanded.
    fun toggleExpand(node: NativeTreeNodeRecord) {
        if (disabled || node.disabled) return
        val expanding = node.key !in mergedExpandedKeys
        val nextKeys = LinkedHashSet(mergedExpandedKeys)
        if (expanding) {
            if (accordion) {
                // Accordion mode keeps a single expanded branch per level
                val siblings = node.parentKey?.let { resolved.nodesByKey[it]?.children } ?: resolved.roots
                siblings.forEach { nextKeys.remove(it.key) }
            }
            nextKeys.add(node.key)
        } else {
            nextKeys.remove(node.key)
        }
        // Each toggle gets a new revision, so motion entries and their finish callbacks from
        // earlier toggles can be told apart. The animated rows are the node's subtree as it will
        // look with the new keys.
        if (animated) {
            treeMotionRevision += 1
            treeMotion = NativeTreeMotion(
                parentKey = node.key,
                mode = if (expanding) NativeTreeMotionMode.Expand else NativeTreeMotionMode.Collapse,
                items = nativeTreeCollectVisible(node.children, nextKeys, matchInfo, showIrrelevantNodes),
                revision = treeMotionRevision
            )
            treeMotionActive = true
        }
        // The LinkedHashSet keeps the previous order and appends a newly expanded key at the end.
        val nextList = nextKeys.toList()
        // In controlled mode only the callback fires, and the caller must pass the new keys back
        // for the tree to change.
        if (expandedKeys == null) {
            uncontrolledExpandedKeys = nextList
        }
        // Keys with no record in the current tree are kept in the key list but produce no option.
        onUpdateExpandedKeys?.invoke(
            nextList,
            nextList.mapNotNull { resolved.nodesByKey[it]?.option },
            NativeTreeExpandMeta(
                option = node.option,
                action = if (expanding) NativeTreeExpandAction.Expand else NativeTreeExpandAction.Collapse,
            )
        )
    }

    // The loader suspends, so after it the toggle must read the expanded keys of the newest
    // composition, not those captured when the load began.
    val latestToggleExpand by rememberUpdatedState { node: NativeTreeNodeRecord -> toggleExpand(node) }

    // Loads only when a loader exists and the node is collapsed, not a leaf and has no children
    // yet. Loaded nodes and collapses toggle at once.
    suspend fun expandWithLoad(node: NativeTreeNodeRecord) {
        if (disabled || node.disabled) return
        val loader = onLoad
        // Children that are not loaded yet are fetched before the node opens
        if (loader != null && node.key !in mergedExpandedKeys && !node.isLeaf && node.children.isEmpty()) {
            // A second request while this node is loading is dropped.
            if (loadingKeys[node.key] == true) return
            loadingKeys[node.key] = true
            // The finally block clears the loading flag even when the loader throws; the exception
            // then leaves the coroutine and the node stays closed.
            val loaded = try {
                loader(node.option)
            } finally {
                loadingKeys.remove(node.key)
            }
            // A false result leaves the node collapsed.
            if (!loaded) return
        }
        latestToggleExpand(node)
    }

    // Whether this is a check or an uncheck is decided from the derived checked set, so a node
    // shown as checked only through cascade gets unchecked.
    fun toggleCheck(node: NativeTreeNodeRecord) {
        if (!checkable || disabled || node.disabled) return
        val checking = node.key !in checkedStatus.checkedKeys
        val affected = mutableSetOf<Any>()
        fun collect(record: NativeTreeNodeRecord) {
            affected.add(record.key)
            if (cascade) record.children.forEach { collect(it) }
        }
        // Without cascade only the node itself changes; with cascade, all of its loaded
        // descendants change too.
        collect(node)
        val source = checkedStatus.checkedKeys.toMutableSet()
        if (checking) {
            source.addAll(affected)
        } else {
            source.removeAll(affected)
            // On a cascading uncheck, every ancestor up to the root is also removed from the
            // source, so no ancestor stays checked in the source while its descendant is cleared.
            if (cascade) {
                var parentKey = node.parentKey
                while (parentKey != null) {
                    source.remove(parentKey)
                    parentKey = resolved.nodesByKey[parentKey]?.parentKey
                }
            }
        }
        // Status is derived again from the edited source so that parent states and indeterminate
        // keys are correct.
        val nextStatus = deriveNativeTreeCheckedStatus(
            roots = resolved.roots,
            sourceCheckedKeys = source,
            resolved = resolved,
            cascadeCheck = cascade,
            allowCheckingNotLoaded = allowCheckingNotLoaded,
        )
        // The callback receives the list compressed by checkStrategy, while local state keeps the
        // full derived set. Controlled and uncontrolled users therefore see different lists for
        // the same click.
        val nextCheckedKeys = nativeTreeCompressCheckedKeys(
            resolved.roots,
            nextStatus.checkedKeys,
            resolved,
            checkStrategy,
            cascade,
            allowCheckingNotLoaded,
        ).toList()
        val nextIndeterminateKeys = nextStatus.indeterminateKeys.toList()
        if (checkedKeys == null) {
            uncontrolledCheckedKeys = nextStatus.checkedKeys.toList()
        }
        onUpdateCheckedKeys?.invoke(
            nextCheckedKeys,
            nextCheckedKeys.mapNotNull { resolved.nodesByKey[it]?.option },
            NativeTreeCheckMeta(
                option = node.option,
                action = if (checking) NativeTreeCheckAction.Check else NativeTreeCheckAction.Uncheck,
            )
        )
        // Indeterminate keys are reported on every check toggle, even when they did not change.
        onUpdateIndeterminateKeys?.invoke(
            nextIndeterminateKeys,
            nextIndeterminateKeys.mapNotNull { resolved.nodesByKey[it]?.option }
        )
    }

    // Neither flag is checked here; performNodeAction does those checks before calling this.
    fun toggleSelect(node: NativeTreeNodeRecord) {
        val itemKey = node.key
        val selected = itemKey in mergedSelectedKeys
        // The cursor moves before the cancelable test, so clicking a selected row that cannot be
        // unselected still moves the cursor.
        pendingKey = itemKey
        if (selected && !cancelable) return
        // Example with A selected: clicking A gives [] if cancelable; clicking B gives [B] in
        // single mode and [A, B] in multiple mode.
        val next = when {
            selected -> (mergedSelectedKeys - itemKey).toList()
            multiple -> (mergedSelectedKeys + itemKey).toList()
            else -> listOf(itemKey)
        }
        if (selectedKeys == null) {
            uncontrolledSelectedKeys = next
        }
        onUpdateSelectedKeys?.invoke(
            next,
            next.mapNotNull { resolved.nodesByKey[it]?.option },
            NativeTreeSelectMeta(
                option = node.option,
                action = if (selected) NativeTreeSelectAction.Unselect else NativeTreeSelectAction.Select,
            )
        )
    }

    // A per-option override picks one action; otherwise, in Default, check and select run at once,
    // while expansion is launched and may finish after the others because of loading.
    fun performNodeAction(node: NativeTreeNodeRecord) {
        if (disabled || node.disabled) return
        when (overrideDefaultNodeClickBehavior?.invoke(node.option) ?: NativeTreeClickBehavior.Default) {
            NativeTreeClickBehavior.None -> Unit
            NativeTreeClickBehavior.ToggleExpand -> scope.launch { expandWithLoad(node) }
            NativeTreeClickBehavior.ToggleSelect -> toggleSelect(node)
            NativeTreeClickBehavior.ToggleCheck -> toggleCheck(node)
            NativeTreeClickBehavior.Default -> {
                val shouldSelect = selectable
                val shouldExpand = expandOnClick && !node.isLeaf
                val shouldCheck = (checkOnClickByOption?.invoke(node.option) ?: checkOnClick) && checkable
                if (shouldCheck) toggleCheck(node)
                if (shouldExpand) scope.launch { expandWithLoad(node) }
                if (shouldSelect) toggleSelect(node)
            }
        }
    }

    // Re-keyed on the data the snapshot lambdas read, so they always capture the current checked
    // and indeterminate sets. onDispose clears the controller seen by that run, even if a
    // different controller is passed next.
    DisposableEffect(
        controller,
        visibleIndexByKey,
        mergedCheckedKeys,
        mergedIndeterminateKeys
    ) {
        val currentController = controller
        currentController?.focusAction = { focusRequester.requestFocus() }
        currentController?.blurAction = { focusManager.clearFocus(force = false) }
        // Setting pendingKey also moves the keyboard cursor to the requested row.
        currentController?.scrollToAction = { request ->
            // The request is only stored here. The effect below turns it into a row index once the
            // viewport exists.
            request.key?.let { pendingKey = it }
            pendingScrollRequest = request
        }
        currentController?.getCheckedDataAction = {
            val keys = mergedCheckedKeys.toList()
            NativeTreeDataSnapshot(keys, keys.mapNotNull { resolved.nodesByKey[it]?.option })
        }
        currentController?.getIndeterminateDataAction = {
            val keys = mergedIndeterminateKeys.toList()
            NativeTreeDataSnapshot(keys, keys.mapNotNull { resolved.nodesByKey[it]?.option })
        }
        onDispose {
            currentController?.focusAction = null
            currentController?.blurAction = null
            currentController?.scrollToAction = null
            currentController?.getCheckedDataAction = null
            currentController?.getIndeterminateDataAction = null
        }
    }

    val lazyListState = rememberLazyListState()
    val density = LocalDensity.current
    // Row height in pixels. The plain column assumes every row has this height when turning an
    // index into a scroll offset.
    val estimatedItemHeightPx = with(density) { spec.nodeHeight.roundToPx() }

    // Hover handling while a row is dragged: the previous target gets a leave event before the new
    // one gets enter, and drag-over fires on every hover update, not only on changes.
    fun onDragHover(target: NativeTreeVisibleNode?, position: NativeDropPosition?) {
        // A change of hovered key, including a change to or from no target, triggers leave and
        // enter.
        val targetKey = target?.node?.key
        if (targetKey != dragHoverKey) {
            // The leave event is sent only if the old key still has a record in the current data.
            dragHoverKey?.let { resolved.nodesByKey[it] }?.let { onDragLeave?.invoke(it.option) }
            dragHoverKey = targetKey
            if (target != null) {
                onDragEnter?.invoke(target.node.option)
                // Hovering a closed branch during a drag opens it, loading its children if needed.
                if (expandOnDragenter && !target.node.isLeaf && target.node.key !in mergedExpandedKeys) {
                    scope.launch { expandWithLoad(target.node) }
                }
            }
        }
        target?.let { onDragOver?.invoke(it.node.option) }
        // Storing the target and position makes the hovered row draw its drop indicator.
        dropTargetKey = targetKey
        dropTargetPosition = position
    }

    // The row's disabled flag is the tree-level one, but dragging is blocked by the tree flag and
    // by the node's own flag.
    val renderTreeItem: @Composable (NativeTreeVisibleNode) -> Unit = { visibleNode ->
        val node = visibleNode.node
        val itemKey = node.key
        val isDisabled = disabled || node.disabled
        NativeTreeRow(
            node = node,
            spec = spec,
            showLine = showLine,
            ellipsis = ellipsis,
            blockLine = blockLine,
            blockNode = blockNode,
            checkboxPlacement = checkboxPlacement,
            checked = itemKey in mergedCheckedKeys,
            indeterminate = itemKey in mergedIndeterminateKeys,
            selected = itemKey in mergedSelectedKeys,
            highlight = visibleNode.highlight,
            expanded = itemKey in mergedExpandedKeys,
            loading = loadingKeys[itemKey] == true,
            pending = pendingKey == itemKey,
            disabled = disabled,
            checkable = checkable,
            renderLabel = renderLabel,
            renderPrefix = renderPrefix,
            renderSuffix = renderSuffix,
            renderSwitcherIcon = renderSwitcherIcon,
            spinProps = spinProps ?: NativeTreeSpinProps(),
            nodeProps = nodeProps?.invoke(node.option) ?: NativeTreeNodeProps(),
            dropTargetPosition = dropTargetPosition.takeIf { dropTargetKey == itemKey },
            onToggleExpand = { scope.launch { expandWithLoad(node) } },
            onToggleCheck = { toggleCheck(node) },
            onNodeAction = { performNodeAction(node) },
            onRowBounds = { rowBounds[itemKey] = it },
            draggable = draggable && !isDisabled,
            dragSession = dragSession,
            onDragStart = { onDragStart?.invoke(node.option) },
            onDragMove = { pointer ->
                val target = nativeTreeDropTargetAt(pointer, node, visibleNodes, rowBounds, allowDrop, resolved.parentByKey)
                onDragHover(target?.first, target?.second)
            },
            onDragEnd = {
                val targetNode = dropTargetKey?.let { resolved.nodesByKey[it] }
                val position = dropTargetPosition
                if (targetNode != null && position != null) {
                    // Drop fires only if the last hover left both a target and a position, and it
                    // fires before onDragEnd. The hover state is then cleared so the next drag
                    // starts fresh.
                    onDrop?.invoke(NativeTreeDropEvent(targetNode.option, node.option, position))
                }
                onDragEnd?.invoke(node.option)
                dropTargetKey = null
                dropTargetPosition = null
                dragHoverKey = null
            },
        )
    }
    // Read into a local so the remember below is keyed on the current motion value.
    val motion = treeMotion
    // Entries are the visible rows, with the animated subtree of the current motion merged in as
    // one motion entry.
    val renderEntries = remember(visibleNodes, motion) {
        nativeTreeRenderEntries(visibleNodes, treeMotion)
    }
    // When the wrapper reports its own revision finished, active turns false and the entry draws
    // without animation.
    val renderEntry: @Composable (NativeTreeRenderEntry) -> Unit = { entry ->
        NativeTreeMotionEntry(
            entry = entry,
            motion = treeMotion,
            active = treeMotionActive,
            onMotionFinished = { treeMotionActive = false },
            content = renderTreeItem
        )
    }
    // BoxWithConstraints supplies maxHeight, which caps the lazy list so it has a bounded height
    // to lay out in.
    BoxWithConstraints(modifier = modifier
        .focusRequester(focusRequester)
        .onFocusChanged { focusState ->
            if (!focusState.isFocused && pendingKey != null) {
                pendingKey = null
            }
        }
        .focusable()
        .onPreviewKeyEvent { event ->
            if (!keyboard || disabled || event.type != KeyEventType.KeyDown || visibleNodes.isEmpty()) {
                false
            } else {
                when (event.key) {
                    // Acts on the cursor row as a click would. The key is consumed even when there
                    // is no cursor.
                    Key.Enter, Key.Spacebar -> {
                        pendingKey
                            ?.let { resolved.nodesByKey[it] }
                            ?.let { performNodeAction(it) }
                        true
                    }

                    // Searches down from the row after the cursor. With no cursor, a cursor that
                    // is not visible, or a null search result, the cursor goes to the first
                    // enabled row.
                    Key.DirectionDown -> {
                        val current = pendingKey?.let { visibleIndexByKey[it] }
                        val next = current
                            ?.let { nativeTreeNextEnabledKey(visibleNodes, it + 1, 1) }
                            ?: nativeTreeFirstEnabledKey(visibleNodes)
                        pendingKey = next
                        true
                    }

                    // Same as Down but searching upward from the row before the cursor.
                    Key.DirectionUp -> {
                        val current = pendingKey?.let { visibleIndexByKey[it] }
                        val next = current
                            ?.let { nativeTreeNextEnabledKey(visibleNodes, it - 1, -1) }
                            ?: nativeTreeFirstEnabledKey(visibleNodes)
                        pendingKey = next
                        true
                    }

                    // On a closed branch Right expands it, loading if needed; on an open branch it
                    // moves to the next enabled row below. On leaves and disabled nodes it does
                    // nothing but is still consumed.
                    Key.DirectionRight -> {
                        val current = pendingKey
                        if (current == null) {
                            pendingKey = nativeTreeFirstEnabledKey(visibleNodes)
                        } else {
                            val node = resolved.nodesByKey[current]
                            if (node != null && !node.disabled && !node.isLeaf) {
                                if (node.key !in mergedExpandedKeys) {
                                    scope.launch { expandWithLoad(node) }
                                } else {
                                    visibleIndexByKey[current]
                                        ?.let { nativeTreeNextEnabledKey(visibleNodes, it + 1, 1) }
                                        ?.let { pendingKey = it }
                                }
                            }
                        }
                        true
                    }

                    // On an expanded node Left collapses it, with no load needed. Otherwise the
                    // cursor moves to the parent, and for a root node that clears the cursor.
                    Key.DirectionLeft -> {
                        val current = pendingKey
                        if (current == null) {
                            pendingKey = nativeTreeFirstEnabledKey(visibleNodes)
                        } else {
                            val node = resolved.nodesByKey[current]
                            if (node != null && !node.disabled) {
                                if (node.key in mergedExpandedKeys) {
                                    toggleExpand(node)
                                } else {
                                    pendingKey = node.parentKey
                                }
                            }
                        }
                        true
                    }

                    else -> false
                }
            }
        })
    {
        // Remembered inside the box content so the scroll effect below can drive the plain column.
        val scrollState = rememberScrollState()
        // The empty slot replaces the list whenever no row is visible.
        if (visibleNodes.isEmpty()) {
            empty?.invoke()
        } else if (virtualScroll) {
            LazyColumn(
                state = lazyListState,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = maxHeight)
            ) {
                // Keys from entryKey keep each row's and motion block's composition stable as
                // entries shift.
                items(renderEntries, key = { it.entryKey }) { item ->
                    renderEntry(item)
                }
            }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(scrollState)
            ) {
                // key() gives plain-column entries the same stable identity the lazy list gets
                // from its item keys.
                renderEntries.forEach { item ->
                    key(item.entryKey) {
                        renderEntry(item)
                    }
                }
            }
        }
        // Example with 5 visible rows: a key that is not shown falls through; index 10 is clamped
        // to 4; a Bottom position gives 4. In the plain column, index 3 scrolls to three times the
        // estimated row height.
        LaunchedEffect(pendingScrollRequest) {
            val request = pendingScrollRequest ?: return@LaunchedEffect
            // A scroll request is resolved by key first, then by explicit index, then by an edge
            // position; a pixel top scrolls there directly.
            val index = request.key?.let { visibleIndexByKey[it] }
                ?: request.index?.coerceIn(0, visibleNodes.lastIndex.coerceAtLeast(0))
                ?: when (request.position) {
                    NativeTreeScrollPosition.Top -> 0
                    NativeTreeScrollPosition.Bottom -> visibleNodes.lastIndex.coerceAtLeast(0)
                    null -> null
                }
            // A pixel top is used only when no index was resolved from key, index or position.
            val top = request.top
            if (index != null) {
                if (virtualScroll) {
                    lazyListState.animateScrollToItem(index)
                } else {
                    scrollState.animateScrollTo(index * estimatedItemHeightPx)
                }
            } else if (top != null) {
                if (virtualScroll) {
                    // Clamped to at least 1 so the division cannot be by zero. With rows of 32 px,
                    // top 100 scrolls to item 3 with an offset of 4 px.
                    val safeHeight = estimatedItemHeightPx.coerceAtLeast(1)
                    lazyListState.animateScrollToItem(top / safeHeight, top % safeHeight)
                } else {
                    scrollState.animateScrollTo(top)
                }
            }
            // Cleared after handling, so setting an equal request again starts the effect anew.
            pendingScrollRequest = null
        }
        // Keeps the keyboard-focused row inside the virtual viewport
        LaunchedEffect(pendingKey) {
            // Does nothing when there is no cursor or the cursor row is not visible.
            val index = pendingKey?.let { visibleIndexByKey[it] } ?: return@LaunchedEffect
            // Scrolls only when the row is outside the laid-out items, so moving within the
            // viewport does not jump. The plain column is never scrolled here.
            if (virtualScroll && lazyListState.layoutInfo.visibleItemsInfo.none { it.index == index }) {
                lazyListState.scrollToItem(index)
            }
        }
    }
}

// The drop target under a dragged pointer (root coordinates): the first visible row whose span
// holds the pointer, Before or After within 8 px of its top or bottom edge, else Inside. The
// dragged node itself, its descendants and positions allowDrop refuses give no target.
internal fun nativeTreeDropTargetAt(
    pointer: Offset,
    dragging: NativeTreeNodeRecord,
    visibleNodes: List<NativeTreeVisibleNode>,
    rowBounds: Map<Any, Rect>,
    allowDrop: ((NativeDropInfo<NativeTreeOption>) -> Boolean)?,
    parentByKey: Map<Any, Any?>,
): Pair<NativeTreeVisibleNode, NativeDropPosition>? {
    // Only the vertical coordinate is tested, so the row span counts across its full width. Rows
    // with no recorded bounds are skipped.
    val hovered = visibleNodes.firstOrNull { item ->
        val bounds = rowBounds[item.node.key] ?: return@firstOrNull false
        bounds.top <= pointer.y && pointer.y <= bounds.bottom
    } ?: return null
    val bounds = rowBounds[hovered.node.key] ?: return null
    val edgeThreshold = 8f
    val position = when {
        // For a row spanning 100 to 140: y 105 gives Before, y 135 gives After, y 120 gives
        // Inside. In rows shorter than 16 px the zones overlap and Before wins.
        pointer.y <= bounds.top + edgeThreshold -> NativeDropPosition.Before
        pointer.y >= bounds.bottom - edgeThreshold -> NativeDropPosition.After
        else -> NativeDropPosition.Inside
    }
    // allowDrop runs before the self and descendant checks, so it can be asked about the dragged
    // node itself. A null allowDrop allows every position.
    val allowed = (allowDrop ?: { true })(NativeDropInfo(hovered.node.option, position, NativeDropPhase.Drag))
    if (!allowed || dragging.key == hovered.node.key) return null
    // If the dragged node is among the hovered row's ancestors, the hovered row lies inside the
    // dragged subtree and cannot take the drop.
    if (nativeTreeAncestors(hovered.node.key, parentByKey).contains(dragging.key)) return null
    return hovered to position
}

// One render entry: a plain row, or the rows an expand or collapse animates. Once the motion has
// finished, an expanded subtree stays as plain rows and a collapsed one is gone.
@Composable
internal fun NativeTreeMotionEntry(
    entry: NativeTreeRenderEntry,
    motion: NativeTreeMotion?,
    active: Boolean,
    onMotionFinished: () -> Unit,
    content: @Composable (NativeTreeVisibleNode) -> Unit,
) {
    // Plain node entries render directly; only motion entries depend on the animation state.
    when (entry) {
        is NativeTreeRenderEntry.Node -> content(entry.item)
        is NativeTreeRenderEntry.Motion -> when {
            // The wrapper animates only the current, still-active motion. Its finish callback
            // checks the revision, so a wrapper left from an older toggle cannot end the newer
            // animation.
            active && entry.motion == motion -> NativeTreeMotionWrapper(
                motion = entry.motion,
                onFinished = { revision -> if (revision == entry.motion.revision) onMotionFinished() },
                content = content,
            )
            // After an expand finishes, or for a motion that is not current, the subtree draws as
            // plain keyed rows; a finished collapse draws nothing.
            entry.motion.mode == NativeTreeMotionMode.Expand -> entry.motion.items.forEach { item ->
                key(item.node.key) { content(item) }
            }
            else -> Unit
        }
    }
}

// Rows are keyed by their node key, motion entries by parent key and revision.
private val NativeTreeRenderEntry.entryKey: Any
    get() = when (this) {
        is NativeTreeRenderEntry.Node -> item.node.key
        is NativeTreeRenderEntry.Motion -> NativeTreeMotionKey(parentKey = motion.parentKey, revision = motion.revision)
    }
