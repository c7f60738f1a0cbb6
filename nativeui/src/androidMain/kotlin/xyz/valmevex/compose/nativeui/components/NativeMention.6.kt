/*
 * Helpers that the mention input wires into its modifiers and callbacks. Pointer presses recompute
 * the menu through deriveMenu, layout callbacks store the newest TextLayoutResult and then move
 * the menu anchor to the caret, and option clicks go on to selectOption. Every handler reads and
 * writes the caller's shared state holders, such as showMenu, activeContext, lastSearchKey,
 * pendingIndex, pendingScrollSignal, anchorRect and textLayoutResult, and none keeps state of its
 * own. bindController installs controllerActions on a controller and the dispose effect uninstalls
 * them, so the two are paired over the component's lifetime.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeStatus
import xyz.valmevex.compose.nativeui.theme.NativeInputTokens
import xyz.valmevex.compose.nativeui.theme.NativeMetrics

// Small handlers and drawing helpers for the mention input: matching options, hover and press
// handling, the focus ring, text layout callbacks and option selection.
private fun matchesOption(
    pattern: String,
    option: NativeMentionOption,
): Boolean {
    // An empty pattern matches every option. Otherwise the test is a case-sensitive prefix check
    // on either label or value. For example, pattern "al" against label "Alice" and value "alice"
    // fails on the label because of case, matches on the value, and returns true.
    return pattern.isEmpty() ||
        option.label.startsWith(pattern) ||
        option.value.startsWith(pattern)
}

private fun blurMenu(
    focusManager: FocusManager,
    onUpdateShow: (Boolean) -> Unit,
    showMenu: MutableState<Boolean>,
    activeContext: MutableState<NativeMentionActiveContext?>,
    lastSearchKey: MutableState<String>,
    pendingIndex: MutableIntState,
    pendingScrollSignal: MutableLongState,
) {
    // Closing goes through setShowMenu with false rather than writing showMenu directly. The same
    // routine that receives onUpdateShow, activeContext, lastSearchKey, pendingIndex and
    // pendingScrollSignal therefore sees the change.
    setShowMenu(
        onUpdateShow = onUpdateShow,
        showMenu = showMenu,
        activeContext = activeContext,
        lastSearchKey = lastSearchKey,
        pendingIndex = pendingIndex,
        pendingScrollSignal = pendingScrollSignal,
        impl = false,
    )
    // force = true clears focus even when the focused node would otherwise hold on to it, so a
    // blur from the controller always drops focus after the menu is closed.
    focusManager.clearFocus(force = true)
}

/**
 * Refreshes the binding's disabled flag and its focus and blur lambdas from the caller's current
 * values, then installs controllerActions. With a null controller the binding is still filled in,
 * but nothing is installed.
 */
private fun bindController(
    controllerBinding: NativeMentionControllerBinding,
    resolvedDisabled: Boolean,
    controller: NativeMentionController?,
    controllerActions: NativeMentionControllerActions,
    focusRequester: FocusRequester,
    focusManager: FocusManager,
    onUpdateShow: (Boolean) -> Unit,
    showMenu: MutableState<Boolean>,
    activeContext: MutableState<NativeMentionActiveContext?>,
    lastSearchKey: MutableState<String>,
    pendingIndex: MutableIntState,
    pendingScrollSignal: MutableLongState,
) {
    controllerBinding.disabled = resolvedDisabled
    // These lambdas capture the focusRequester, focusManager and state holders passed to the
    // latest call, so later controller requests act on those objects.
    controllerBinding.focusTarget = {
        focusRequester.requestFocus()
    }
    controllerBinding.blurTarget = {
        blurMenu(
            focusManager = focusManager,
            onUpdateShow = onUpdateShow,
            showMenu = showMenu,
            activeContext = activeContext,
            lastSearchKey = lastSearchKey,
            pendingIndex = pendingIndex,
            pendingScrollSignal = pendingScrollSignal,
        )
    }
    // The same controllerActions instance must later reach controllerDisposeEffect, because
    // uninstall is given exactly what was installed here.
    controller?.install(controllerActions)
}

private fun controllerDisposeEffect(
    controller: NativeMentionController?,
    controllerActions: NativeMentionControllerActions,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    // The returned result is meant for a DisposableEffect. The cleanup runs when that effect
    // leaves composition or restarts, and does nothing when no controller was given.
    return scope.onDispose {
        controller?.uninstall(controllerActions)
    }
}

