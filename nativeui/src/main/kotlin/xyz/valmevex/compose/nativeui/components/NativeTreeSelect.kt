/*
 * Supports a tree-select component by wiring controller actions, deciding whether its value is
 * controlled, mapping popup placement, and walking NativeTreeOption trees. Selection data flows in
 * three steps. First, nativeTreeSelectExpandMultipleValues turns the raw values into a set of leaf
 * keys. Next, nativeTreeSelectSelectionState derives each node's checked, indeterminate or
 * unchecked state from that set. Finally, nativeTreeSelectCollectStrategyPaths turns the set back
 * into root-to-node paths for the chosen check strategy. install and uninstall are meant to be
 * called in pairs with the same actions object.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.TransformOrigin

/** Creates a composition-stable TreeSelect controller. */
@Composable
fun rememberNativeTreeSelectController(): NativeTreeSelectController = remember {
    // remember has no keys, so the same controller instance survives every recomposition of the
    // caller.
    NativeTreeSelectController()
}

/**
 * Overwrites all nine action slots with the lambdas of one actions object, so whichever component
 * installed last owns the controller.
 */
internal fun NativeTreeSelectController.install(actions: NativeTreeSelectControllerActions) {
    clearAction = actions.clear
    focusAction = actions.focus
    blurAction = actions.blur
    focusInputAction = actions.focusInput
    blurInputAction = actions.blurInput
    openAction = actions.open
    closeAction = actions.close
    getCheckedDataAction = actions.getCheckedData
    getIndeterminateDataAction = actions.getIndeterminateData
}

/**
 * Each slot is cleared only if it still holds this object's lambda by identity. If a newer actions
 * object was installed first, removing an older one leaves the newer lambdas in place.
 */
internal fun NativeTreeSelectController.uninstall(actions: NativeTreeSelectControllerActions) {
    if (clearAction === actions.clear) clearAction = null
    if (focusAction === actions.focus) focusAction = null
    if (blurAction === actions.blur) blurAction = null
    if (focusInputAction === actions.focusInput) focusInputAction = null
    if (blurInputAction === actions.blurInput) blurInputAction = null
    if (openAction === actions.open) openAction = null
    if (closeAction === actions.close) closeAction = null
    if (getCheckedDataAction === actions.getCheckedData) getCheckedDataAction = null
    if (getIndeterminateDataAction === actions.getIndeterminateData) getIndeterminateDataAction = null
}

/** Returns whether the TreeSelect value is owned by the caller. */
fun nativeTreeSelectIsControlled(
    multiple: Boolean,
    value: Any?,
    values: List<Any?>?,
    controlled: Boolean
): Boolean = controlled || if (multiple) values != null else value != null

private val NativeTreeSelectEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

private const val NativeTreeSelectDismissGuardMillis = 180L

/**
 * The when is exhaustive, so adding a select placement forces a matching popup placement to be
 * chosen here.
 */
internal fun NativeSelectPlacement.toNativeTreeSelectPopupPlacement(): NativePopupPlacement = when (this) {
    NativeSelectPlacement.BottomStart -> NativePopupPlacement.BottomStart
    NativeSelectPlacement.BottomEnd -> NativePopupPlacement.BottomEnd
    NativeSelectPlacement.TopStart -> NativePopupPlacement.TopStart
    NativeSelectPlacement.TopEnd -> NativePopupPlacement.TopEnd
}

/**
 * Routes through the popup placement mapping so the animation origin follows the same corner the
 * popup is placed at.
 */
internal fun nativeTreeSelectTransformOrigin(placement: NativeSelectPlacement): TransformOrigin =
    nativePopupTransformOrigin(placement.toNativeTreeSelectPopupPlacement())

/** Converts option maps into [NativeTreeOption] values. */
fun nativeTreeSelectOptionsFromMaps(
    rawOptions: List<Map<String, Any?>>,
    keyField: String = "key",
    labelField: String = "label",
    childrenField: String = "children",
    disabledField: String = "disabled",
    checkboxDisabledField: String = "checkboxDisabled",
    isLeafField: String = "isLeaf"
): List<NativeTreeOption> = nativeTreeOptionsFromMaps(
    rawOptions,
    keyField,
    labelField,
    childrenField,
    disabledField,
    checkboxDisabledField,
    isLeafField
)

/**
 * Depth-first pre-order search that returns the root-to-node path of the first node whose key
 * equals targetKey, or null if no node matches. prefix carries the ancestors and grows by one node
 * per level.
 */
internal fun nativeTreeSelectFindPath(
    options: List<NativeTreeOption>,
    targetKey: Any?,
    prefix: List<NativeTreeOption> = emptyList()
): NativeTreeSelectPath? {
    options.forEach { option ->
        val path = NativeTreeSelectPath(prefix + option)
        // A node is tested before its children, so with duplicate keys the first match in
        // pre-order wins. A null key matches a null targetKey.
        if (option.key == targetKey) return path
        option.children?.let { children ->
            nativeTreeSelectFindPath(children, targetKey, path.nodes)?.let { return it }
        }
    }
    return null
}

