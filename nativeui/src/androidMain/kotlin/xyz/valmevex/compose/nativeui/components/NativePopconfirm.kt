/*
 * Wraps a popover so that it shows a confirmation body over negative and positive buttons, and
 * lets a click handler's result decide whether the popover closes. The text overload wraps the
 * string in a Text and passes everything else to the composable-body overload. That overload
 * resolves the button labels and keeps an action session in step with three sources of show
 * changes: the external controller, the inner popover's callback, and the show and disabled
 * parameters. Each click launches its handler in a coroutine, and the popover closes only if that
 * click's session token is still current. The panel lays out the icon, body and buttons, and takes
 * their loading and disabled state from the session's active action.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Only an explicit false keeps the popover open. Null, Unit, true or any other value closes it, so
 * a handler whose lambda ends in a plain call (returning Unit) closes the popover.
 */
internal fun nativePopconfirmShouldClose(result: Any?): Boolean = result != false

/**
 * Null hides that button. An empty string falls back to the locale text, and any other value is
 * used as given. For example, "" gives the localized default, while null removes the negative
 * button.
 */
internal fun nativePopconfirmResolveActionText(value: String?, fallback: String): String? =
    when (value) {
        null -> null
        "" -> fallback
        else -> value
    }

/**
 * Confirmation popover showing [text] above positive and negative actions.
 */
@Composable
fun NativePopconfirm(
    text: String,
    modifier: Modifier = Modifier,
    disabled: Boolean = false,
    show: Boolean? = null,
    defaultShow: Boolean = false,
    trigger: NativePopoverTrigger = NativePopoverTrigger.Click,
    placement: NativePopoverPlacement = NativePopoverPlacement.Top,
    positiveText: String? = NativeThemeDefaults.locale.t("popconfirm.positiveText", default = "确认"),
    negativeText: String? = NativeThemeDefaults.locale.t("popconfirm.negativeText", default = "取消"),
    showIcon: Boolean = true,
    positiveButtonProps: NativePopconfirmButtonProps = NativePopconfirmButtonProps(type = NativeButtonType.Primary),
    negativeButtonProps: NativePopconfirmButtonProps = NativePopconfirmButtonProps(),
    showArrow: Boolean = true,
    overlap: Boolean = false,
    arrowPointToCenter: Boolean = false,
    delayMillis: Int = 100,
    durationMillis: Int = 100,
    keepAliveOnHover: Boolean = true,
    flip: Boolean = true,
    animated: Boolean = true,
    width: Dp? = null,
    widthMode: NativePopoverWidthMode = NativePopoverWidthMode.Content,
    minWidth: Dp? = null,
    maxWidth: Dp? = 480.dp,
    maxHeight: Dp? = null,
    contentPadding: PaddingValues? = null,
    scrollable: Boolean = false,
    x: Int? = null,
    y: Int? = null,
    controller: NativePopoverController? = null,
    onUpdateShow: ((Boolean) -> Unit)? = null,
    onClickOutside: (() -> Unit)? = null,
    onPositiveClick: (() -> Any?)? = null,
    onNegativeClick: (() -> Any?)? = null,
    onPositiveClickAsync: (suspend () -> Any?)? = null,
    onNegativeClickAsync: (suspend () -> Any?)? = null,
    icon: (@Composable () -> Unit)? = null,
    action: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // The plain text becomes the popconfirm body through Text, so it picks up the font size the
    // panel provides; every other argument passes through unchanged.
    NativePopconfirm(
        modifier = modifier,
        disabled = disabled,
        show = show,
        defaultShow = defaultShow,
        trigger = trigger,
        placement = placement,
        positiveText = positiveText,
        negativeText = negativeText,
        showIcon = showIcon,
        positiveButtonProps = positiveButtonProps,
        negativeButtonProps = negativeButtonProps,
        showArrow = showArrow,
        overlap = overlap,
        arrowPointToCenter = arrowPointToCenter,
        delayMillis = delayMillis,
        durationMillis = durationMillis,
        keepAliveOnHover = keepAliveOnHover,
        flip = flip,
        animated = animated,
        width = width,
        widthMode = widthMode,
        minWidth = minWidth,
        maxWidth = maxWidth,
        maxHeight = maxHeight,
        contentPadding = contentPadding,
        scrollable = scrollable,
        x = x,
        y = y,
        controller = controller,
        onUpdateShow = onUpdateShow,
        onClickOutside = onClickOutside,
        onPositiveClick = onPositiveClick,
        onNegativeClick = onNegativeClick,
        onPositiveClickAsync = onPositiveClickAsync,
        onNegativeClickAsync = onNegativeClickAsync,
        icon = icon,
        action = action,
        popconfirm = { Text(text = text) },
        content = content,
    )
}

