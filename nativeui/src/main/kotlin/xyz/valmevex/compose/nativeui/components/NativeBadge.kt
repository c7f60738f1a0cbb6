/*
 * Renders a count, text or dot badge, either by itself or pinned over the top-right corner of
 * wrapped content. NativeBadge turns the raw value into a visibility flag, a display string, a
 * numeric value and a colour through the private helpers at the bottom. It then passes a badge
 * slot and the content to NativeBadgeLayout, which measures both and centres the badge on the
 * content's corner. NativeBadgeSup draws the dot or pill, with an optional expanding ring. It
 * fills the pill with either the caller's valueContent or NativeBadgeSlotMachine, which rolls
 * changed characters up or down by comparing each numeric value with the previous one.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import xyz.valmevex.compose.nativeui.theme.NativeBadgeTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Chooses which token colour fills the badge when no explicit colour is passed; nativeBadgeColor
 * maps each entry to its token.
 */
public enum class NativeBadgeType {
    Default,
    Success,
    Error,
    Warning,
    Info,
}

/**
 * Public entry point. value may be a Number, a numeric or plain String, or any object shown
 * through toString. max caps numeric display, dot replaces text with a small circle, and offset
 * shifts the badge only when content is present.
 */
@Composable
public fun NativeBadge(
    value: Any? = null,
    modifier: Modifier = Modifier,
    max: Int? = null,
    dot: Boolean = false,
    type: NativeBadgeType = NativeBadgeType.Default,
    show: Boolean = true,
    showZero: Boolean = false,
    processing: Boolean = false,
    color: Color? = null,
    offset: DpOffset? = null,
    valueContent: @Composable (() -> Unit)? = null,
    content: @Composable (() -> Unit)? = null,
) {
    val tokens = NativeThemeDefaults.semantic.badge
    val shouldShow = nativeBadgeShouldShow(
        show = show,
        dot = dot,
        value = value,
        showZero = showZero,
        hasValueContent = valueContent != null,
    )
    // An explicit color wins over the type-derived token colour.
    val displayColor = color ?: nativeBadgeColor(tokens, type)
    val displayValue = nativeBadgeDisplayValue(value, max)
    val numericValue = nativeBadgeNumericValue(value)

    // The badge slot is always non-null here. AnimatedVisibility keeps it composed while the 200
    // ms fade-and-scale exit runs, then emits nothing.
    NativeBadgeLayout(
        modifier = modifier,
        hasContent = content != null,
        dot = dot,
        offset = offset,
        badge = {
            AnimatedVisibility(
                visible = shouldShow,
                enter = fadeIn(animationSpec = tween(200)) + scaleIn(
                    animationSpec = tween(200),
                    initialScale = 0.9f,
                ),
                exit = fadeOut(animationSpec = tween(200)) + scaleOut(
                    animationSpec = tween(200),
                    targetScale = 0.9f,
                ),
            ) {
                NativeBadgeSup(
                    text = displayValue,
                    dot = dot,
                    processing = processing,
                    color = displayColor,
                    tokens = tokens,
                    numericValue = numericValue,
                    valueContent = valueContent,
                )
            }
        },
        content = content,
    )
}

/**
 * Lays out at most two children with a custom MeasurePolicy. Content comes first when present and
 * the badge second, so the badge's index depends on hasContent.
 */
@Composable
private fun NativeBadgeLayout(
    modifier: Modifier,
    hasContent: Boolean,
    dot: Boolean,
    offset: DpOffset?,
    badge: @Composable (() -> Unit)?,
    content: @Composable (() -> Unit)?,
) {
    val density = LocalDensity.current
    // The policy is rebuilt when any key changes. Offsets are converted to pixels inside it with
    // the captured density.
    val measurePolicy = remember(hasContent, badge, offset, density, dot) {
        // Both children are measured with minimums cleared, so a tight parent size does not
        // stretch the content or the badge.
        MeasurePolicy { measurables, constraints ->
            val contentPlaceable = measurables
                .takeIf { hasContent }
                ?.firstOrNull()
                ?.measure(constraints.copy(minWidth = 0, minHeight = 0))
            // getOrNull tolerates an empty badge slot, for example after AnimatedVisibility has
            // finished hiding, and leaves badgePlaceable null.
            val badgePlaceable = measurables
                .takeIf { badge != null }
                ?.getOrNull(if (hasContent) 1 else 0)
                ?.measure(constraints.copy(minWidth = 0, minHeight = 0))

            // The layout takes the content's size, so the badge overflows rather than enlarging
            // it. A standalone badge sizes the layout itself, and with neither child the layout is
            // 0 by 0.
            val layoutWidth = contentPlaceable?.width ?: badgePlaceable?.width ?: 0
            val layoutHeight = contentPlaceable?.height ?: badgePlaceable?.height ?: 0
            val dotOrValueOffsetX = offset?.let { with(density) { it.x.roundToPx() } } ?: 0
            val dotOrValueOffsetY = offset?.let { with(density) { it.y.roundToPx() } } ?: 0

            layout(layoutWidth, layoutHeight) {
                contentPlaceable?.place(0, 0)
                badgePlaceable?.let { badge ->
                    if (contentPlaceable == null) {
                        // A standalone badge sits at the origin, and any offset is ignored.
                        badge.place(0, 0)
                    } else {
                        // Centres the badge on the content's top-right corner plus the offset. For
                        // content 40 px wide with a 20 by 20 badge and no offset, the badge lands
                        // at x = 30 and y = -10.
                        val x = contentPlaceable.width - badge.width / 2 + dotOrValueOffsetX
                        val y = if (dot) {
                            -badge.height / 2 + dotOrValueOffsetY
                        } else {
                            -badge.height / 2 + dotOrValueOffsetY
                        }
                        badge.place(x, y)
                    }
                }
            }
        }
    }

    Layout(
        modifier = modifier,
        content = {
            if (hasContent) {
                content?.invoke()
            }
            badge?.invoke()
        },
        measurePolicy = measurePolicy,
    )
}

