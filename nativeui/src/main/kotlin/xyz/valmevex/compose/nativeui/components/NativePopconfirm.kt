/*
 * Shows a confirmation popover: a message with an optional warning icon, plus negative and
 * positive buttons, anchored to trigger content. The text overload wraps its string in a Text slot
 * and forwards everything else to the slot overload. The slot overload builds a NativePopover
 * whose popup body is NativePopconfirmPanel. Each button click launches the matching handler in a
 * coroutine, and the handler's result goes through nativePopconfirmShouldClose to decide whether
 * to hide the popover. Hiding goes through one shared controller and is also reported through
 * onUpdateShow.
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

// Only an explicit `false` result keeps the popconfirm open.
internal fun nativePopconfirmShouldClose(result: Any?): Boolean = result != false

// null hides the button, an empty string falls back to the localized text.
internal fun nativePopconfirmResolveActionText(value: String?, fallback: String): String? =
    when (value) {
        // Any other value, including whitespace-only text, is shown exactly as given.
        null -> null
        "" -> fallback
        else -> value
    }

/**
 * Forwards every parameter unchanged to the slot overload and renders the message as plain Text.
 * The default button texts are looked up in the theme locale each time this is called.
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
    positiveText: String? = NativeThemeDefaults.locale.t("popconfirm.positiveText", fallback = "确认"),
    negativeText: String? = NativeThemeDefaults.locale.t("popconfirm.negativeText", fallback = "取消"),
    showIcon: Boolean = true,
    positiveButtonProps: NativePopconfirmButtonProps = NativePopconfirmButtonProps(
        type = NativeButtonType.Primary
    ),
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
    content: @Composable () -> Unit
) {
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
        popconfirm = { Text(text) },
        content = content
    )
}

/**
 * Builds the popover with the trigger content from content and a panel that holds the popconfirm
 * slot. Callers can supply their own controller to open or close it from outside.
 */
@Composable
fun NativePopconfirm(
    modifier: Modifier = Modifier,
    disabled: Boolean = false,
    show: Boolean? = null,
    defaultShow: Boolean = false,
    trigger: NativePopoverTrigger = NativePopoverTrigger.Click,
    placement: NativePopoverPlacement = NativePopoverPlacement.Top,
    positiveText: String? = NativeThemeDefaults.locale.t("popconfirm.positiveText", fallback = "确认"),
    negativeText: String? = NativeThemeDefaults.locale.t("popconfirm.negativeText", fallback = "取消"),
    showIcon: Boolean = true,
    positiveButtonProps: NativePopconfirmButtonProps = NativePopconfirmButtonProps(
        type = NativeButtonType.Primary
    ),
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
    content: @Composable () -> Unit
) {
    // The scope is cancelled when this composable leaves composition, so a handler still suspended
    // at that point is cancelled and never closes the popover.
    val scope = rememberCoroutineScope()
    // An internal controller is remembered when none is given, so closePopconfirm always has a
    // controller to hide. The same instance is passed to NativePopover below.
    val popoverController = controller ?: rememberNativePopoverController()
    val locale = NativeThemeDefaults.locale
    // Resolving again here means a caller who explicitly passes "" still gets the localized label
    // instead of an empty button.
    val resolvedPositiveText = nativePopconfirmResolveActionText(
        value = positiveText,
        fallback = locale.t("popconfirm.positiveText", fallback = "确认")
    )
    val resolvedNegativeText = nativePopconfirmResolveActionText(
        value = negativeText,
        fallback = locale.t("popconfirm.negativeText", fallback = "取消")
    )

    // Both steps are needed. The controller hides the popover it drives, and onUpdateShow reports
    // false to the caller. Without the second step, a caller tracking visibility through
    // onUpdateShow would not learn of a close caused by a button.
    fun closePopconfirm() {
        popoverController.setShow(false)
        onUpdateShow?.invoke(false)
    }

    // raw is fixed to false, and the remaining popover options pass straight through.
    NativePopover(
        modifier = modifier,
        disabled = disabled,
        show = show,
        defaultShow = defaultShow,
        trigger = trigger,
        placement = placement,
        showArrow = showArrow,
        raw = false,
        flip = flip,
        overlap = overlap,
        arrowPointToCenter = arrowPointToCenter,
        delayMillis = delayMillis,
        durationMillis = durationMillis,
        keepAliveOnHover = keepAliveOnHover,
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
        onUpdateShow = onUpdateShow,
        onClickOutside = onClickOutside,
        popover = {
            NativePopconfirmPanel(
                positiveText = resolvedPositiveText,
                negativeText = resolvedNegativeText,
                showIcon = showIcon,
                positiveButtonProps = positiveButtonProps,
                negativeButtonProps = negativeButtonProps,
                icon = icon,
                action = action,
                onPositiveClick = {
                    scope.launch {
                        // The async handler wins over the sync one when both are set. With neither
                        // set, the result is true and the popover closes. For example,
                        // onPositiveClick returning false keeps it open, while returning Unit or
                        // null closes it because neither equals false. If the handler throws,
                        // closePopconfirm is skipped and the exception propagates out of the
                        // launched coroutine.
                        val result = when {
                            onPositiveClickAsync != null -> onPositiveClickAsync()
                            onPositiveClick != null -> onPositiveClick()
                            else -> true
                        }
                        if (nativePopconfirmShouldClose(result)) {
                            closePopconfirm()
                        }
                    }
                },
                onNegativeClick = {
                    scope.launch {
                        // Same rules as the positive branch: async before sync, no handler means
                        // close, and only a literal false keeps the popover open.
                        val result = when {
                            onNegativeClickAsync != null -> onNegativeClickAsync()
                            onNegativeClick != null -> onNegativeClick()
                            else -> true
                        }
                        if (nativePopconfirmShouldClose(result)) {
                            closePopconfirm()
                        }
                    }
                },
                content = popconfirm
            )
        },
        content = content
    )
}