/**
 * Confirmation popover with a composable [popconfirm] body.
 */
@Composable
fun NativePopconfirm(
    modifier: Modifier = Modifier,
    disabled: Boolean = false,
    show: Boolean? = null,
    defaultShow: Boolean = false,
    trigger: NativePopoverTrigger = NativePopoverTrigger.Click,
    placement: NativePopoverPlacement = NativePopoverPlacement.Top,
    positiveText: String? = NativeThemeDefaults.locale.t("popconfirm.positiveText", default = "确认"),
    negativeText: String? = NativeThemeDefaults.locale.t("popconfirm.negativeText", default = "取消"),
    showIcon: Boolean = true,
    positiveButtonProps: NativePopconfirmButtonProps = NativePopconfirmButtonProps(type = NativeButtonType.Primary),
    negativeButtonProps: NativePopconfirmButtonProps = NativePopconfirmButtonProps(),
    showArrow: Boolean = true,
    overlap: Boolean = false,
    arrowPointToCenter: Boolean = false,
    delayMillis: Int = 100,
    durationMillis: Int = 100,
    keepAliveOnHover: Boolean = true,
    flip: Boolean = true,
    animated: Boolean = true,
    width: Dp? = null,
    widthMode: NativePopoverWidthMode = NativePopoverWidthMode.Content,
    minWidth: Dp? = null,
    maxWidth: Dp? = 480.dp,
    maxHeight: Dp? = null,
    contentPadding: PaddingValues? = null,
    scrollable: Boolean = false,
    x: Int? = null,
    y: Int? = null,
    controller: NativePopoverController? = null,
    onUpdateShow: ((Boolean) -> Unit)? = null,
    onClickOutside: (() -> Unit)? = null,
    onPositiveClick: (() -> Any?)? = null,
    onNegativeClick: (() -> Any?)? = null,
    onPositiveClickAsync: (suspend () -> Any?)? = null,
    onNegativeClickAsync: (suspend () -> Any?)? = null,
    icon: (@Composable () -> Unit)? = null,
    action: (@Composable () -> Unit)? = null,
    popconfirm: @Composable () -> Unit,
    content: @Composable () -> Unit,
) {
    // This scope is tied to the composition, so a running handler is cancelled when the popconfirm
    // leaves it; the finally block in runAction still runs finish in that case.
    val scope = rememberCoroutineScope()
    // The inner popover is always driven by this private controller, never by the caller's, so
    // external show requests can be routed through updateSessionForShow before they reach the
    // popover.
    val popoverController = rememberNativePopoverController()
    val actionSession = remember { NativePopconfirmActionSession() }
    val locale = NativeThemeDefaults.locale
    // The fallback is read from the current locale on each recomposition, so an empty label
    // follows locale changes.
    val resolvedPositiveText = nativePopconfirmResolveActionText(
        value = positiveText,
        fallback = locale.t("popconfirm.positiveText", default = "确认"),
    )
    val resolvedNegativeText = nativePopconfirmResolveActionText(
        value = negativeText,
        fallback = locale.t("popconfirm.negativeText", default = "取消"),
    )

    // Opening while enabled starts a fresh action session; anything else invalidates pending actions.
    fun updateSessionForShow(next: Boolean) {
        if (next && !disabled) {
            actionSession.open()
        } else {
            actionSession.invalidate()
        }
    }

    // The key includes disabled because setShow calls updateSessionForShow, which captures
    // disabled; without that key the remembered lambda would keep testing the old disabled value.
    val externalControllerActions = remember(popoverController, actionSession, disabled) {
        NativePopoverControllerActions(
            setShow = { next ->
                updateSessionForShow(next)
                popoverController.setShow(next)
            },
            syncPosition = popoverController::syncPosition,
        )
    }

    // The same actions instance is installed and later uninstalled, so a change of controller or
    // actions first uninstalls the old pair in onDispose and then installs the new one.
    DisposableEffect(controller, externalControllerActions) {
        controller?.let { target ->
            target.install(externalControllerActions)
        }
        onDispose {
            controller?.uninstall(externalControllerActions)
        }
    }

    // The token check means a handler that finishes after the popover was hidden, reopened or
    // closed by another action does nothing. Invalidating first makes any later close with the
    // same token a no-op. The caller is told false directly here, in addition to the inner
    // controller being hidden.
    fun close(token: Long) {
        if (!actionSession.isCurrent(token)) return
        actionSession.invalidate()
        popoverController.setShow(false)
        onUpdateShow?.invoke(false)
    }

    // When begin returns null, nothing is launched and the click is ignored. Otherwise the async
    // handler wins if both forms are given, and a missing handler yields true, so the popover
    // simply closes. If a handler throws, close is skipped and the exception leaves the coroutine,
    // but finish still runs.
    fun runAction(action: NativePopconfirmAction) {
        val token = actionSession.begin(action) ?: return
        scope.launch {
            try {
                val result = when (action) {
                    NativePopconfirmAction.Positive ->
                        if (onPositiveClickAsync != null) {
                            onPositiveClickAsync()
                        } else if (onPositiveClick != null) {
                            onPositiveClick()
                        } else {
                            true
                        }
                    NativePopconfirmAction.Negative ->
                        if (onNegativeClickAsync != null) {
                            onNegativeClickAsync()
                        } else if (onNegativeClick != null) {
                            onNegativeClick()
                        } else {
                            true
                        }
                }
                // Example: the positive handler returns false, so the popover stays open; it
                // returns null, so close(token) runs, and that succeeds only if the session was
                // not invalidated while the handler ran.
                if (nativePopconfirmShouldClose(result)) {
                    close(token)
                }
            } finally {
                // Runs on every exit: a normal result, a false result, an exception or a
                // cancellation. This lets the session clear the active action that disables the
                // buttons.
                actionSession.finish(token)
            }
        }
    }

    // Handles show changes reported by the inner popover, such as those from its trigger. The
    // session is updated before the caller's callback, so a reopened popover already has a fresh
    // session when the caller hears of it.
    fun handlePopoverShowChange(next: Boolean) {
        updateSessionForShow(next)
        onUpdateShow?.invoke(next)
    }

    // Runs once, on first composition. It covers the uncontrolled case (show null, defaultShow
    // true), which the keyed effect below does not handle, because show null while enabled matches
    // none of its branches.
    LaunchedEffect(Unit) {
        if (!disabled && (show == true || (show == null && defaultShow))) {
            actionSession.open()
        }
    }
    // With show null and not disabled, nothing happens here, and the session is then driven only
    // by the popover and controller callbacks. Turning disabled on invalidates any pending action
    // even while the popover stays shown.
    LaunchedEffect(show, disabled) {
        when {
            disabled || show == false -> actionSession.invalidate()
            show == true -> actionSession.open()
        }
    }

    // The caller's controller and onUpdateShow are not passed straight through: the private
    // controller and handlePopoverShowChange stand in for them, so every show change passes
    // through the session logic.
    NativePopover(
        modifier = modifier,
        disabled = disabled,
        show = show,
        defaultShow = defaultShow,
        trigger = trigger,
        placement = placement,
        showArrow = showArrow,
        false,
        overlap = overlap,
        arrowPointToCenter = arrowPointToCenter,
        delayMillis = delayMillis,
        durationMillis = durationMillis,
        keepAliveOnHover = keepAliveOnHover,
        flip = flip,
        animated = animated,
        width = width,
        widthMode = widthMode,
        minWidth = minWidth,
        maxWidth = maxWidth,
        maxHeight = maxHeight,
        contentPadding = contentPadding,
        scrollable = scrollable,
        x = x,
        y = y,
        controller = popoverController,
        onUpdateShow = ::handlePopoverShowChange,
        onClickOutside = onClickOutside,
        popover = {
            NativePopconfirmPanel(
                positiveText = resolvedPositiveText,
                negativeText = resolvedNegativeText,
                showIcon = showIcon,
                positiveButtonProps = positiveButtonProps,
                negativeButtonProps = negativeButtonProps,
                activeAction = actionSession.activeAction,
                icon = icon,
                action = action,
                onPositiveClick = { runAction(NativePopconfirmAction.Positive) },
                onNegativeClick = { runAction(NativePopconfirmAction.Negative) },
                popconfirm = popconfirm,
            )
        },
        content = content,
    )
}