/**
 * Hover enter and exit only flip pointerHovered; the event itself is not read.
 */
private fun onHoverEnter(pointerHovered: MutableState<Boolean>, scope: AwaitPointerEventScope, event: PointerEvent) {
    scope.apply {
        pointerHovered.value = true
    }
}

private fun onHoverExit(pointerHovered: MutableState<Boolean>, scope: AwaitPointerEventScope, event: PointerEvent) {
    scope.apply {
        pointerHovered.value = false
    }
}

/**
 * A press on an enabled field first requests focus and then recomputes the menu. The text comes
 * from the currentText snapshot and the selection comes from activeSelection(textState). A press
 * on a disabled field requests no focus and leaves the menu state untouched.
 */
private fun onPointerPressed(
    resolvedDisabled: Boolean,
    focusRequester: FocusRequester,
    currentText: String,
    textState: TextFieldState,
    sanitizedSeparator: String,
    sanitizedPrefixes: List<String>,
    onSearch: (String, Int) -> Unit,
    focusedActual: State<Boolean>,
    onUpdateShow: (Boolean) -> Unit,
    showMenu: MutableState<Boolean>,
    activeContext: MutableState<NativeMentionActiveContext?>,
    lastSearchKey: MutableState<String>,
    pendingIndex: MutableIntState,
    pendingScrollSignal: MutableLongState,
    density: Density,
    multiline: Boolean,
    textScrollState: ScrollState,
    textLayoutResult: MutableState<TextLayoutResult?>,
    horizontalPadding: Float,
    verticalPadding: Float,
    anchorRect: MutableState<Rect?>,
    scope: AwaitPointerEventScope,
    @Suppress("UNUSED_PARAMETER") event: PointerEvent,
) {
    scope.apply {
        if (!resolvedDisabled) {
            focusRequester.requestFocus()
            deriveMenu(
                text = currentText,
                disabled = resolvedDisabled,
                textState = textState,
                separator = sanitizedSeparator,
                prefixes = sanitizedPrefixes,
                onSearch = onSearch,
                focusedActual = focusedActual,
                onUpdateShow = onUpdateShow,
                showMenu = showMenu,
                activeContext = activeContext,
                lastSearchKey = lastSearchKey,
                pendingIndex = pendingIndex,
                pendingScrollSignal = pendingScrollSignal,
                density = density,
                multiline = multiline,
                textScrollState = textScrollState,
                textLayoutResult = textLayoutResult,
                horizontalPadding = horizontalPadding,
                verticalPadding = verticalPadding,
                anchorRect = anchorRect,
                impl = currentText,
                impl_1 = activeSelection(textState = textState),
            )
        }
    }
}

/**
 * Content is drawn first so the ring is painted on top of it. Ring colour: if focusAlpha is above
 * 0 and the status is Default, focusRing at the focus alpha is used; for any other status,
 * activeBorderColor at 0.24 times focus is used, so focus 0.5 gives alpha 0.12. If focusAlpha is
 * 0, hoverOutline at hoverAlpha is used, which draws nothing visible when hoverAlpha is also 0.
 */
private fun drawFocusRing(
    resolvedStatus: NativeStatus,
    inputTokens: NativeInputTokens,
    activeBorderColor: Color,
    metrics: NativeMetrics,
    focusAlpha: State<Float>,
    hoverAlpha: State<Float>,
    scope: ContentDrawScope,
) {
    scope.apply {
        drawContent()
        val ringStroke = 2.dp.toPx()
        val focus = focusAlpha.value
        val ringColor = if (focus > 0f) {
            if (resolvedStatus == NativeStatus.Default) {
                inputTokens.focusRing.copy(alpha = focus)
            } else {
                activeBorderColor.copy(alpha = 0.24f * focus)
            }
        } else {
            inputTokens.hoverOutline.copy(alpha = hoverAlpha.value)
        }
        // A stroke is centred on its path, so the rectangle is inset by half the stroke and shrunk
        // by the full stroke. At density 3, 2.dp is 6px: the rectangle starts at (3, 3) and is 6px
        // smaller in each dimension, so the outer edge of the ring sits on the bounds.
        val inset = ringStroke / 2
        drawRoundRect(
            color = ringColor,
            topLeft = Offset(x = inset, y = inset),
            size = Size(width = size.width - ringStroke, height = size.height - ringStroke),
            cornerRadius = CornerRadius(x = metrics.radiusSmall.toPx(), y = metrics.radiusSmall.toPx()),
            style = Stroke(width = ringStroke),
        )
    }
}

