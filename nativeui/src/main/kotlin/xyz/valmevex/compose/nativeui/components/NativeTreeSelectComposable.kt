/*
 * NativeTreeSelect is a dropdown that picks one value, or a list of values, from a tree of
 * NativeTreeOption nodes. It shows the current choice in a trigger box and the tree in a popup
 * menu. It keeps its own state for the value, the values list, the open flag, the filter query and
 * the expanded keys, and switches to caller props where the controlled check or a non-null prop
 * says so. Display paths, tags, checked leaves and indeterminate keys are derived with remember,
 * keyed on their inputs. Focus moves are requested by raising integer signal counters that
 * LaunchedEffects act on after the next frame. Opening and closing go through setExpanded, while a
 * separate mount flag lets the popup finish its exit animation before it is removed.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.time.TimeSource
import kotlinx.coroutines.delay
import xyz.valmevex.compose.nativeui.core.LocalNativePlatformInfo
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus
import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Shared easing curve for the border and background colour tweens, so both transitions move on the
 * same timing curve.
 */
private val NativeTreeSelectEasing = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)

/**
 * Single mode reads value (or its own state), and multiple mode reads values (or its own state). A
 * non-null show, expandedKeys or indeterminateKeys replaces the matching internal state, and the
 * internal copy is then only a fallback. Mutating helpers receive the state holders themselves, so
 * they can write the uncontrolled copies and also fire the caller callbacks.
 */