/**
 * Lays out a top row with the icon and message, then a right-aligned action row. It only renders
 * and forwards clicks; the close logic lives in the callbacks it receives.
 */
@Composable
private fun NativePopconfirmPanel(
    positiveText: String?,
    negativeText: String?,
    showIcon: Boolean,
    positiveButtonProps: NativePopconfirmButtonProps,
    negativeButtonProps: NativePopconfirmButtonProps,
    icon: (@Composable () -> Unit)?,
    action: (@Composable () -> Unit)?,
    onPositiveClick: () -> Unit,
    onNegativeClick: () -> Unit,
    content: @Composable () -> Unit
) {
    // Icon size, spacing, colours and font size all come from the theme's popconfirm tokens.
    val tokens = NativeThemeDefaults.semantic.popconfirm
    // A null text here means that button was hidden by the caller. An empty string was already
    // replaced with the fallback before reaching this point.
    val hasDefaultAction = negativeText != null || positiveText != null
    Column(modifier = Modifier) {
        Row(
            modifier = Modifier.wrapContentWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When showIcon is false, even a supplied custom icon is not shown.
            if (showIcon) {
                Box(
                    modifier = Modifier
                        .padding(end = tokens.iconMarginEnd)
                        .size(tokens.iconSize),
                    contentAlignment = Alignment.Center
                ) {
                    // Providing the content colour lets a custom icon that reads LocalContentColor
                    // pick up the token colour. The built-in icon gets the colour passed
                    // explicitly instead.
                    CompositionLocalProvider(LocalContentColor provides tokens.iconColor) {
                        if (icon != null) {
                            icon()
                        } else {
                            NativePopconfirmWarningIcon(
                                color = tokens.iconColor,
                                modifier = Modifier.size(tokens.iconSize)
                            )
                        }
                    }
                }
            }
            // Merging overrides only the font size, so colour, weight and the other inherited text
            // settings still apply to the message.
            ProvideTextStyle(value = LocalTextStyle.current.merge(TextStyle(fontSize = tokens.fontSize))) {
                content()
            }
        }
        // The whole action row, including its top margin, is omitted when there is no action slot
        // and both texts are null.
        if (action != null || hasDefaultAction) {
            Row(
                modifier = Modifier
                    .padding(top = tokens.actionMarginTop)
                    .align(Alignment.End),
                horizontalArrangement = Arrangement.spacedBy(
                    tokens.actionButtonGap,
                    Alignment.End
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A custom action slot replaces both buttons entirely. The positive and negative
                // click handlers are not wired into it, so any closing has to be done by the
                // caller, for example through a controller.
                if (action != null) {
                    action()
                } else {
                    // The negative button is placed first, so the positive button ends up
                    // rightmost in the end-aligned row.
                    if (negativeText != null) {
                        NativePopconfirmButton(
                            text = negativeText,
                            props = negativeButtonProps,
                            onClick = onNegativeClick
                        )
                    }
                    if (positiveText != null) {
                        NativePopconfirmButton(
                            text = positiveText,
                            props = positiveButtonProps,
                            onClick = onPositiveClick
                        )
                    }
                }
            }
        }
    }
}

/**
 * Copies every style flag from the props onto NativeButton. The size is always Small, whatever the
 * props say.
 */
@Composable
private fun NativePopconfirmButton(
    text: String,
    props: NativePopconfirmButtonProps,
    onClick: () -> Unit
) {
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
        disabled = props.disabled,
        loading = props.loading,
        onClick = onClick
    )
}

/**
 * Draws a warning triangle with an exclamation mark. All coordinates are fractions of the canvas
 * size, so the icon scales with its modifier.
 */
@Composable
private fun NativePopconfirmWarningIcon(
    color: Color,
    modifier: Modifier = Modifier
) {
    Canvas(modifier = modifier) {
        // The stroke is 9% of the shorter side, with a floor of 1.4 px. For example, a 16 px
        // canvas gives 1.44 px, while a 14 px canvas gives 1.26 px, which is raised to 1.4 px.
        val stroke = (size.minDimension * 0.09f).coerceAtLeast(1.4f)
        // The apex sits at the top centre at 10% height, and the base runs along 86% height inset
        // 7% from each side. close() draws the third edge back to the apex.
        val path = Path().apply {
            moveTo(size.width * 0.50f, size.height * 0.10f)
            lineTo(size.width * 0.93f, size.height * 0.86f)
            lineTo(size.width * 0.07f, size.height * 0.86f)
            close()
        }
        drawPath(
            path = path,
            color = color,
            style = Stroke(width = stroke, cap = StrokeCap.Round)
        )
        // The exclamation bar runs down the centre line from 36% to 62% of the height, using the
        // same stroke width as the triangle.
        drawLine(
            color = color,
            start = Offset(size.width * 0.50f, size.height * 0.36f),
            end = Offset(size.width * 0.50f, size.height * 0.62f),
            strokeWidth = stroke,
            cap = StrokeCap.Round
        )
        // The dot's radius scales with the stroke. For example, on a 20 px canvas the stroke is
        // 1.8 px, giving a radius of about 1.12 px centred at 73% height, just below the bar.
        drawCircle(
            color = color,
            radius = stroke * 0.62f,
            center = Offset(size.width * 0.50f, size.height * 0.73f)
        )
    }
}