/**
 * Unlike onPointerPressed, this handler requests no focus and does no disabled check of its own;
 * disabled is passed on to deriveMenu. The text and selection given as impl values are read live
 * from textState, while text still carries the currentText snapshot.
 */
private fun onPointerPressedWithText(
    textState: TextFieldState,
    currentText: String,
    resolvedDisabled: Boolean,
    sanitizedSeparator: String,
    sanitizedPrefixes: List<String>,
    onSearch: (String, Int) -> Unit,
    focusedActual: State<Boolean>,
    onUpdateShow: (Boolean) -> Unit,
    showMenu: MutableState<Boolean>,
    activeContext: MutableState<NativeMentionActiveContext?>,
    lastSearchKey: MutableState<String>,
    pendingIndex: MutableIntState,
    pendingScrollSignal: MutableLongState,
    density: Density,
    multiline: Boolean,
    textScrollState: ScrollState,
    textLayoutResult: MutableState<TextLayoutResult?>,
    horizontalPadding: Float,
    verticalPadding: Float,
    anchorRect: MutableState<Rect?>,
    scope: AwaitPointerEventScope,
    @Suppress("UNUSED_PARAMETER") event: PointerEvent,
) {
    scope.apply {
        deriveMenu(
            text = currentText,
            disabled = resolvedDisabled,
            textState = textState,
            separator = sanitizedSeparator,
            prefixes = sanitizedPrefixes,
            onSearch = onSearch,
            focusedActual = focusedActual,
            onUpdateShow = onUpdateShow,
            showMenu = showMenu,
            activeContext = activeContext,
            lastSearchKey = lastSearchKey,
            pendingIndex = pendingIndex,
            pendingScrollSignal = pendingScrollSignal,
            density = density,
            multiline = multiline,
            textScrollState = textScrollState,
            textLayoutResult = textLayoutResult,
            horizontalPadding = horizontalPadding,
            verticalPadding = verticalPadding,
            anchorRect = anchorRect,
            impl = textState.text.toString(),
            impl_1 = textState.selection,
        )
    }
}

/**
 * The layout is stored before updateAnchor runs because updateAnchor receives the textLayoutResult
 * holder; in the other order it would place the anchor from the previous layout. The caret is
 * taken as selection.end, so with a range selected the anchor follows the end of the range.
 */
private fun onTextLayoutChanged(
    textState: TextFieldState,
    textLayoutResult: MutableState<TextLayoutResult?>,
    currentText: String,
    density: Density,
    multiline: Boolean,
    textScrollState: ScrollState,
    horizontalPadding: Float,
    verticalPadding: Float,
    anchorRect: MutableState<Rect?>,
    @Suppress("UNUSED_PARAMETER") basicTextField: Density,
    layout: () -> TextLayoutResult?,
) {
    // basicTextField is used only as the receiver scope here; the pixel maths uses the separate
    // density argument.
    basicTextField.apply {
        textLayoutResult.value = layout()
        updateAnchor(
            text = currentText,
            density = density,
            multiline = multiline,
            textScrollState = textScrollState,
            textLayoutResult = textLayoutResult,
            horizontalPadding = horizontalPadding,
            verticalPadding = verticalPadding,
            anchorRect = anchorRect,
            caretOffset = textState.selection.end,
        )
    }
}

/**
 * Does the same work as onPointerPressedWithText: no focus request, and live text and selection
 * from textState go to deriveMenu as its impl values.
 */
