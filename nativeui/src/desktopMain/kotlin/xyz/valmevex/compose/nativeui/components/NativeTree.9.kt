/*
 * Renders one visible tree row. It works out the row's flags (checked, indeterminate, selected,
 * expanded, loading, pending and drop position) from the merged key sets and the shared snapshot
 * state, then passes NativeTreeRow a set of remembered lambdas. Each lambda forwards to a handler:
 * handleExpandNode, handleCheckToggle, handleSelectClick, handleDragOver, handleDragEnd or
 * reportRowBounds. Every handler gets both the controlled inputs (key lists and update callbacks)
 * and the uncontrolled MutableState holders, so the handler chooses which one to write. The caller
 * owns loadingKeys, rowBounds, the drag and drop states, pendingKey and the motion states, and all
 * rows share them; this function only reads them or passes them on. Expansion runs in a coroutine
 * launched on the caller's scope, while the other handlers are called straight from the row event.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.core.NativeDragSession
import xyz.valmevex.compose.nativeui.core.NativeDropPosition

/** Renders one visible tree node: remembers its callbacks and passes its state and handlers to [NativeTreeRow]. */
@Composable
internal fun NativeTreeItem(
    item: NativeTreeVisibleNode,
    spec: NativeTreeSpec,
    selectable: Boolean,
    disabled: Boolean,
    resolved: NativeTreeResolved,
    checkable: Boolean,
    cascade: Boolean,
    checkStrategy: NativeTreeCheckStrategy,
    checkedStatus: NativeTreeCheckedStatus,
    checkedKeys: List<Any?>?,
    selectedKeys: List<Any?>?,
    multiple: Boolean,
    cancelable: Boolean,
    expandedKeys: List<Any?>?,
    onUpdateCheckedKeys: ((List<Any?>, Any?, Any?) -> Unit)?,
    onUpdateIndeterminateKeys: ((List<Any?>, Any?) -> Unit)?,
    onUpdateSelectedKeys: ((List<Any?>, Any?, Any?) -> Unit)?,
    onUpdateExpandedKeys: ((List<Any?>, Any?, Any?) -> Unit)?,
    overrideDefaultNodeClickBehavior: ((NativeTreeOption) -> NativeTreeNodeClickBehavior)?,
    expandOnClick: Boolean,
    checkOnClick: Boolean,
    showLine: Boolean,
    ellipsis: Boolean,
    blockLine: Boolean,
    blockNode: Boolean,
    checkboxPlacement: NativeTreeCheckboxPlacement,
    allowCheckingNotLoaded: Boolean,
    checkOnClickByOption: ((NativeTreeOption) -> Boolean)?,
    allowDrop: ((NativeTreeOption) -> Boolean)?,
    draggable: Boolean,
    onDragEnter: ((NativeTreeOption) -> Unit)?,
    onDragLeave: ((NativeTreeOption) -> Unit)?,
    onDragOver: ((NativeTreeOption) -> Unit)?,
    onDragStart: ((NativeTreeOption) -> Unit)?,
    onDrop: ((NativeTreeOption) -> Unit)?,
    onDragEnd: ((NativeTreeOption) -> Unit)?,
    expandOnDragenter: Boolean,
    renderSwitcherIcon: ((Any?, NativeTreeOption, NativeTreeMotionRecord?, Boolean, NativeTreeRenderContext) -> Any?)?,
    renderLabel: ((Any?, NativeTreeOption, NativeTreeRenderContext) -> Any?)?,
    renderPrefix: ((Any?, NativeTreeOption, NativeTreeRenderContext) -> Any?)?,
    renderSuffix: ((Any?, NativeTreeOption, NativeTreeRenderContext) -> Any?)?,
    spinProps: NativeTreeSpinProps,
    nodeProps: ((NativeTreeOption) -> NativeTreeNodeProps?)?,
    visibleNodes: List<NativeTreeVisibleNode>,
    onLoad: ((NativeTreeNodeRecord, List<NativeTreeNodeRecord>) -> Unit)?,
    animated: Boolean,
    matchInfo: NativeTreeMatchInfo,
    showIrrelevantNodes: Boolean,
    treeMotion: MutableState<NativeTreeMotionRecord?>,
    dragSession: NativeDragSession?,
    scope: CoroutineScope,
    accordion: Boolean,
    mergedCheckedKeys: Set<Any?>,
    mergedIndeterminateKeys: Set<Any?>,
    mergedSelectedKeys: Set<Any?>,
    mergedExpandedKeys: Set<Any?>,
    uncontrolledExpandedKeys: MutableState<List<Any?>>,
    uncontrolledCheckedKeys: MutableState<List<Any?>>,
    uncontrolledSelectedKeys: MutableState<List<Any?>>,
    treeMotionActive: MutableState<Boolean>,
    treeMotionRevision: MutableState<Int>,
    loadingKeys: SnapshotStateMap<Any?, Boolean>,
    dragHoverKey: MutableState<Any?>,
    dropTargetKey: MutableState<Any?>,
    dropTargetPosition: MutableState<NativeDropPosition?>,
    pendingKey: MutableState<Any?>,
    rowBounds: SnapshotStateMap<Any?, Rect>,
) {
    // node is the record whose key is looked up in every merged set below. Worked case for
    // nodeCheckable: with checkable=true, cascade=false and the Child strategy, a branch node
    // gives false and a leaf gives true. Any other strategy gives true for both, and
    // checkable=false gives false in every case.
    val node = item.node
    // cascade=true 时所有节点可选；cascade=false 时 Child 策略下仅叶节点可选
    val nodeCheckable = checkable &&
        (cascade || checkStrategy != NativeTreeCheckStrategy.Child || node.isLeaf())
    // Each flag is a plain membership test, so a key in several sets can be checked and selected
    // at once. isLoading compares with true because a key missing from loadingKeys reads as null.
    // dropPosition is non-null only on the row whose key equals dropTargetKey, so at most one row
    // gets a drop indicator. Reading pendingKey.value and the drop states here subscribes this
    // item to recomposition when they change. nodeProps is invoked again on every recomposition.
    // Each remember rebuilds its lambda only when one of its listed keys changes. The MutableState
    // and SnapshotStateMap objects are captured by reference, so their current contents are read
    // when the lambda runs. A changed row height therefore does not need a new lambda.
    NativeTreeRow(
        node = node,
        spec = spec,
        showLine = showLine,
        ellipsis = ellipsis,
        blockLine = blockLine,
        blockNode = blockNode,
        placement = checkboxPlacement,
        isChecked = node.key in mergedCheckedKeys,
        isIndeterminate = node.key in mergedIndeterminateKeys,
        isSelected = node.key in mergedSelectedKeys,
        highlight = item.highlight,
        isExpanded = node.key in mergedExpandedKeys,
        isLoading = loadingKeys[node.key] == true,
        isPending = node.key == pendingKey.value,
        disabled = disabled,
        nodeCheckable = nodeCheckable,
        renderLabel = renderLabel,
        renderPrefix = renderPrefix,
        renderSuffix = renderSuffix,
        renderSwitcherIcon = renderSwitcherIcon,
        spinProps = spinProps,
        nodeProps = nodeProps?.invoke(node.option),
        dropPosition = if (dropTargetKey.value == node.key) dropTargetPosition.value else null,
        loadChildren = remember(scope, disabled, onLoad, animated, treeMotionActive, mergedExpandedKeys, accordion, resolved, matchInfo, showIrrelevantNodes, treeMotionRevision, treeMotion, expandedKeys, onUpdateExpandedKeys, item) {
            {
                // Expansion is launched rather than run inline, so the click or switcher event
                // returns at once while the handler runs on the caller's scope. Two quick taps can
                // start two coroutines for the same node, and handleExpandNode sees both.
                scope.launch {
                    // Inside launch, this is the new coroutine's own scope, so any work the
                    // handler starts from scope is a child of this job and is cancelled with it.
                    // The merged set and expandedKeys are the values captured when the lambda was
                    // last remembered. uncontrolledExpandedKeys is passed as the state object, so
                    // the handler can read and write its live value.
                    handleExpandNode(
                        node = item,
                        disabled = disabled,
                        onLoad = onLoad,
                        scope = this,
                        loadingKeys = loadingKeys,
                        animated = animated,
                        mergedExpandedKeys = mergedExpandedKeys,
                        accordion = accordion,
                        resolved = resolved,
                        matchInfo = matchInfo,
                        showIrrelevantNodes = showIrrelevantNodes,
                        treeMotionActive = treeMotionActive,
                        treeMotionRevision = treeMotionRevision,
                        treeMotion = treeMotion,
                        expandedKeys = expandedKeys,
                        onUpdateExpandedKeys = onUpdateExpandedKeys,
                        uncontrolledExpandedKeys = uncontrolledExpandedKeys,
                    )
                }
            }
        },
        toggleCheck = remember(checkable, disabled, cascade, checkStrategy, resolved, allowCheckingNotLoaded, checkedStatus, checkedKeys, onUpdateCheckedKeys, onUpdateIndeterminateKeys, item) {
            {
                // Toggling is called directly on the row event, with no coroutine started here.
                // checkedStatus and the merged sets captured in the remember keys are the inputs
                // it works from. Controlled callers receive the result through onUpdateCheckedKeys
                // and onUpdateIndeterminateKeys. Otherwise the result goes to
                // uncontrolledCheckedKeys, which is passed as a state object and not as a
                // snapshot.
                handleCheckToggle(
                    node = item,
                    checkable = checkable,
                    disabled = disabled,
                    cascade = cascade,
                    checkStrategy = checkStrategy,
                    resolved = resolved,
                    allowCheckingNotLoaded = allowCheckingNotLoaded,
                    checkedStatus = checkedStatus,
                    checkedKeys = checkedKeys,
                    onUpdateCheckedKeys = onUpdateCheckedKeys,
                    onUpdateIndeterminateKeys = onUpdateIndeterminateKeys,
                    uncontrolledCheckedKeys = uncontrolledCheckedKeys,
                )
            }
        },
        selectOrClick = remember(disabled, overrideDefaultNodeClickBehavior, checkable, cascade, checkStrategy, resolved, allowCheckingNotLoaded, checkedStatus, checkedKeys, onUpdateCheckedKeys, onUpdateIndeterminateKeys, scope, onLoad, animated, treeMotionActive, mergedExpandedKeys, accordion, matchInfo, showIrrelevantNodes, treeMotionRevision, treeMotion, expandedKeys, onUpdateExpandedKeys, selectable, pendingKey, mergedSelectedKeys, multiple, cancelable, selectedKeys, onUpdateSelectedKeys, expandOnClick, checkOnClickByOption, checkOnClick, item) {
            {
                // One click can lead to selection, expansion, checking or a mix of these. Which
                // one depends on overrideDefaultNodeClickBehavior, expandOnClick, checkOnClick and
                // checkOnClickByOption. For this reason the handler gets the full input set of all
                // three other handlers, plus the outer scope for any expansion it starts.
                // pendingKey is passed as the state itself, so a change made by the handler
                // reaches the isPending flag on every row that reads it.
                handleSelectClick(
                    node = item,
                    disabled = disabled,
                    overrideDefaultNodeClickBehavior = overrideDefaultNodeClickBehavior,
                    scope = scope,
                    selectable = selectable,
                    expandOnClick = expandOnClick,
                    checkOnClickByOption = checkOnClickByOption,
                    checkOnClick = checkOnClick,
                    checkable = checkable,
                    cascade = cascade,
                    checkStrategy = checkStrategy,
                    resolved = resolved,
                    allowCheckingNotLoaded = allowCheckingNotLoaded,
                    checkedStatus = checkedStatus,
                    checkedKeys = checkedKeys,
                    onUpdateCheckedKeys = onUpdateCheckedKeys,
                    onUpdateIndeterminateKeys = onUpdateIndeterminateKeys,
                    uncontrolledCheckedKeys = uncontrolledCheckedKeys,
                    onLoad = onLoad,
                    loadingKeys = loadingKeys,
                    animated = animated,
                    mergedExpandedKeys = mergedExpandedKeys,
                    accordion = accordion,
                    matchInfo = matchInfo,
                    showIrrelevantNodes = showIrrelevantNodes,
                    treeMotionActive = treeMotionActive,
                    treeMotionRevision = treeMotionRevision,
                    treeMotion = treeMotion,
                    expandedKeys = expandedKeys,
                    onUpdateExpandedKeys = onUpdateExpandedKeys,
                    uncontrolledExpandedKeys = uncontrolledExpandedKeys,
                    mergedSelectedKeys = mergedSelectedKeys,
                    multiple = multiple,
                    cancelable = cancelable,
                    selectedKeys = selectedKeys,
                    onUpdateSelectedKeys = onUpdateSelectedKeys,
                    pendingKey = pendingKey,
                    uncontrolledSelectedKeys = uncontrolledSelectedKeys,
                )
            }
        },
        rowBounds = remember(item) { { rect -> reportRowBounds(rowBounds, item, rect) } },
        draggable = draggable,
        dragSession = dragSession,
        dragStart = remember(onDragStart, item) { { onDragStart?.invoke(node.option) } },
        dragOver = remember(dragSession, visibleNodes, resolved, onDragLeave, onDragEnter, allowDrop, expandOnDragenter, mergedExpandedKeys, scope, disabled, onLoad, animated, treeMotionActive, accordion, matchInfo, showIrrelevantNodes, treeMotionRevision, treeMotion, expandedKeys, onUpdateExpandedKeys, onDragOver) {
            { offset ->
                handleDragOver(
                    dragSession = dragSession,
                    visibleNodes = visibleNodes,
                    rowBounds = rowBounds,
                    allowDrop = allowDrop,
                    resolved = resolved,
                    expandOnDragenter = expandOnDragenter,
                    mergedExpandedKeys = mergedExpandedKeys,
                    scope = scope,
                    onDragOver = onDragOver,
                    dragHoverKey = dragHoverKey,
                    onDragLeave = onDragLeave,
                    onDragEnter = onDragEnter,
                    dropTargetKey = dropTargetKey,
                    dropTargetPosition = dropTargetPosition,
                    disabled = disabled,
                    onLoad = onLoad,
                    loadingKeys = loadingKeys,
                    animated = animated,
                    accordion = accordion,
                    matchInfo = matchInfo,
                    showIrrelevantNodes = showIrrelevantNodes,
                    treeMotionActive = treeMotionActive,
                    treeMotionRevision = treeMotionRevision,
                    treeMotion = treeMotion,
                    expandedKeys = expandedKeys,
                    onUpdateExpandedKeys = onUpdateExpandedKeys,
                    uncontrolledExpandedKeys = uncontrolledExpandedKeys,
                    offset = offset,
                )
            }
        },
        dragEnd = remember(dragSession, resolved, allowDrop, onDrop, onDragLeave, onDragEnter, onDragEnd, item) {
            {
                // item is this row, the one where the drag began. The target comes from
                // dropTargetKey and dropTargetPosition, the same states read for dropPosition
                // above and handed to handleDragOver. The lambda's remember keys leave out those
                // states, because they are read through their holders when the drag ends and are
                // never captured as values. dragHoverKey is passed with onDragLeave and
                // onDragEnter, so the handler works from the last hovered key together with those
                // callbacks.
                handleDragEnd(
                    dragSession = dragSession,
                    resolved = resolved,
                    onDragEnd = onDragEnd,
                    item = item,
                    dropTargetKey = dropTargetKey,
                    dropTargetPosition = dropTargetPosition,
                    allowDrop = allowDrop,
                    onDrop = onDrop,
                    dragHoverKey = dragHoverKey,
                    onDragLeave = onDragLeave,
                    onDragEnter = onDragEnter,
                )
            }
        },
    )
}