/**
 * Draws the badge body: a fixed-size circle for dot, otherwise a pill holding the value text.
 */
@Composable
private fun NativeBadgeSup(
    text: String,
    dot: Boolean,
    processing: Boolean,
    color: Color,
    tokens: NativeBadgeTokens,
    numericValue: Double?,
    valueContent: @Composable (() -> Unit)?,
) {
    // Half of dotSize as radius makes the dot a full circle.
    val shape = if (dot) RoundedCornerShape(tokens.dotSize / 2) else RoundedCornerShape(tokens.borderRadius)
    // The infinite transition exists only while processing is true, so switching it on starts the
    // wave from zero.
    val waveModifier = if (processing) {
        val transition = rememberInfiniteTransition(label = "native-badge-processing")
        val waveProgress by transition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 2000, delayMillis = 1000),
                repeatMode = RepeatMode.Restart,
            ),
            label = "native-badge-wave",
        )
        Modifier.drawBehind {
            // Progress grows the ring outward while fading it out. At 0.5 the spread is half of
            // waveSpread and alpha is 0.3; at 1 alpha reaches 0. Each 2000 ms sweep waits 1000 ms
            // first.
            val spread = tokens.waveSpread.toPx() * waveProgress
            val alpha = (0.6f * (1f - waveProgress)).coerceIn(0f, 0.6f)
            drawRoundRect(
                color = color.copy(alpha = alpha),
                topLeft = Offset(-spread, -spread),
                size = Size(size.width + spread * 2, size.height + spread * 2),
                cornerRadius = CornerRadius(
                    x = size.height / 2 + spread,
                    y = size.height / 2 + spread,
                ),
                style = Stroke(width = 1f),
            )
        }
    } else {
        Modifier
    }

    // Modifier order matters here. The ring draws behind the sized box, the background fills the
    // full size, and padding comes after the background, so it insets only the text.
    Box(
        modifier = waveModifier
            .then(
                if (dot) {
                    // requiredSize ignores incoming constraints, so the dot keeps its exact token
                    // size.
                    Modifier.requiredSize(tokens.dotSize)
                } else {
                    // The pill is never narrower than it is tall. animateContentSize smooths width
                    // changes when the number of characters changes.
                    Modifier
                        .height(tokens.height)
                        .widthIn(min = tokens.height)
                        .animateContentSize(animationSpec = tween(200))
                },
            )
            .background(color, shape)
            .then(
                if (dot) {
                    Modifier
                } else {
                    Modifier.padding(PaddingValues(horizontal = tokens.paddingHorizontal))
                },
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Dots carry no text, so nothing is composed inside them.
        if (!dot) {
            CompositionLocalProvider(LocalContentColor provides tokens.textColor) {
                ProvideTextStyle(
                    LocalTextStyle.current.merge(
                        TextStyle(
                            color = tokens.textColor,
                            fontSize = tokens.fontSize,
                            fontFamily = FontFamily.Default,
                            textAlign = TextAlign.Center,
                            lineHeight = tokens.fontSize * 1.5f,
                        ),
                    ),
                ) {
                    // Caller content replaces the animated text and is centred in a box of the
                    // badge's height.
                    if (valueContent != null) {
                        Box(modifier = Modifier.height(tokens.height), contentAlignment = Alignment.Center) {
                            valueContent()
                        }
                    } else {
                        NativeBadgeSlotMachine(
                            text = text,
                            numericValue = numericValue,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows text one character per slot and picks a roll direction from the change in numeric value.
 */
@Composable
private fun NativeBadgeSlotMachine(
    text: String,
    numericValue: Double?,
) {
    // Holds the value from the last committed composition. SideEffect updates it only after
    // commit, so this composition still compares the new value against the old one; going from 9
    // to 10 gives Up.
    var previousValue by remember { mutableStateOf(numericValue) }
    val direction = when {
        // A non-numeric value, or one with no earlier numeric value, yields Still.
        numericValue == null || previousValue == null -> NativeBadgeSlotDirection.Still
        numericValue > previousValue!! -> NativeBadgeSlotDirection.Up
        numericValue < previousValue!! -> NativeBadgeSlotDirection.Down
        else -> NativeBadgeSlotDirection.Still
    }

    SideEffect {
        previousValue = numericValue
    }

    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        text.forEachIndexed { index, char ->
            // Keyed from the right so trailing characters keep their slot when the length changes.
            key(text.lastIndex - index) {
                // The index counts from the right, so for "99+" the '+' is slot 0 and the leading
                // 9 is slot 2.
                NativeBadgeSlotMachineChar(
                    index = text.lastIndex - index,
                    char = char,
                    direction = direction,
                )
            }
        }
    }
}

/**
 * Animates a single character slot whenever the character shown in it changes.
 */
@Composable
private fun NativeBadgeSlotMachineChar(
    index: Int,
    char: Char,
    direction: NativeBadgeSlotDirection,
) {
    key(index) {
        Box(
            modifier = Modifier
                .then(if (char in '0'..'9') Modifier.width(7.dp) else Modifier)
                .height(18.dp),
            contentAlignment = Alignment.Center,
        ) {
            AnimatedContent(
                targetState = char,
                transitionSpec = {
                    val isUp = direction != NativeBadgeSlotDirection.Down
                    val enterOffset: (Int) -> Int = { height ->
                        if (isUp) (height * 0.6f).roundToInt() else -(height * 0.6f).roundToInt()
                    }
                    val exitOffset: (Int) -> Int = { height ->
                        if (isUp) -(height * 0.6f).roundToInt() else (height * 0.6f).roundToInt()
                    }

                    (
                        fadeIn(animationSpec = tween(200)) +
                            slideInVertically(animationSpec = tween(200), initialOffsetY = enterOffset)
                        ).togetherWith(
                        fadeOut(animationSpec = tween(200)) +
                            slideOutVertically(animationSpec = tween(200), targetOffsetY = exitOffset),
                    ).using(SizeTransform(clip = false))
                },
                label = "NativeBadgeSlotMachineChar",
            ) { c ->
                Text(text = c.toString())
            }
        }
    }
}

/**
 * Checks run in order. A hidden flag wins, then dot or custom content always show, and null hides.
 * Non-numeric text such as "new" shows, and numbers show only when positive unless showZero is
 * set, so 0, "0" and -3 are hidden by default.
 */
private fun nativeBadgeShouldShow(
    show: Boolean,
    dot: Boolean,
    value: Any?,
    showZero: Boolean,
    hasValueContent: Boolean,
): Boolean {
    if (!show) return false
    if (dot || hasValueContent) return true
    if (value == null) return false
    val numericValue = nativeBadgeNumericValue(value) ?: return true
    return showZero || numericValue > 0
}

/**
 * A numeric value above max becomes "max+", so 120 or "150" with max 99 both show "99+". Whole
 * Float or Double values drop their decimals, so 3.0f shows "3" while 2.5 stays "2.5".
 */
private fun nativeBadgeDisplayValue(value: Any?, max: Int?): String {
    if (value == null) return ""
    val numericValue = nativeBadgeNumericValue(value)
    return if (numericValue != null && max != null && numericValue > max) {
        "$max+"
    } else if (value is Float || value is Double) {
        val number = (value as Number).toDouble()
        if (number % 1.0 == 0.0) {
            number.roundToInt().toString()
        } else {
            value.toString()
        }
    } else {
        value.toString()
    }
}

/**
 * Numbers convert directly and strings parse when numeric; anything else gives null, which the
 * callers treat as plain text.
 */
private fun nativeBadgeNumericValue(value: Any?): Double? = when (value) {
    is Number -> value.toDouble()
    is String -> value.toDoubleOrNull()
    else -> null
}

private fun nativeBadgeColor(tokens: NativeBadgeTokens, type: NativeBadgeType): Color = when (type) {
    NativeBadgeType.Default -> tokens.color
    NativeBadgeType.Success -> tokens.colorSuccess
    NativeBadgeType.Error -> tokens.colorError
    NativeBadgeType.Warning -> tokens.colorWarning
    NativeBadgeType.Info -> tokens.colorInfo
}

/**
 * The roll direction shared by every character slot in one update.
 */
private enum class NativeBadgeSlotDirection {
    Up,
    Down,
    Still,
}