private fun onPointerPressedFallback(
    textState: TextFieldState,
    currentText: String,
    resolvedDisabled: Boolean,
    sanitizedSeparator: String,
    sanitizedPrefixes: List<String>,
    onSearch: (String, Int) -> Unit,
    focusedActual: State<Boolean>,
    onUpdateShow: (Boolean) -> Unit,
    showMenu: MutableState<Boolean>,
    activeContext: MutableState<NativeMentionActiveContext?>,
    lastSearchKey: MutableState<String>,
    pendingIndex: MutableIntState,
    pendingScrollSignal: MutableLongState,
    density: Density,
    multiline: Boolean,
    textScrollState: ScrollState,
    textLayoutResult: MutableState<TextLayoutResult?>,
    horizontalPadding: Float,
    verticalPadding: Float,
    anchorRect: MutableState<Rect?>,
    scope: AwaitPointerEventScope,
    @Suppress("UNUSED_PARAMETER") event: PointerEvent,
) {
    scope.apply {
        deriveMenu(
            text = currentText,
            disabled = resolvedDisabled,
            textState = textState,
            separator = sanitizedSeparator,
            prefixes = sanitizedPrefixes,
            onSearch = onSearch,
            focusedActual = focusedActual,
            onUpdateShow = onUpdateShow,
            showMenu = showMenu,
            activeContext = activeContext,
            lastSearchKey = lastSearchKey,
            pendingIndex = pendingIndex,
            pendingScrollSignal = pendingScrollSignal,
            density = density,
            multiline = multiline,
            textScrollState = textScrollState,
            textLayoutResult = textLayoutResult,
            horizontalPadding = horizontalPadding,
            verticalPadding = verticalPadding,
            anchorRect = anchorRect,
            impl = textState.text.toString(),
            impl_1 = textState.selection,
        )
    }
}

/**
 * Matches onTextLayoutChanged step for step: the layout is stored first, and then the anchor is
 * placed at selection.end.
 */
private fun onTextLayoutChangedFallback(
    textState: TextFieldState,
    textLayoutResult: MutableState<TextLayoutResult?>,
    currentText: String,
    density: Density,
    multiline: Boolean,
    textScrollState: ScrollState,
    horizontalPadding: Float,
    verticalPadding: Float,
    anchorRect: MutableState<Rect?>,
    @Suppress("UNUSED_PARAMETER") basicTextField: Density,
    layout: () -> TextLayoutResult?,
) {
    basicTextField.apply {
        textLayoutResult.value = layout()
        updateAnchor(
            text = currentText,
            density = density,
            multiline = multiline,
            textScrollState = textScrollState,
            textLayoutResult = textLayoutResult,
            horizontalPadding = horizontalPadding,
            verticalPadding = verticalPadding,
            anchorRect = anchorRect,
            caretOffset = textState.selection.end,
        )
    }
}

/**
 * The index is stored as given, with no range check here, so any clamping against the filtered
 * option list falls to whoever reads pendingIndex.
 */
private fun setPendingIndexFromItem(pendingIndex: MutableIntState, index: Int) {
    pendingIndex.intValue = index
}

/**
 * Passes the clicked option to selectOption together with the currentText snapshot and the shared
 * menu state. selectOption is then the single path that rewrites the text, notifies onSelect, and
 * updates either the controlled or the uncontrolled value.
 */
private fun onOptionSelected(
    currentText: String,
    sanitizedSeparator: String,
    textState: TextFieldState,
    onSelect: (NativeMentionOption) -> Unit,
    focusRequester: FocusRequester,
    activeContext: MutableState<NativeMentionActiveContext?>,
    syncingTextState: MutableState<Boolean>,
    isControlled: Boolean,
    onUpdateValue: (String) -> Unit,
    formFieldState: NativeFormFieldState?,
    uncontrolledValue: MutableState<String>,
    onUpdateShow: (Boolean) -> Unit,
    showMenu: MutableState<Boolean>,
    lastSearchKey: MutableState<String>,
    pendingIndex: MutableIntState,
    pendingScrollSignal: MutableLongState,
    option: NativeMentionOption,
) {
    selectOption(
        text = currentText,
        separator = sanitizedSeparator,
        textState = textState,
        onSelect = onSelect,
        focusRequester = focusRequester,
        activeContext = activeContext,
        syncingTextState = syncingTextState,
        isControlled = isControlled,
        onUpdateValue = onUpdateValue,
        formFieldState = formFieldState,
        uncontrolledValue = uncontrolledValue,
        onUpdateShow = onUpdateShow,
        showMenu = showMenu,
        lastSearchKey = lastSearchKey,
        pendingIndex = pendingIndex,
        pendingScrollSignal = pendingScrollSignal,
        impl = option,
    )
}
