/*
 * Renders a text field with a popup suggestion menu below or beside it, driven by the caller's
 * value and option list. Options are flattened into menu nodes, and the enabled ones become
 * pending targets that hold the highlighted option's key. Visibility, focus, disabled state,
 * getShow and the node list combine into one menuExpanded flag. Two effects then keep the
 * highlight valid and mount the popup a frame before its enter animation, unmounting it only after
 * the exit animation. The field and the menu share visibility, focus and highlight state through
 * getter and setter lambdas, and an optional controller is wired in through a binding refreshed
 * after each composition.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import androidx.compose.runtime.withFrameNanos
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults
import kotlin.math.max

/**
 * Field and menu state live here, so a custom input slot and the default field both drive the same
 * menuVisible, fieldFocused and pendingKey values.
 */
@Composable
fun NativeAutoComplete(
  value: String?,
  onValueChange: (String) -> Unit,
  options: List<NativeAutoCompleteEntry> = emptyList(),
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
  input: (@Composable NativeAutoCompleteInputScope.() -> Unit)? = null,
  controller: NativeAutoCompleteController? = null,
) {
  val autoCompleteDefaults = NativeThemeDefaults.componentDefaults.autoComplete
  // Size, disabled and status are resolved together, with the theme's autocomplete size, or Medium
  // without one, as the last fallback.
  val fieldState = rememberNativeFormFieldState(size, disabled, status, autoCompleteDefaults?.size ?: NativeSize.Medium)
  val resolvedSize = fieldState.size
  // Precedence is the explicit argument, then the theme default, then true; clearable uses the
  // same chain but ends at false.
  val resolvedBordered = bordered ?: autoCompleteDefaults?.bordered ?: true
  val resolvedClearable = clearable ?: autoCompleteDefaults?.clearable ?: false
  val inputController = rememberNativeInputController()
  val controllerBinding = remember { NativeAutoCompleteControllerBinding() }
  val metrics = NativeThemeDefaults.metrics
  val motion = NativeThemeDefaults.motion
  val selectTokens = NativeThemeDefaults.semantic.select
  val locale = NativeThemeDefaults.locale
  val density = LocalDensity.current
  // Holds 0 until the Box reports its first size, and then tracks the field's width so the menu
  // can match it.
  var menuAnchorWidthPx by remember { mutableStateOf(0) }
  val optionMinHeight = metrics.heightMedium
  val optionFontSize = selectTokens.menuFontSizeMedium
  // The computed fallback is option height times the token option count plus padding on both
  // sides; for example, 32dp times 8 plus 2 times 4dp gives 264dp.
  val resolvedMenuMaxHeight = nativeAutoCompleteResolvedMenuMaxHeight(
    menuMaxHeight,
    optionMinHeight * selectTokens.menuMaxOptionCount +
      (selectTokens.menuVerticalPadding * 2),
  )
  // The pixel offsets are rounded once per placement and density, so the provider is rebuilt only
  // when one of those changes.
  val positionProvider = remember(placement, density) {
    with(density) {
      NativeAutoCompletePopupPositionProvider(
        placement,
        4.dp.roundToPx(),
        8.dp.roundToPx(),
      )
    }
  }

  // A group emits a header node followed by its children, so [A, Group G of B and C] becomes
  // Option A, Group G, Option B, Option C.
  val menuNodes = remember(options) {
    buildList {
      options.forEach { entry ->
        when (entry) {
          is NativeAutoCompleteOption -> add(NativeAutoCompleteMenuNode.Option(entry))
          is NativeAutoCompleteGroupOption -> {
            add(NativeAutoCompleteMenuNode.Group(entry.key, entry.label))
            entry.children.forEach { option ->
              add(NativeAutoCompleteMenuNode.Option(option))
            }
          }
        }
      }
    }
  }
  // Only enabled options become targets, and index points into menuNodes; with B disabled above,
  // the targets are A at 0 and C at 3.
  val pendingTargets = remember(menuNodes) {
    menuNodes.mapIndexedNotNull { index, node ->
      (node as? NativeAutoCompleteMenuNode.Option)?.item?.takeIf { !it.disabled }?.let { item ->
        NativeAutoCompletePendingTarget(
          key = "option-${item.value}",
          item = item,
          index = index,
        )
      }
    }
  }
  // Keys are built from option values, so two options with the same value share a key, and
  // associateBy keeps the later one.
  val pendingTargetsByKey = remember(pendingTargets) {
    pendingTargets.associateBy { it.key }
  }
  // This is the position among targets, not among nodes: A maps to 0 and C to 1, which lets
  // keyboard steps skip headers and disabled rows.
  val pendingTargetPositionsByKey = remember(pendingTargets) {
    pendingTargets.mapIndexed { index, target -> target.key to index }.toMap()
  }

  var menuVisible by remember { mutableStateOf(false) }
  var fieldFocused by remember { mutableStateOf(false) }
  var menuRendered by remember { mutableStateOf(false) }
  var menuVisibleFrame by remember { mutableStateOf(false) }
  var pendingKey by remember { mutableStateOf<String?>(null) }
  var pendingScrollSignal by remember { mutableLongStateOf(0L) }
  val inputValue = value ?: ""
  // Without getShow, the menu opens only for non-empty text.
  val shouldShow = getShow?.invoke(inputValue) ?: inputValue.isNotEmpty()
  // Every condition must hold; showEmpty allows expansion with no nodes, so the empty slot can
  // appear.
  val menuExpanded = !fieldState.disabled && menuVisible && fieldFocused && shouldShow && (showEmpty || menuNodes.isNotEmpty())

  // Runs on open, on close, and whenever options change while open, so a stale key is never left
  // pointing at a removed or disabled option.
  LaunchedEffect(menuExpanded, menuNodes) {
    if (menuExpanded) {
      // Keep the current pending key while it still points at an enabled option.
      val preservedKey = pendingKey?.takeIf(pendingTargetsByKey::containsKey)
      pendingKey = preservedKey ?: pendingTargets.defaultPendingKey()
      if (pendingKey != null) {
        // The counter is only ever bumped, so each change is a fresh signal for the menu to scroll
        // the highlighted option into view.
        pendingScrollSignal += 1L
      }
    } else {
      // Clearing on collapse means the next open starts from the default key rather than the last
      // highlight.
      pendingKey = null
    }
  }

  // Mount the menu first and start the enter animation on the next frame; unmount after the exit animation.
  LaunchedEffect(menuExpanded) {
    if (menuExpanded) {
      menuRendered = true
      // Suspending one frame lets the popup compose with visible false first, so the layer sees a
      // false-to-true change to animate.
      withFrameNanos {}
      menuVisibleFrame = true
    } else {
      menuVisibleFrame = false
      // If the menu reopens during this wait, the key change cancels this coroutine and
      // menuRendered stays true, so a quick reopen never unmounts a menu that is showing.
      delay(motion.durationFast.toLong())
      menuRendered = false
    }
  }

  // The same actions instance must reach install and uninstall, so it is recreated only when the
  // controller or binding changes.
  val controllerActions = remember(controller, controllerBinding) {
    NativeAutoCompleteControllerActions(
      controllerBinding::focus,
      controllerBinding::blur,
    )
  }

  // Runs after every successful composition, so the binding always sees the current input
  // controller and disabled flag before any controller call.
  SideEffect {
    controllerBinding.inputController = inputController
    controllerBinding.disabled = fieldState.disabled
    controller?.install(controllerActions)
  }

  // Uninstalls on leaving composition or when the controller or actions change, passing the
  // instance that was installed.
  DisposableEffect(controller, controllerActions) {
    onDispose {
      controller?.uninstall(controllerActions)
    }
  }

  // The measured width of this Box is the only source of the menu's width.
  Box(
    modifier = modifier.onSizeChanged { menuAnchorWidthPx = it.width },
    contentAlignment = Alignment.TopStart,
  ) {
    // A custom input slot gets the shell with the caller's content; otherwise the built-in field
    // supplies placeholder, prefix, suffix, clear and loading.
    if (input != null) {
      NativeFormIsolatedContent {
        NativeAutoCompleteInputShell(
          value = value,
          onValueChange = onValueChange,
          formFieldState = fieldState,
          onFocus = onFocus,
          onBlur = onBlur,
          menuExpanded = menuExpanded,
          pendingTargets = pendingTargets,
          pendingTargetPositionsByKey = pendingTargetPositionsByKey,
          pendingTargetsByKey = pendingTargetsByKey,
          onSelect = onSelect,
          selectedLabel = inputValue,
          append = append,
          clearAfterSelect = clearAfterSelect,
          blurAfterSelect = blurAfterSelect,
          inputController = inputController,
          resolvedSize = resolvedSize,
          resolvedStatus = fieldState.status,
          resolvedDisabled = fieldState.disabled,
          menuVisible = { menuVisible },
          focused = { fieldFocused },
          onMenuVisibleChange = { menuVisible = it },
          onFocusedChange = { fieldFocused = it },
          pendingKey = { pendingKey },
          onPendingKeyChange = { pendingKey = it },
          onPendingScrollSignalChange = { pendingScrollSignal = it },
          inputContent = input,
          modifier = Modifier,
        )
      }
    } else {
      NativeFormIsolatedContent {
        NativeAutoCompleteDefaultField(
          onValueChange = onValueChange,
          placeholder = placeholder,
          clearText = locale.clearText,
          prefix = prefix,
          suffix = suffix,
          inputValue = inputValue,
          formFieldState = fieldState,
          resolvedSize = resolvedSize,
          resolvedStatus = fieldState.status,
          resolvedDisabled = fieldState.disabled,
          resolvedBordered = resolvedBordered,
          resolvedClearable = resolvedClearable,
          loading = loading,
          onFocus = onFocus,
          onBlur = onBlur,
          menuExpanded = menuExpanded,
          pendingTargets = pendingTargets,
          pendingTargetPositionsByKey = pendingTargetPositionsByKey,
          pendingTargetsByKey = pendingTargetsByKey,
          onSelect = onSelect,
          append = append,
          clearAfterSelect = clearAfterSelect,
          blurAfterSelect = blurAfterSelect,
          inputController = inputController,
          menuVisible = { menuVisible },
          focused = { fieldFocused },
          onMenuVisibleChange = { menuVisible = it },
          onFocusedChange = { fieldFocused = it },
          pendingKey = { pendingKey },
          onPendingKeyChange = { pendingKey = it },
          onPendingScrollSignalChange = { pendingScrollSignal = it },
          modifier = Modifier,
        )
      }
    }
    // Stays true through the exit animation, which is why it gates composition instead of
    // menuExpanded.
    if (menuRendered) {
      // Changing placement discards and rebuilds the popup subtree instead of moving the existing
      // one.
      key(placement) {
        // Clamped to at least 1px so a menu opened before the first measurement never gets zero
        // width.
        val menuWidth = with(density) { max(menuAnchorWidthPx, 1).toDp() }
        val menuShape = RoundedCornerShape(metrics.radiusSmall)
        val transformPivot = autoCompleteMenuTransformOrigin(placement)

        // An outside tap only clears menuVisible; focus is left as it is, and the field can reopen
        // the menu through onMenuVisibleChange.
        NativePopupLayer(
          visible = menuVisibleFrame,
          positionProvider = positionProvider,
          durationMillis = motion.durationFast,
          onOutsidePointerDown = { menuVisible = false },
        ) { menuMotion ->
          NativeAutoCompleteMenu(
            zIndex = zIndex,
            menuWidth = menuWidth,
            menuMotion = menuMotion,
            transformPivot = transformPivot,
            menuShape = menuShape,
            selectTokens = selectTokens,
            menuNodes = menuNodes,
            optionMinHeight = optionMinHeight,
            optionFontSize = optionFontSize,
            optionListMaxHeight = resolvedMenuMaxHeight,
            renderLabel = renderLabel,
            renderOption = renderOption,
            onSelect = onSelect,
            onValueChange = onValueChange,
            selectedLabel = inputValue,
            append = append,
            clearAfterSelect = clearAfterSelect,
            formFieldState = fieldState,
            blurAfterSelect = blurAfterSelect,
            inputController = inputController,
            empty = empty,
            locale = locale,
            pendingKey = { pendingKey },
            onPendingKeyChange = { pendingKey = it },
            pendingTargetsByKey = pendingTargetsByKey,
            pendingScrollSignal = pendingScrollSignal,
            onPendingScrollSignalChange = { pendingScrollSignal = it },
            onMenuVisibleChange = { menuVisible = it },
          )
        }
      }
    }
  }
}