@Composable
public fun NativeTreeSelect(
    options: List<NativeTreeOption>,
    value: Any?,
    onValueChange: (Any?) -> Unit,
    modifier: Modifier = Modifier,
    defaultValue: Any? = null,
    controlled: Boolean = false,
    values: List<Any?>? = null,
    defaultValues: List<Any?> = emptyList(),
    onValuesChange: ((List<Any?>) -> Unit)? = null,
    multiple: Boolean = false,
    checkable: Boolean = false,
    cascade: Boolean = false,
    allowCheckingNotLoaded: Boolean = false,
    checkStrategy: NativeTreeCheckStrategy? = NativeTreeCheckStrategy.All,
    clearable: Boolean = false,
    clearFilterAfterSelect: Boolean = true,
    consistentMenuWidth: Boolean = true,
    defaultShow: Boolean = false,
    disabled: Boolean? = null,
    filterable: Boolean = false,
    loading: Boolean = false,
    bordered: Boolean = true,
    maxTagCount: Int? = null,
    menuMaxHeight: Dp = 320.dp,
    placeholder: String? = null,
    placement: NativeSelectPlacement? = NativeSelectPlacement.BottomStart,
    indent: Dp = 24.dp,
    separator: String = " / ",
    show: Boolean? = null,
    showLine: Boolean = false,
    showPath: Boolean = false,
    size: NativeSize? = null,
    status: NativeStatus? = null,
    virtualScroll: Boolean = true,
    defaultExpandAll: Boolean = false,
    defaultExpandedKeys: List<Any?> = emptyList(),
    expandedKeys: List<Any?>? = null,
    indeterminateKeys: List<Any?>? = null,
    watchProps: Set<NativeTreeWatchProp> = emptySet(),
    onFocus: (() -> Unit)? = null,
    onBlur: (() -> Unit)? = null,
    onLoad: (suspend (NativeTreeOption) -> Boolean)? = null,
    onShowChange: ((Boolean) -> Unit)? = null,
    onUpdateExpandedKeys: ((List<Any?>, List<NativeTreeOption>, NativeTreeExpandMeta) -> Unit)? = null,
    onUpdateIndeterminateKeys: ((List<Any?>, List<NativeTreeOption>) -> Unit)? = null,
    onUpdateValue: ((Any?, NativeTreeOption?, NativeTreeSelectUpdateMeta) -> Unit)? = null,
    onUpdateValues: ((List<Any?>, List<NativeTreeOption>, NativeTreeSelectUpdateMeta) -> Unit)? = null,
    filter: ((String, NativeTreeOption) -> Boolean)? = null,
    renderLabel: (@Composable (NativeTreeRenderState) -> Unit)? = null,
    renderPrefix: (@Composable (NativeTreeRenderState) -> Unit)? = null,
    renderSuffix: (@Composable (NativeTreeRenderState) -> Unit)? = null,
    renderSwitcherIcon: (@Composable (expanded: Boolean, indeterminate: Boolean, option: NativeTreeOption) -> Unit)? = null,
    renderTag: (@Composable (option: NativeTreeOption, onClose: () -> Unit) -> Unit)? = null,
    nodeProps: ((NativeTreeOption) -> NativeTreeNodeProps?)? = null,
    overrideDefaultNodeClickBehavior: ((NativeTreeOption) -> NativeTreeClickBehavior?)? = null,
    header: (@Composable () -> Unit)? = null,
    action: (@Composable () -> Unit)? = null,
    `empty`: (@Composable () -> Unit)? = null,
    arrow: (@Composable (expanded: Boolean) -> Unit)? = null,
    controller: NativeTreeSelectController? = null,
) {
    // Null strategy or placement take the defaults.
    val checkStrategy = checkStrategy ?: NativeTreeCheckStrategy.All
    val placement = placement ?: NativeSelectPlacement.BottomStart
    val palette = NativeThemeDefaults.palette
    val metrics = NativeThemeDefaults.metrics
    val motion = NativeThemeDefaults.motion
    val tokens = NativeThemeDefaults.semantic.select
    val inputTokens = NativeThemeDefaults.semantic.input
    val locale = NativeThemeDefaults.locale
    // The effective size, disabled flag and status are read from this form field state below
    // instead of the raw parameters. The same object is handed to every focus and selection
    // helper.
    val formField = rememberNativeFormFieldState(size, disabled, status)
    val density = LocalDensity.current
    val platformInfo = LocalNativePlatformInfo.current
    // This flag gates hover tracking and the hover pointer icon. When it is false, the clear
    // button's hover condition is bypassed, so the button shows whenever a clearable, enabled
    // control has a selection.
    val supportsMouseHover = platformInfo.capabilities.supportsMouseHover
    val focusManager = LocalFocusManager.current
    // The trigger requester serves the focusable trigger box, and the input requester serves the
    // filter text field of either trigger layout. Only one of them is asked for focus per signal.
    val triggerFocusRequester = remember { FocusRequester() }
    val inputFocusRequester = remember { FocusRequester() }
    val treeController = rememberNativeTreeController()
    val triggerInteraction = remember { MutableInteractionSource() }
    // Holds the measured trigger width in pixels, written by onSizeChanged. It starts at 0 until
    // the first layout pass, which is why the popup width conversion coerces it to at least 1.
    var triggerWidth by remember { mutableIntStateOf(0) }
    var triggerHovered by remember { mutableStateOf(false) }
    // This state is used only while show is null, because currentShow below prefers the caller's
    // show. setExpanded receives the state holder so it can flip it in the uncontrolled case.
    val innerShowState = remember { mutableStateOf(defaultShow) }
    val innerShow by innerShowState
    val triggerFocusedState = remember { mutableStateOf(false) }
    val triggerFocused by triggerFocusedState
    // The query is kept as a state holder, not just a delegate, so that clearSelection,
    // setExpanded and the key handler can reset or edit it from outside this scope.
    val queryState = remember { mutableStateOf("") }
    var query by queryState
    // Each focus signal is a counter. Incrementing it changes the LaunchedEffect key and
    // relaunches that effect. The effects act only when the count is above 0, so the first
    // composition never steals focus.
    val requestInputFocusSignalState = remember { mutableIntStateOf(0) }
    var requestInputFocusSignal by requestInputFocusSignalState
    val requestTriggerFocusSignalState = remember { mutableIntStateOf(0) }
    var requestTriggerFocusSignal by requestTriggerFocusSignalState
    // The tree focus counter is only read here. It is raised through the state holder passed into
    // setExpanded, the key handler and the menu content.
    val requestTreeFocusSignalState = remember { mutableIntStateOf(0) }
    val requestTreeFocusSignal by requestTreeFocusSignalState
    // This is one monotonic time mark, remembered for the component's lifetime. Dismissal times
    // and click times are both measured as whole milliseconds since this mark, so the two can be
    // compared directly. A lastDismissMillis of 0 means no outside dismissal has been recorded.
    val dismissGuardClockStart = remember { TimeSource.Monotonic.markNow() }
    var lastDismissMillis by remember { mutableLongStateOf(0L) }
    // Set by the pointer press handler when a press closes an open, non-filterable menu. The click
    // that follows the same press consumes the flag and skips its toggle, so the menu does not
    // reopen straight away.
    var suppressNextToggle by remember { mutableStateOf(false) }
    // Mounting and visibility are separate flags. menuMounted keeps the popup in composition
    // during its exit animation, and menuAnimatingIn drives the popup's visible parameter.
    var menuMounted by remember { mutableStateOf(false) }
    var menuAnimatingIn by remember { mutableStateOf(false) }
    // Both uncontrolled stores are seeded once from their defaults. remember has no keys here, so
    // later changes to defaultValue or defaultValues are ignored.
    val uncontrolledValueState = remember { mutableStateOf(defaultValue) }
    val uncontrolledValue by uncontrolledValueState
    val uncontrolledValuesState = remember { mutableStateOf(defaultValues) }
    val uncontrolledValues by uncontrolledValuesState
    // In multiple mode the value parameter is never shown; selectedValue falls back to the
    // internal value. In single mode the values parameter is never read. A controlled multiple
    // selection with null values counts as an empty list.
    val isControlled = nativeTreeSelectIsControlled(multiple, value, values, controlled)
    val selectedValue = if (multiple || !isControlled) uncontrolledValue else value
    val selectedValues = if (multiple && isControlled) values.orEmpty() else uncontrolledValues
    val currentDisabled = formField.disabled
    val currentSize = formField.size
    val currentStatus = formField.status
    val currentShow = show ?: innerShow
    // Cascading checks need all three flags; any one of them off means plain, independent
    // selection.
    val cascadeEnabled = multiple && cascade && checkable
    val actualPlaceholder = placeholder ?: locale.selectPlaceholder
    // Recomputed only when one of the listed inputs changes. The resulting list of paths decides
    // the trigger text, the tags and whether anything counts as selected, through hasSelection.
    val displayPaths = remember(
        options,
        selectedValue,
        selectedValues,
        multiple,
        checkable,
        cascadeEnabled,
        checkStrategy,
        allowCheckingNotLoaded,
    ) {
        // The same checkStrategy and cascade flags that govern the tree are passed here, so the
        // trigger text follows the same rules that decide which nodes count as checked.
        nativeTreeSelectDisplayPaths(
            options,
            selectedValue,
            selectedValues,
            multiple,
            checkable,
            cascadeEnabled,
            checkStrategy,
            allowCheckingNotLoaded,
        )
    }
    // The whole trigger checks for a selection through this value. An empty path list means the
    // placeholder is shown and the clear button is hidden.
    val hasSelection = displayPaths.isNotEmpty()
    // Only the first display path is used. With showPath it shows the full path text joined by
    // separator; otherwise it shows the last node's label. It is an empty string when nothing is
    // selected, and the filter field then swaps in the placeholder through ifEmpty.
    val singleSelectionLabel = remember(displayPaths, showPath, separator) {
        displayPaths.firstOrNull()?.let { path -> if (showPath) path.text(separator) else path.last.label }
            ?: ""
    }
    // Tag labels are keyed by the path object itself. The tag text lambda passed to the multiple
    // trigger falls back to an empty string when a path is missing from this map.
    val tagTextMap = remember(displayPaths, showPath, separator) {
        displayPaths.associateWith { path -> if (showPath) path.text(separator) else path.last.label }
    }
    // maxTagCount only limits tags in multiple mode. For example, 5 display paths with maxTagCount
    // 2 show 2 tags and leave overflowTagCount at 3. A negative count is coerced to 0, which hides
    // every tag and moves them all into the overflow count.
    val visibleTagPaths = remember(displayPaths, maxTagCount) {
        if (!multiple || maxTagCount == null) {
            displayPaths
        } else {
            displayPaths.take(maxTagCount.coerceAtLeast(0))
        }
    }
    // This is never negative, even if the visible list were somehow longer than the full list. It
    // is 0 whenever every path is shown as a tag.
    val overflowTagCount = (displayPaths.size - visibleTagPaths.size).coerceAtLeast(0)
    // A single-mode value becomes a list here. null gives an empty list, and any other value gives
    // a one-element list, so the menu and the controller can treat both modes as a key list.
    val checkedValues = remember(selectedValue, selectedValues, multiple) {
        if (multiple) {
            selectedValues
        } else {
            listOfNotNull(selectedValue).ifEmpty { emptyList<Any?>() }
        }
    }
    // The menu receives both checkedValues and this list. When checkable is set this list is
    // empty, so selection reaches the tree only through the checked keys and not through this
    // second list.
    val checkedDisplayValues = remember(checkedValues, checkable) {
        if (checkable) emptyList<Any?>() else checkedValues
    }
    // These walks of the tree are redone only when options changes. If two paths share a key,
    // associate keeps the later one in optionMap.
    val allPaths = remember(options) { nativeTreeSelectCollectAllPaths(options) }
    val optionMap: Map<Any?, NativeTreeOption> = remember(allPaths) { allPaths.associate { path -> Pair<Any?, NativeTreeOption>(path.key, path.last) } }
    // These expandable keys are what defaultExpandAll uses, both for the initial seed and for a
    // watched resync.
    val expandableKeys = remember(options) { nativeTreeSelectCollectExpandableKeys(options) }
    // The initial expanded keys are every expandable key when defaultExpandAll is set. Otherwise
    // they are defaultExpandedKeys with duplicates removed, so [a, b, a] becomes [a, b].
    val uncontrolledExpandedKeysState = remember {
        mutableStateOf(
            if (defaultExpandAll) {
                expandableKeys
            } else {
                defaultExpandedKeys.distinct()
            },
        )
    }
    var uncontrolledExpandedKeys by uncontrolledExpandedKeysState
    // Resyncs from the default props only while expandedKeys is null and watchProps contains
    // DefaultExpandedKeys. It runs on first launch too, which reassigns the same seed.
    // defaultExpandAll is not a key, so toggling it alone does not relaunch this effect.
    LaunchedEffect(defaultExpandedKeys, expandableKeys, expandedKeys, watchProps) {
        if (expandedKeys == null && watchProps.contains(NativeTreeWatchProp.DefaultExpandedKeys)) {
            uncontrolledExpandedKeys = if (defaultExpandAll) {
                expandableKeys
            } else {
                defaultExpandedKeys.distinct()
            }
        }
    }
    // A non-null expandedKeys prop always wins; the internal list is only used while the caller
    // leaves it null.
    val derivedExpandedKeys = expandedKeys ?: uncontrolledExpandedKeys
    // The set of checked leaf keys is computed only when cascading. It feeds the indeterminate
    // calculation, the trigger key handler and tag removal, which all need the leaf-level view of
    // the selection.
    val checkedLeafKeys = remember(selectedValues, multiple, checkable, cascadeEnabled, allowCheckingNotLoaded, options) {
        if (multiple && checkable && cascadeEnabled) {
            nativeTreeSelectExpandMultipleValues(options, selectedValues, true, allowCheckingNotLoaded)
        } else {
            emptySet()
        }
    }
    // In cascade mode, a node key is collected when its path's selection state against the checked
    // leaves is Indeterminate. Outside cascade mode the list is always empty.
    val derivedIndeterminateKeys = remember(
        allPaths,
        checkedLeafKeys,
        multiple,
        checkable,
        cascadeEnabled,
        allowCheckingNotLoaded,
    ) {
        if (multiple && checkable && cascadeEnabled) {
            allPaths.filter { path ->
                nativeTreeSelectSelectionState(path, checkedLeafKeys, allowCheckingNotLoaded) ==
                    NativeTreeSelectSelectionState.Indeterminate
            }.map { path -> path.key }
        } else {
            emptyList()
        }
    }
    // A non-null indeterminateKeys prop replaces the derived list for the menu and for
    // getIndeterminateData.
    val currentIndeterminateKeys = indeterminateKeys ?: derivedIndeterminateKeys
    // The store is remembered once, but its target lambdas are reassigned on every composition.
    // Each lambda therefore captures the latest props, state and derived values, while the store
    // object itself stays the same.
    val bindingStore = remember { NativeTreeSelectControllerBinding() }
    // The latest disabled flag is stored next to the targets, so controller calls can see it.
    bindingStore.disabled = currentDisabled
    bindingStore.clearTarget = {
        clearSelection(
            multiple,
            queryState,
            onValuesChange,
            onUpdateValues,
            uncontrolledValuesState,
            optionMap,
            formField,
            onValueChange,
            onUpdateValue,
            uncontrolledValueState,
        )
    }
    // Focus is requested by raising the trigger signal instead of calling requestFocus here, so
    // the request waits a frame in the effect below and gets its retry.
    bindingStore.focusTarget = {
        requestTriggerFocusSignal += 1
    }
    // Blurring clears focus, reports unfocused through updateFocused, which is where onBlur is
    // passed, and then asks setExpanded to close the menu.
    bindingStore.blurTarget = {
        focusManager.clearFocus()
        updateFocused(onFocus, onBlur, triggerFocusedState, formField, false)
        setExpanded(
            currentShow,
            filterable,
            focusManager,
            currentDisabled,
            show,
            onShowChange,
            queryState,
            requestTriggerFocusSignalState,
            innerShowState,
            requestInputFocusSignalState,
            requestTreeFocusSignalState,
            false,
        )
    }
    // Opens the menu first when it is closed. It then raises the input focus signal when
    // filterable, or the trigger signal otherwise. The input effect only acts once currentShow is
    // true, so an input request made while closed waits for the menu to open.
    bindingStore.focusInputTarget = {
        if (!currentShow) {
            setExpanded(
                currentShow,
                filterable,
                focusManager,
                currentDisabled,
                show,
                onShowChange,
                queryState,
                requestTriggerFocusSignalState,
                innerShowState,
                requestInputFocusSignalState,
                requestTreeFocusSignalState,
                true,
            )
        }
        if (filterable) {
            requestInputFocusSignal += 1
        } else {
            requestTriggerFocusSignal += 1
        }
    }
    // Unlike blurTarget, blurring the input leaves the menu open.
    bindingStore.blurInputTarget = {
        focusManager.clearFocus()
        updateFocused(onFocus, onBlur, triggerFocusedState, formField, false)
    }
    // Open and close both go through setExpanded with the target flag last, so controlled show,
    // onShowChange and the internal state stay consistent.
    bindingStore.openTarget = {
        setExpanded(
            currentShow,
            filterable,
            focusManager,
            currentDisabled,
            show,
            onShowChange,
            queryState,
            requestTriggerFocusSignalState,
            innerShowState,
            requestInputFocusSignalState,
            requestTreeFocusSignalState,
            true,
        )
    }
    bindingStore.closeTarget = {
        setExpanded(
            currentShow,
            filterable,
            focusManager,
            currentDisabled,
            show,
            onShowChange,
            queryState,
            requestTriggerFocusSignalState,
            innerShowState,
            requestInputFocusSignalState,
            requestTreeFocusSignalState,
            false,
        )
    }
    // Checked data is empty unless checkable. Null keys are dropped, and keys missing from
    // optionMap give no option, so the key list and the option list can differ in length.
    bindingStore.getCheckedDataTarget = {
        if (checkable) NativeTreeSelectDataSnapshot(checkedValues.filterNotNull(), checkedValues.mapNotNull { key -> optionMap[key] }) else NativeTreeSelectDataSnapshot(emptyList(), emptyList())
    }
    // Indeterminate data is returned whether or not checkable is set, and it uses the prop
    // override when one is given. Nulls and unknown keys are dropped the same way as in the
    // checked data.
    bindingStore.getIndeterminateDataTarget = {
        NativeTreeSelectDataSnapshot(
            currentIndeterminateKeys.filterNotNull(),
            currentIndeterminateKeys.mapNotNull { key -> optionMap[key] },
        )
    }
    // Keyed on the store alone, so the controller gets one stable actions object. Its entries are
    // bound references to the store's methods, which read whatever targets the latest composition
    // assigned.
    val controllerActions = remember(bindingStore) {
        NativeTreeSelectControllerActions(
            bindingStore::clear,
            bindingStore::focus,
            bindingStore::blur,
            bindingStore::focusInput,
            bindingStore::blurInput,
            bindingStore::open,
            bindingStore::close,
            bindingStore::getCheckedData,
            bindingStore::getIndeterminateData,
        )
    }
    // Installs the actions on the controller and uninstalls the same instance on dispose. A new
    // controller or actions object reruns this, so the old controller is released first.
    DisposableEffect(controller, controllerActions) {
        controller?.install(controllerActions)
        onDispose {
            controller?.uninstall(controllerActions)
        }
    }
    // To open, the menu is mounted, one frame is awaited so the popup first composes with visible
    // false, and then visible is raised to play the enter animation. To close, visible is dropped
    // and the popup is unmounted after the fast exit duration. Reopening during that delay
    // relaunches the effect and cancels the unmount.
    LaunchedEffect(currentShow, currentDisabled) {
        if (currentShow && !currentDisabled) {
            menuMounted = true
            withFrameNanos { }
            menuAnimatingIn = true
            return@LaunchedEffect
        }
        menuAnimatingIn = false
        delay(motion.durationFast.toLong())
        if (!currentShow || currentDisabled) {
            menuMounted = false
        }
    }
    // The wait for one frame lets a newly shown text field attach its focus requester. A failed
    // request is caught and tried once more; a second failure is swallowed.
    LaunchedEffect(requestInputFocusSignal, currentShow, filterable, currentDisabled) {
        if (requestInputFocusSignal > 0 && currentShow && filterable && !currentDisabled) {
            withFrameNanos { }
            val focused = runCatching { inputFocusRequester.requestFocus() }.isSuccess
            if (!focused) {
                // retry once after a short delay when the input is not attached yet
                delay(16L)
                runCatching { inputFocusRequester.requestFocus() }
            }
        }
    }
    // The trigger follows the same frame-then-retry pattern but needs no open menu, only an
    // enabled control.
    LaunchedEffect(requestTriggerFocusSignal, currentDisabled) {
        if (requestTriggerFocusSignal > 0 && !currentDisabled) {
            withFrameNanos { }
            val focused = runCatching { triggerFocusRequester.requestFocus() }.isSuccess
            if (!focused) {
                delay(16L)
                runCatching { triggerFocusRequester.requestFocus() }
            }
        }
    }
    // Tree focus waits one frame for the menu content, then asks the tree controller with no
    // retry.
    LaunchedEffect(requestTreeFocusSignal, currentShow, currentDisabled) {
        if (requestTreeFocusSignal > 0 && currentShow && !currentDisabled) {
            withFrameNanos { }
            treeController.focus()
        }
    }
    // This colour is the resting border for each status. It is used when the control is neither
    // disabled, open nor focused.
    val targetBorderColor = when (currentStatus) {
        NativeStatus.Default -> inputTokens.border
        NativeStatus.Success -> palette.success
        NativeStatus.Warning -> palette.warning
        NativeStatus.Error -> palette.error
    }
    // Priority runs top to bottom: disabled, then open or focused (primary for Default and
    // Success), then any non-default status, then hover, then the plain border. For example, a
    // hovered, closed Warning field shows the warning colour, not the hover colour.
    val triggerBorder = when {
        currentDisabled -> inputTokens.borderDisabled
        currentShow || triggerFocused -> when (currentStatus) {
            NativeStatus.Default, NativeStatus.Success -> palette.primary
            NativeStatus.Warning -> palette.warning
            NativeStatus.Error -> palette.error
        }
        currentStatus != NativeStatus.Default -> targetBorderColor
        triggerHovered -> inputTokens.borderHover
        else -> inputTokens.border
    }
    // Both colours animate over the mid duration with the shared easing, so status, hover and
    // focus changes fade instead of jumping.
    val borderColor by animateColorAsState(
        targetValue = triggerBorder,
        animationSpec = tween(motion.durationMid, easing = NativeTreeSelectEasing),
        label = "nativeTreeSelectBorder",
    )
    val backgroundColor by animateColorAsState(
        targetValue = if (currentDisabled) inputTokens.backgroundDisabled else inputTokens.background,
        animationSpec = tween(motion.durationMid, easing = NativeTreeSelectEasing),
        label = "nativeTreeSelectBackground",
    )
    // The trigger's minimum height and its font size both follow the resolved size.
    val controlHeight = when (currentSize) {
        NativeSize.Tiny -> metrics.heightTiny
        NativeSize.Small -> metrics.heightSmall
        NativeSize.Medium -> metrics.heightMedium
        NativeSize.Large -> metrics.heightLarge
    }
    val textFontSize = when (currentSize) {
        NativeSize.Tiny -> tokens.fontSizeTiny
        NativeSize.Small -> tokens.fontSizeSmall
        NativeSize.Medium -> tokens.fontSizeMedium
        NativeSize.Large -> tokens.fontSizeLarge
    }
    // Tree rows always use the medium height, whatever the trigger size is.
    val treeOptionHeight = metrics.heightMedium
    // The popup height is the smaller of menuMaxHeight and the height of the allowed row count
    // plus vertical padding on both sides. For example, 34 dp rows, 7 rows and 4 dp padding give
    // 34 × 7 + 8 = 246, which is below 320 dp, so 246 dp is used.
    val treePopupHeight = minOf(menuMaxHeight.value, treeOptionHeight.value * tokens.menuMaxOptionCount + tokens.menuVerticalPadding.value * 2).dp
    val paddingStart = if (multiple) tokens.paddingMultipleStart else tokens.paddingSingleStart
    val paddingEnd = tokens.suffixRight
    // Reserves end space inside the text area for the clear button or loading glyph. The wider
    // multiple-mode padding applies only when one of those can appear.
    val inputReservedEnd = when {
        clearable || loading -> if (multiple) tokens.paddingMultipleEnd else tokens.paddingSingleEnd
        else -> tokens.paddingSingleEnd
    }
    val paddingTop = if (multiple) tokens.paddingMultipleTop else 0.dp
    val paddingBottom = if (multiple) tokens.paddingMultipleBottom else 0.dp
    // The position provider is rebuilt only when placement changes.
    val positionProvider = remember(placement) {
        NativeTreeSelectPopupPositionProvider(placement, 4, 8)
    }
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // Order matters in this chain. The press handler runs before clickable, so a press can
        // close the menu and set suppressNextToggle before the click arrives. Padding comes last,
        // so background, border and hit area cover the full box.
        val triggerModifier = Modifier
            .fillMaxWidth()
            .onSizeChanged { triggerWidth = it.width }
            .then(
                if (supportsMouseHover) {
                    // Hover is tracked only on platforms that report mouse hover. Elsewhere
                    // triggerHovered stays false.
                    Modifier
                        .nativeOnPointerEvent(PointerEventType.Enter) { _, _ -> triggerHovered = true }
                        .nativeOnPointerEvent(PointerEventType.Exit) { _, _ -> triggerHovered = false }
                } else {
                    Modifier
                },
            )
            .nativeOnPointerEvent(PointerEventType.Press) { _, _ ->
                // closing on press keeps the following click from opening the menu again
                if (!currentDisabled && currentShow && !filterable) {
                    // Filterable menus are left out here, because clicks on an open filterable
                    // trigger are ignored below anyway.
                    suppressNextToggle = true
                    setExpanded(
                        currentShow,
                        filterable,
                        focusManager,
                        currentDisabled,
                        show,
                        onShowChange,
                        queryState,
                        requestTriggerFocusSignalState,
                        innerShowState,
                        requestInputFocusSignalState,
                        requestTreeFocusSignalState,
                        false,
                    )
                }
            }
            .then(
                if (supportsMouseHover) {
                    // The pointer icon reflects whether the trigger is enabled.
                    Modifier.pointerHoverIcon(nativeClickablePointerIcon(!currentDisabled))
                } else {
                    Modifier
                },
            )
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(metrics.radiusSmall),
            )
            .then(
                if (bordered) {
                    // A 1 dp border in the animated colour is drawn only when bordered. Without
                    // it, the focus and status colours have no visible border to show in.
                    Modifier.border(
                        width = 1.dp,
                        color = borderColor,
                        shape = RoundedCornerShape(metrics.radiusSmall),
                    )
                } else {
                    Modifier
                },
            )
            .defaultMinSize(minHeight = controlHeight)
            .focusRequester(triggerFocusRequester)
            .focusable(enabled = !currentDisabled && !filterable)
            .onFocusChanged { updateFocused(onFocus, onBlur, triggerFocusedState, formField, it.isFocused) }
            .onPreviewKeyEvent { event ->
                handleTriggerKeyEvent(
                    currentDisabled,
                    currentShow,
                    filterable,
                    multiple,
                    displayPaths,
                    focusManager,
                    show,
                    onShowChange,
                    queryState,
                    requestTriggerFocusSignalState,
                    innerShowState,
                    requestInputFocusSignalState,
                    requestTreeFocusSignalState,
                    checkable,
                    cascadeEnabled,
                    checkedLeafKeys,
                    allowCheckingNotLoaded,
                    options,
                    checkStrategy,
                    selectedValues,
                    onValuesChange,
                    onUpdateValues,
                    uncontrolledValuesState,
                    optionMap,
                    formField,
                    event,
                )
            }
            .drawWithContent {
                drawContent()
            }
            .clickable(
                interactionSource = triggerInteraction,
                indication = null,
                enabled = !currentDisabled,
            ) {
                // The guard compares whole milliseconds on one monotonic clock, so a click is
                // ignored when it lands within 180 ms of the last outside dismissal. A later
                // click toggles normally.
                val elapsedMillis = dismissGuardClockStart.elapsedNow().inWholeMilliseconds
                // While a filterable menu is open, clicks do nothing, so clicking into the filter
                // text cannot close it. For example, after a dismissal at 1000 ms, a click at 1120
                // ms is dropped, while one at 1180 ms or later toggles.
                if (!(currentShow && filterable)) {
                    // The flag is cleared here whether or not a toggle would have happened, so it
                    // suppresses exactly one click.
                    if (suppressNextToggle) {
                        suppressNextToggle = false
                    } else if (lastDismissMillis == 0L || elapsedMillis - lastDismissMillis >= 180L) {
                        // a tap that just dismissed the menu does not reopen it
                        setExpanded(
                            currentShow,
                            filterable,
                            focusManager,
                            currentDisabled,
                            show,
                            onShowChange,
                            queryState,
                            requestTriggerFocusSignalState,
                            innerShowState,
                            requestInputFocusSignalState,
                            requestTreeFocusSignalState,
                            !currentShow,
                        )
                    }
                }
            }
            .padding(start = paddingStart, top = paddingTop, end = paddingEnd, bottom = paddingBottom)

        // The text area fills the width minus the reserved end space, and the clear button or
        // arrow sits on top of it at the end.
        Box(modifier = triggerModifier) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(end = inputReservedEnd)
                    .align(Alignment.CenterStart),
            ) {
                // Multiple mode shows tags and an overflow count, and edits the query directly.
                // Its key events reach the shared handler with an extra true flag that the trigger
                // box's own handler does not pass. Closing a tag removes that path through
                // removePath.
                if (multiple) {
                    NativeTreeSelectMultiTrigger(
                        visibleTagPaths,
                        overflowTagCount,
                        query,
                        { query = it },
                        actualPlaceholder,
                        tokens.emptyText,
                        if (currentDisabled) palette.textDisabled else palette.text,
                        textFontSize,
                        filterable,
                        currentShow,
                        inputFocusRequester,
                        currentDisabled,
                        currentSize,
                        renderTag,
                        { path -> tagTextMap[path].orEmpty() },
                        { focused -> updateFocused(onFocus, onBlur, triggerFocusedState, formField, focused) },
                        { event ->
                            handleTriggerKeyEvent(
                                currentDisabled,
                                currentShow,
                                filterable,
                                multiple,
                                displayPaths,
                                focusManager,
                                show,
                                onShowChange,
                                queryState,
                                requestTriggerFocusSignalState,
                                innerShowState,
                                requestInputFocusSignalState,
                                requestTreeFocusSignalState,
                                checkable,
                                cascadeEnabled,
                                checkedLeafKeys,
                                allowCheckingNotLoaded,
                                options,
                                checkStrategy,
                                selectedValues,
                                onValuesChange,
                                onUpdateValues,
                                uncontrolledValuesState,
                                optionMap,
                                formField,
                                event,
                                true,
                            )
                        },
                        { path ->
                            removePath(
                                multiple,
                                checkable,
                                cascadeEnabled,
                                checkedLeafKeys,
                                allowCheckingNotLoaded,
                                options,
                                checkStrategy,
                                selectedValues,
                                onValuesChange,
                                onUpdateValues,
                                uncontrolledValuesState,
                                optionMap,
                                formField,
                                path,
                            )
                        },
                    )
                } else if (filterable && currentShow) {
                    // An open filterable single select swaps the label for a text field. When the
                    // query is empty, the field shows the current label, or the placeholder, as a
                    // hint behind the cursor.
                    BasicTextField(
                        value = query,
                        onValueChange = { if (!currentDisabled) query = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(inputFocusRequester)
                            .onFocusChanged { updateFocused(onFocus, onBlur, triggerFocusedState, formField, it.isFocused) }
                            .onPreviewKeyEvent { event ->
                                handleTriggerKeyEvent(
                                    currentDisabled,
                                    currentShow,
                                    filterable,
                                    multiple,
                                    displayPaths,
                                    focusManager,
                                    show,
                                    onShowChange,
                                    queryState,
                                    requestTriggerFocusSignalState,
                                    innerShowState,
                                    requestInputFocusSignalState,
                                    requestTreeFocusSignalState,
                                    checkable,
                                    cascadeEnabled,
                                    checkedLeafKeys,
                                    allowCheckingNotLoaded,
                                    options,
                                    checkStrategy,
                                    selectedValues,
                                    onValuesChange,
                                    onUpdateValues,
                                    uncontrolledValuesState,
                                    optionMap,
                                    formField,
                                    event,
                                    true,
                                )
                            },
                        enabled = !currentDisabled,
                        textStyle = TextStyle(
                            color = if (currentDisabled) palette.textDisabled else palette.text,
                            fontSize = textFontSize,
                        ),
                        singleLine = true,
                        cursorBrush = SolidColor(palette.primary),
                        decorationBox = { innerTextField ->
                            Box(contentAlignment = Alignment.CenterStart) {
                                // The hint is only a hint: it disappears once any text is typed,
                                // and the selection stays unchanged until a tree option is picked.
                                if (query.isEmpty()) {
                                    Text(
                                        text = singleSelectionLabel.ifEmpty { actualPlaceholder },
                                        color = tokens.emptyText,
                                        fontSize = textFontSize,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                }
                                innerTextField()
                            }
                        },
                    )
                } else if (hasSelection) {
                    // A closed or non-filterable single select shows the selected label in normal
                    // text colour.
                    Text(
                        text = singleSelectionLabel,
                        color = if (currentDisabled) palette.textDisabled else palette.text,
                        fontSize = textFontSize,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                } else {
                    // With no selection, the placeholder is shown in the empty-text colour.
                    Text(
                        text = actualPlaceholder,
                        color = tokens.emptyText,
                        fontSize = textFontSize,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The clear button needs clearable, a selection and an enabled control. It also needs
            // hover or an open menu, except on platforms without mouse hover, where those are not
            // required.
            val showClearButton = clearable && hasSelection && !currentDisabled && (triggerHovered || currentShow || !supportsMouseHover)
            Row(
                modifier = Modifier.align(Alignment.CenterEnd),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The clear button takes the same path as the controller's clear action, so both
                // reset the selection the same way.
                NativeFieldClearButton(inputTokens, showClearButton) {
                    clearSelection(
                        multiple,
                        queryState,
                        onValuesChange,
                        onUpdateValues,
                        uncontrolledValuesState,
                        optionMap,
                        formField,
                        onValueChange,
                        onUpdateValue,
                        uncontrolledValueState,
                    )
                }
                // The loading glyph and the arrow each share the end slot with the clear button
                // and show only while it is hidden. A custom arrow receives the open flag.
                if (!showClearButton && loading) {
                    NativeTreeSelectLoadingGlyph(palette.primary, tokens.arrowSize)
                } else if (!showClearButton) {
                    if (arrow != null) {
                        arrow(currentShow)
                    } else {
                        NativeTreeSelectArrow(currentShow, palette.textMuted, tokens.arrowSize)
                    }
                }
            }
        }
        // The popup stays composed while menuMounted is true, which includes the exit animation. A
        // disabled control removes it at once.
        if (menuMounted && !currentDisabled) {
            // Converts the trigger's pixel width to dp for the menu width. A width of 0 before the
            // first measurement becomes 1 px.
            val popupWidth = with(density) { triggerWidth.coerceAtLeast(1).toDp() }
            val popupShape = RoundedCornerShape(metrics.radiusSmall)
            val transformOrigin = nativeTreeSelectTransformOrigin(placement)
            // Keying on placement rebuilds the popup layer when placement changes, so its position
            // and transform origin are not carried over from the old placement.
            key(placement) {
                // An outside dismissal records its time before closing. The trigger click guard
                // then ignores the click that often lands on the trigger right after, instead of
                // letting it reopen the menu.
                NativePopupLayer(
                    visible = menuAnimatingIn,
                    popupPositionProvider = positionProvider,
                    exitDurationMillis = motion.durationFast,
                    onDismissRequest = {
                        lastDismissMillis = dismissGuardClockStart.elapsedNow().inWholeMilliseconds
                        setExpanded(
                            currentShow,
                            filterable,
                            focusManager,
                            currentDisabled,
                            show,
                            onShowChange,
                            queryState,
                            requestTriggerFocusSignalState,
                            innerShowState,
                            requestInputFocusSignalState,
                            requestTreeFocusSignalState,
                            false,
                        )
                    },
                ) { motionState ->
                    NativeTreeSelectMenuContent(
                        consistentMenuWidth,
                        popupWidth,
                        transformOrigin,
                        popupShape,
                        tokens,
                        header,
                        virtualScroll,
                        treePopupHeight,
                        supportsMouseHover,
                        action,
                        inputTokens,
                        checkable,
                        checkedValues,
                        currentIndeterminateKeys,
                        checkedDisplayValues,
                        options,
                        showLine,
                        multiple,
                        cascadeEnabled,
                        defaultExpandAll,
                        allowCheckingNotLoaded,
                        checkStrategy,
                        indent,
                        derivedExpandedKeys,
                        defaultExpandedKeys,
                        filter,
                        onLoad,
                        treeController,
                        renderLabel,
                        renderPrefix,
                        renderSuffix,
                        renderSwitcherIcon,
                        nodeProps,
                        overrideDefaultNodeClickBehavior,
                        expandedKeys,
                        onUpdateExpandedKeys,
                        onValuesChange,
                        onUpdateValues,
                        optionMap,
                        formField,
                        filterable,
                        clearFilterAfterSelect,
                        onValueChange,
                        onUpdateValue,
                        currentShow,
                        focusManager,
                        currentDisabled,
                        show,
                        onShowChange,
                        onUpdateIndeterminateKeys,
                        watchProps,
                        queryState,
                        uncontrolledExpandedKeysState,
                        uncontrolledValuesState,
                        requestInputFocusSignalState,
                        uncontrolledValueState,
                        requestTriggerFocusSignalState,
                        innerShowState,
                        requestTreeFocusSignalState,
                        `empty`,
                        locale,
                        motionState,
                    )
                }
            }
        }
    }
}