/**
 * Lists every node's path in pre-order. For example, A with children B and C yields [A], [A,B] and
 * [A,C].
 */
internal fun nativeTreeSelectCollectAllPaths(
    options: List<NativeTreeOption>,
    prefix: List<NativeTreeOption> = emptyList()
): List<NativeTreeSelectPath> =
    options.flatMap { option ->
        val path = NativeTreeSelectPath(prefix + option)
        listOf(path) + option.children.orEmpty().let { children ->
            nativeTreeSelectCollectAllPaths(children, path.nodes)
        }
    }

/**
 * Collects keys of nodes with a non-empty children list, parents before descendants. distinct
 * drops repeated keys but keeps their first position.
 */
internal fun nativeTreeSelectCollectExpandableKeys(options: List<NativeTreeOption>): List<Any?> {
    val result = mutableListOf<Any?>()
    fun visit(option: NativeTreeOption) {
        val children = option.children
        if (children != null && children.isNotEmpty()) {
            result.add(option.key)
            children.forEach(::visit)
        }
    }
    options.forEach(::visit)
    return result.distinct()
}

internal fun nativeTreeSelectSelectableLeafPaths(
    path: NativeTreeSelectPath,
    allowCheckingNotLoaded: Boolean
): List<NativeTreeSelectPath> {
    // A disabled or checkbox-disabled node contributes no leaves and also cuts off its whole
    // subtree.
    val option = path.last
    if (option.disabled || option.checkboxDisabled) return emptyList()
    val children = option.children
    // A node with isLeaf explicitly false and null children is a branch whose children have not
    // been loaded. An empty list does not count as unloaded.
    val unloadedBranch = children == null && option.isLeaf == false
    if (children.isNullOrEmpty()) {
        // A childless node counts when isLeaf is null or true. With isLeaf false and null
        // children, it counts only when allowCheckingNotLoaded is set.
        if (option.isLeaf != false || (allowCheckingNotLoaded && unloadedBranch)) return listOf(path)
        return emptyList()
    }

    return children.flatMap { child ->
        nativeTreeSelectSelectableLeafPaths(NativeTreeSelectPath(path.nodes + child), allowCheckingNotLoaded)
    }
}

/**
 * Without cascade, values pass through unchanged, and unknown keys are kept. With cascade, each
 * value is replaced by the keys of its selectable leaves.
 */
internal fun nativeTreeSelectExpandMultipleValues(
    options: List<NativeTreeOption>,
    values: List<Any?>,
    cascade: Boolean,
    allowCheckingNotLoaded: Boolean
): Set<Any?> {
    if (!cascade) return values.toSet()
    return buildSet {
        values.forEach { value ->
            val path = nativeTreeSelectFindPath(options, value) ?: return@forEach
            val leafPaths = nativeTreeSelectSelectableLeafPaths(path, allowCheckingNotLoaded)
            if (leafPaths.isEmpty()) {
                // A true leaf that yields no selectable paths, such as a disabled leaf, keeps its
                // own key, so its existing selection survives. A disabled branch adds nothing.
                if (path.last.children.isNullOrEmpty() && path.last.isLeaf != false) add(path.key)
            } else {
                leafPaths.forEach { add(it.key) }
            }
        }
    }
}

/**
 * Derives a node's state by counting how many of its selectable leaves are in the set. For
 * example, with 3 leaves and 2 selected, the state is Indeterminate. Each call re-walks the node's
 * subtree.
 */
internal fun nativeTreeSelectSelectionState(
    path: NativeTreeSelectPath,
    selectedLeafKeys: Set<Any?>,
    allowCheckingNotLoaded: Boolean
): NativeTreeSelectSelectionState {
    val leafPaths = nativeTreeSelectSelectableLeafPaths(path, allowCheckingNotLoaded)
    // With no selectable leaves, the node is Checked only if it is itself a leaf whose key is in
    // the set, such as a disabled leaf kept by the expansion step.
    if (leafPaths.isEmpty()) {
        return if (path.last.children.isNullOrEmpty() &&
            path.last.isLeaf != false &&
            selectedLeafKeys.contains(path.key)
        ) {
            NativeTreeSelectSelectionState.Checked
        } else {
            NativeTreeSelectSelectionState.Unchecked
        }
    }

    val selectedCount = leafPaths.count { selectedLeafKeys.contains(it.key) }
    return when (selectedCount) {
        0 -> NativeTreeSelectSelectionState.Unchecked
        // Reached only with a non-empty leaf list, so this branch cannot collide with the 0 case.
        leafPaths.size -> NativeTreeSelectSelectionState.Checked
        else -> NativeTreeSelectSelectionState.Indeterminate
    }
}

