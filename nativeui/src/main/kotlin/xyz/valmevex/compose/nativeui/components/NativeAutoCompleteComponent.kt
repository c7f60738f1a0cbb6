/*
 * A text field with a popup suggestion menu: option entries, including grouped ones, are flattened
 * into menu nodes, and the menu opens only while the field is enabled, focused, activated and the
 * text passes the show test. The component keeps a pending key, the highlighted enabled option.
 * This key is reset whenever the menu opens or the options change, and it is cleared when the menu
 * closes. The activation, focus, pending-key and scroll-signal states are passed down as the
 * MutableState objects themselves, so the input content and the menu content read and write the
 * same values. The menu is mounted and animated in two phases, and an optional controller receives
 * focus and blur actions that are removed on disposal.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults
import kotlin.math.max

// Resolves its parameters against theme defaults, keeps the menu state,
// derives the menu nodes and pending targets, runs the menu effects, and
// lays out the input and the popup menu.
@Composable
fun NativeAutoComplete(
    value: String?,
    onValueChange: (String) -> Unit,
    options: List<NativeAutoCompleteEntry>,
    modifier: Modifier = Modifier,
    append: Boolean = false,
    blurAfterSelect: Boolean = false,
    clearAfterSelect: Boolean = false,
    bordered: Boolean? = null,
    clearable: Boolean? = null,
    disabled: Boolean? = null,
    loading: Boolean? = null,
    placeholder: String? = null,
    placement: NativeAutoCompletePlacement? = NativeAutoCompletePlacement.BottomStart,
    getShow: ((String) -> Boolean)? = null,
    showEmpty: Boolean = false,
    size: NativeSize? = null,
    status: NativeStatus? = null,
    zIndex: Float = 0f,
    menuMaxHeight: Dp = 320.dp,
    onSelect: ((String) -> Unit)? = null,
    onFocus: (() -> Unit)? = null,
    onBlur: (() -> Unit)? = null,
    renderLabel: (@Composable (NativeAutoCompleteOption, Boolean) -> Unit)? = null,
    renderOption: (@Composable (NativeAutoCompleteOption, Boolean, () -> Unit) -> Unit)? = null,
    empty: (@Composable () -> Unit)? = null,
    prefix: (@Composable () -> Unit)? = null,
    suffix: (@Composable () -> Unit)? = null,
    input: (@Composable (NativeAutoCompleteInputScope) -> Unit)? = null,
    controller: NativeAutoCompleteController? = null,
) {
    val componentDefaults = NativeThemeDefaults.componentDefaults
    val inputDefaults = componentDefaults.input
    // When neither the size argument nor the theme's input defaults give a size, Medium is used as
    // the fallback.
    val formFieldState = rememberNativeFormFieldState(
        size = size,
        disabled = disabled,
        status = status,
        defaultSize = inputDefaults?.size ?: NativeSize.Medium,
    )
    val inputController = rememberNativeInputController()
    val metrics = NativeThemeDefaults.metrics
    val motion = NativeThemeDefaults.motion
    val tokens = NativeThemeDefaults.semantic.select
    val locale = NativeThemeDefaults.locale
    val density = LocalDensity.current
    // Set from the Box's measured width and used as the menu width. It stays 0 until the first
    // measurement.
    var widthPx by remember { mutableStateOf(0) }
    // The state object is kept separately from the delegate so that the same instance can be
    // handed to the child content. Dismissing the popup sets it to false.
    val canBeActivatedState = remember { mutableStateOf(false) }
    var canBeActivated by canBeActivatedState
    val focusedState = remember { mutableStateOf(false) }
    var focused by focusedState
    var menuMounted by remember { mutableStateOf(false) }
    var menuAnimatingIn by remember { mutableStateOf(false) }
    val pendingKeyState = remember { mutableStateOf<String?>(null) }
    var pendingKey by pendingKeyState
    // A counter that only goes up. Each increment produces a new value, which marks a request to
    // bring the pending option into view.
    val pendingScrollSignalState = remember { mutableLongStateOf(0L) }
    var pendingScrollSignal by pendingScrollSignalState
    // A null value is treated as empty text throughout, including in getShow and in the default
    // show rule.
    val displayValue = value.orEmpty()
    val resolvedDisabled = formFieldState.disabled
    val resolvedSize = formFieldState.size
    val resolvedStatus = formFieldState.status
    val resolvedBordered = bordered ?: inputDefaults?.bordered ?: true
    val resolvedClearable = clearable ?: inputDefaults?.clearable ?: false
    // Each group contributes a header node followed by its children, and order is preserved. For
    // example, [A, Group G{B, C}] becomes [Option A, Group G, Option B, Option C]. The list is
    // rebuilt only when the options list changes.
    val nodes = remember(options) {
        buildList {
            options.forEach { entry ->
                when (entry) {
                    is NativeAutoCompleteOption -> add(NativeAutoCompleteMenuNode.Option(entry))
                    is NativeAutoCompleteGroupOption -> {
                        add(NativeAutoCompleteMenuNode.Group(entry.key, entry.label))
                        entry.children.forEach { child ->
                            add(NativeAutoCompleteMenuNode.Option(child))
                        }
                    }
                }
            }
        }
    }
    // Only enabled options can become pending, and group headers are skipped. The key is "option-"
    // plus the option value, so two options with the same value share a key.
    val pendingTargets = remember(nodes) {
        nodes.mapNotNull { node ->
            (node as? NativeAutoCompleteMenuNode.Option)?.item?.takeIf { item -> !item.disabled }?.let { item ->
                NativeAutoCompletePendingTarget("option-${item.value}", item)
            }
        }
    }
    // A caller-supplied getShow overrides the default rule, which shows the menu only for
    // non-empty text.
    val shouldShowByValue = getShow?.invoke(displayValue) ?: displayValue.isNotEmpty()
    // All conditions must hold. With no nodes, the menu opens only if showEmpty is set, which
    // leaves room for the empty slot.
    val expanded = !resolvedDisabled &&
        canBeActivated &&
        focused &&
        shouldShowByValue &&
        (showEmpty || nodes.isNotEmpty())
    // The provider is rebuilt only when placement changes, and a null placement falls back to
    // BottomStart.
    val menuPositionProvider = remember(placement) { NativeAutoCompletePopupPositionProvider(placement ?: NativeAutoCompletePlacement.BottomStart, 4, 8) }
    val optionHeight = metrics.heightMedium
    val menuFontSize = tokens.menuFontSizeMedium
    // The height is capped at the smaller of the argument and the height of menuMaxOptionCount
    // options plus padding at the top and bottom. For example, with 32dp options, a count of 8 and
    // 4dp padding, the cap is 264dp, so the default 320dp becomes 264dp.
    val menuMaxHeightResolved = menuMaxHeight.coerceAtMost(
        optionHeight * tokens.menuMaxOptionCount + tokens.menuVerticalPadding * 2,
    )

    // This effect re-runs when the menu opens or closes or when the node list changes. A pending
    // key that is still among the enabled targets is kept. Otherwise the key is recomputed from
    // the targets.
    LaunchedEffect(expanded, nodes) {
        if (expanded) {
            val currentKey = pendingKey?.takeIf { candidate ->
                pendingTargets.any { target -> target.key == candidate }
            }
            pendingKey = currentKey ?: defaultPendingKey(pendingTargets)
            // The scroll signal is bumped only when some option is pending, so an empty menu
            // requests no scrolling.
            if (pendingKey != null) {
                pendingScrollSignal += 1L
            }
            // Returning here skips the reset below, which applies only while the menu is
            // collapsed.
            return@LaunchedEffect
        }
        pendingKey = null
    }

    LaunchedEffect(expanded) {
        if (expanded) {
            // The popup is mounted while still not visible. After one frame, visible switches to
            // true, so the layer is first composed in its hidden state.
            menuMounted = true
            withFrameNanos { }
            menuAnimatingIn = true
            return@LaunchedEffect
        }

        // On collapse, the layer is hidden first and unmounted only after durationFast, the same
        // time given to the layer as its exit duration. If the menu reopens during the delay, the
        // effect restarts and cancels the delay, so the menu stays mounted.
        menuAnimatingIn = false
        delay(motion.durationFast.toLong())
        if (!expanded) {
            menuMounted = false
        }
    }

    // The actions are reinstalled after every composition, so they always capture the current
    // disabled value. A focus request made while disabled does nothing.
    SideEffect {
        controller?.focusAction = {
            if (!resolvedDisabled) {
                inputController.focus()
            }
        }
        controller?.blurAction = {
            inputController.blur()
        }
    }

    // The actions are cleared when this composable leaves the composition or when a different
    // controller is passed. In the second case the previous controller is the one cleared.
    DisposableEffect(controller) {
        onDispose {
            controller?.focusAction = null
            controller?.blurAction = null
        }
    }

    // Recording the width in pixels here is what lets the menu match the field's width.
    Box(
        modifier = modifier.onSizeChanged { widthPx = it.width },
    ) {
        // A custom input slot replaces the default field. Both paths receive the same shared state
        // objects, so the menu behaves the same either way.
        if (input != null) {
            NativeFormIsolatedContent {
                NativeAutoCompleteInputContent(
                    input = input,
                    value = value,
                    onValueChange = onValueChange,
                    formFieldState = formFieldState,
                    onFocus = onFocus,
                    onBlur = onBlur,
                    expanded = expanded,
                    pendingTargets = pendingTargets,
                    onSelect = onSelect,
                    clearAfterSelect = clearAfterSelect,
                    append = append,
                    displayValue = displayValue,
                    blurAfterSelect = blurAfterSelect,
                    inputController = inputController,
                    resolvedSize = resolvedSize,
                    resolvedStatus = resolvedStatus,
                    resolvedDisabled = resolvedDisabled,
                    canBeActivated = canBeActivatedState,
                    focused = focusedState,
                    pendingKey = pendingKeyState,
                    pendingScrollSignal = pendingScrollSignalState,
                )
            }
        } else {
            NativeFormIsolatedContent {
                NativeAutoCompletePlaceholderContent(
                    placeholder = placeholder,
                    locale = locale,
                    prefix = prefix,
                    suffix = suffix,
                    displayValue = displayValue,
                    onValueChange = onValueChange,
                    formFieldState = formFieldState,
                    resolvedSize = resolvedSize,
                    resolvedStatus = resolvedStatus,
                    resolvedDisabled = resolvedDisabled,
                    resolvedBordered = resolvedBordered,
                    resolvedClearable = resolvedClearable,
                    loading = loading,
                    onFocus = onFocus,
                    onBlur = onBlur,
                    expanded = expanded,
                    pendingTargets = pendingTargets,
                    onSelect = onSelect,
                    clearAfterSelect = clearAfterSelect,
                    append = append,
                    blurAfterSelect = blurAfterSelect,
                    inputController = inputController,
                    canBeActivated = canBeActivatedState,
                    focused = focusedState,
                    pendingKey = pendingKeyState,
                    pendingScrollSignal = pendingScrollSignalState,
                )
            }
        }

        // menuMounted stays true through the exit animation, so the menu is still composed for a
        // while after expanded becomes false.
        if (menuMounted) {
            // The width is held to at least 1 pixel, so a menu shown before the first measurement
            // still has a positive width.
            val menuWidth = with(density) { max(widthPx, 1).toDp() }
            val menuShape = RoundedCornerShape(metrics.radiusSmall)
            val menuTransformOrigin = autoCompleteMenuTransformOrigin(placement ?: NativeAutoCompletePlacement.BottomStart)
            // When placement changes, the popup layer is discarded and recreated instead of being
            // updated in place.
            key(placement) {
                // Dismissing the popup only clears activation. That makes expanded false and
                // starts the exit path, while focus is left unchanged.
                NativePopupLayer(
                    visible = menuAnimatingIn,
                    popupPositionProvider = menuPositionProvider,
                    exitDurationMillis = motion.durationFast,
                    onDismissRequest = { canBeActivated = false },
                ) { scaleMotion ->
                    NativeAutoCompleteMenuContent(
                        zIndex = zIndex,
                        width = menuWidth,
                        tokens = tokens,
                        nodes = nodes,
                        optionHeight = optionHeight,
                        menuFontSize = menuFontSize,
                        menuMaxHeight = menuMaxHeightResolved,
                        transformOrigin = menuTransformOrigin,
                        menuShape = menuShape,
                        renderLabel = renderLabel,
                        renderOption = renderOption,
                        onSelect = onSelect,
                        clearAfterSelect = clearAfterSelect,
                        onValueChange = onValueChange,
                        append = append,
                        displayValue = displayValue,
                        formFieldState = formFieldState,
                        blurAfterSelect = blurAfterSelect,
                        inputController = inputController,
                        empty = empty,
                        locale = locale,
                        pendingKey = pendingKeyState,
                        pendingScrollSignal = pendingScrollSignalState,
                        canBeActivated = canBeActivatedState,
                        scaleMotion = scaleMotion,
                    )
                }
            }
        }
    }
}