/**
 * Lays out one row holding the icon and the body, then a separate action row aligned to the end.
 * Both buttons read the same activeAction, so one running action affects both.
 */
@Composable
private fun NativePopconfirmPanel(
    positiveText: String?,
    negativeText: String?,
    showIcon: Boolean,
    positiveButtonProps: NativePopconfirmButtonProps,
    negativeButtonProps: NativePopconfirmButtonProps,
    activeAction: NativePopconfirmAction?,
    icon: (@Composable () -> Unit)?,
    action: (@Composable () -> Unit)?,
    onPositiveClick: () -> Unit,
    onNegativeClick: () -> Unit,
    popconfirm: @Composable () -> Unit,
) {
    val tokens = NativeThemeDefaults.semantic.popconfirm

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.wrapContentWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon box reserves tokens.iconSize plus an end margin. LocalContentColor is
            // provided so that a custom icon which reads the content color is tinted like the
            // default warning icon.
            if (showIcon) {
                Box(
                    modifier = Modifier
                        .padding(end = tokens.iconMarginEnd)
                        .size(tokens.iconSize),
                    contentAlignment = Alignment.Center,
                ) {
                    CompositionLocalProvider(LocalContentColor provides tokens.iconColor) {
                        if (icon != null) {
                            icon()
                        } else {
                            NativePopconfirmWarningIcon(
                                color = tokens.iconColor,
                                modifier = Modifier.size(tokens.iconSize),
                            )
                        }
                    }
                }
            }

            // The body's text style is the inherited style with only its font size replaced by the
            // token size, so other inherited text attributes stay.
            ProvideTextStyle(
                value = LocalTextStyle.current.merge(TextStyle(fontSize = tokens.fontSize)),
            ) {
                popconfirm()
            }
        }

        // The action row is left out completely when there is no custom action and both labels
        // resolved to null. A custom action replaces both built-in buttons, even if labels were
        // given.
        if (action != null || negativeText != null || positiveText != null) {
            Row(
                modifier = Modifier
                    .padding(top = tokens.actionMarginTop)
                    .align(Alignment.End),
                horizontalArrangement = Arrangement.spacedBy(tokens.actionButtonGap, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (action != null) {
                    action()
                } else {
                    // The negative button comes first, so with end-aligned spacing the positive
                    // button sits rightmost.
                    if (negativeText != null) {
                        NativePopconfirmButton(
                            text = negativeText,
                            props = negativeButtonProps,
                            action = NativePopconfirmAction.Negative,
                            activeAction = activeAction,
                            onClick = onNegativeClick,
                        )
                    }
                    if (positiveText != null) {
                        NativePopconfirmButton(
                            text = positiveText,
                            props = positiveButtonProps,
                            action = NativePopconfirmAction.Positive,
                            activeAction = activeAction,
                            onClick = onPositiveClick,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Maps the popconfirm button props onto a small NativeButton and adds the session state on top of
 * the caller's own disabled and loading flags.
 */
@Composable
private fun NativePopconfirmButton(
    text: String,
    props: NativePopconfirmButtonProps,
    action: NativePopconfirmAction,
    activeAction: NativePopconfirmAction?,
    onClick: () -> Unit,
) {
    // Example: while the positive action runs, activeAction is Positive, so both buttons are
    // disabled and only the positive one shows loading; once finish clears activeAction, both
    // return to their props' state.
    NativeButton(
        text = text,
        type = props.type,
        tone = props.tone,
        level = props.level,
        secondary = props.secondary,
        tertiary = props.tertiary,
        quaternary = props.quaternary,
        ghost = props.ghost,
        textMode = props.textMode,
        size = NativeSize.Small,
        bordered = props.bordered,
        strong = props.strong,
        disabled = props.disabled || activeAction != null,
        loading = props.loading || activeAction == action,
        onClick = onClick,
    )
}

/**
 * Draws the default warning mark: an outlined triangle, a vertical bar and a dot, all in one
 * color. Coordinates are fractions of the canvas, so the mark scales with its size.
 */
@Composable
private fun NativePopconfirmWarningIcon(
    color: Color,
    modifier: Modifier = Modifier,
) {
    Canvas(modifier = modifier) {
        // The stroke width is 9% of the shorter side, but at least 1.4 px. Example: a 32 px canvas
        // gives 2.88 px; a 12 px canvas gives 1.08 px, which is raised to 1.4 px.
        val stroke = (size.minDimension * 0.09f).coerceAtLeast(1.4f)
        // The apex is at the top centre, at 10% of the height, and the base runs along 86% of the
        // height from 7% to 93% of the width. Closing the path makes the round-capped stroke
        // outline all three sides.
        val path = Path().apply {
            moveTo(size.width * 0.50f, size.height * 0.10f)
            lineTo(size.width * 0.93f, size.height * 0.86f)
            lineTo(size.width * 0.07f, size.height * 0.86f)
            close()
        }
        drawPath(path, color, style = Stroke(width = stroke, cap = StrokeCap.Round))
        // The bar runs down the centre line from 36% to 62% of the height and has the same stroke
        // width as the outline.
        drawLine(
            color = color,
            start = Offset(size.width * 0.50f, size.height * 0.36f),
            end = Offset(size.width * 0.50f, size.height * 0.62f),
            strokeWidth = stroke,
            cap = StrokeCap.Round,
        )
        // The dot sits at 73% of the height, below the bar. Its radius is 0.62 times the stroke,
        // so it grows and shrinks with the outline: 1.79 px on a 32 px canvas.
        drawCircle(
            color = color,
            radius = stroke * 0.62f,
            center = Offset(size.width * 0.50f, size.height * 0.73f),
        )
    }
}