/**
 * Returns paths of childless nodes whose key is in the set. Nodes that do not match recurse into
 * their children, and childless ones yield nothing. Disabled flags are not checked here.
 */
private fun nativeTreeSelectCollectChildStrategyPaths(
    options: List<NativeTreeOption>,
    prefix: List<NativeTreeOption>,
    selectedLeafKeys: Set<Any?>,
    allowCheckingNotLoaded: Boolean
): List<NativeTreeSelectPath> =
    options.flatMap { option ->
        val path = NativeTreeSelectPath(prefix + option)
        if (option.children.isNullOrEmpty() &&
            (option.isLeaf != false || allowCheckingNotLoaded) &&
            selectedLeafKeys.contains(option.key)
        ) {
            listOf(path)
        } else {
            option.children.orEmpty().let {
                nativeTreeSelectCollectChildStrategyPaths(it, path.nodes, selectedLeafKeys, allowCheckingNotLoaded)
            }
        }
    }

/**
 * Returns the topmost fully checked nodes. For example, if P has children A and B and both are
 * checked, the result is [P] alone. Indeterminate nodes are searched deeper, and unchecked
 * subtrees are pruned.
 */
private fun nativeTreeSelectCollectParentStrategyPaths(
    options: List<NativeTreeOption>,
    prefix: List<NativeTreeOption>,
    selectedLeafKeys: Set<Any?>,
    allowCheckingNotLoaded: Boolean
): List<NativeTreeSelectPath> =
    options.flatMap { option ->
        val path = NativeTreeSelectPath(prefix + option)
        when (nativeTreeSelectSelectionState(path, selectedLeafKeys, allowCheckingNotLoaded)) {
            NativeTreeSelectSelectionState.Checked -> listOf(path)
            NativeTreeSelectSelectionState.Indeterminate -> option.children.orEmpty().let {
                nativeTreeSelectCollectParentStrategyPaths(
                    it,
                    path.nodes,
                    selectedLeafKeys,
                    allowCheckingNotLoaded
                )
            }
            NativeTreeSelectSelectionState.Unchecked -> emptyList()
        }
    }

/**
 * Returns every checked node together with its checked descendants. For P with A checked and B
 * unchecked, P is Indeterminate, so the result is [A] only.
 */
private fun nativeTreeSelectCollectAllStrategyPaths(
    options: List<NativeTreeOption>,
    prefix: List<NativeTreeOption>,
    selectedLeafKeys: Set<Any?>,
    allowCheckingNotLoaded: Boolean
): List<NativeTreeSelectPath> =
    options.flatMap { option ->
        val path = NativeTreeSelectPath(prefix + option)
        when (nativeTreeSelectSelectionState(path, selectedLeafKeys, allowCheckingNotLoaded)) {
            // Children are still walked under a checked node, but disabled children evaluate as
            // Unchecked and are skipped.
            NativeTreeSelectSelectionState.Checked -> {
                buildList {
                    add(path)
                    addAll(
                        nativeTreeSelectCollectAllStrategyPaths(
                            option.children.orEmpty(),
                            path.nodes,
                            selectedLeafKeys,
                            allowCheckingNotLoaded
                        )
                    )
                }
            }
            // The indeterminate node itself is left out, while its descendants are still explored.
            NativeTreeSelectSelectionState.Indeterminate -> nativeTreeSelectCollectAllStrategyPaths(
                option.children.orEmpty(),
                path.nodes,
                selectedLeafKeys,
                allowCheckingNotLoaded
            )
            NativeTreeSelectSelectionState.Unchecked -> emptyList()
        }
    }

/**
 * Each strategy starts from an empty prefix, so every returned path begins at a root option.
 */
internal fun nativeTreeSelectCollectStrategyPaths(
    options: List<NativeTreeOption>,
    selectedLeafKeys: Set<Any?>,
    checkStrategy: NativeTreeCheckStrategy,
    allowCheckingNotLoaded: Boolean
): List<NativeTreeSelectPath> =
    when (checkStrategy) {
        NativeTreeCheckStrategy.Child -> nativeTreeSelectCollectChildStrategyPaths(
            options,
            emptyList(),
            selectedLeafKeys,
            allowCheckingNotLoaded
        )
        NativeTreeCheckStrategy.Parent -> nativeTreeSelectCollectParentStrategyPaths(
            options,
            emptyList(),
            selectedLeafKeys,
            allowCheckingNotLoaded
        )
        NativeTreeCheckStrategy.All -> nativeTreeSelectCollectAllStrategyPaths(
            options,
            emptyList(),
            selectedLeafKeys,
            allowCheckingNotLoaded
        )
    }
