/*
 * Draws a button container whose keyboard activation, plain click and press-repeat gesture all end
 * in the same onClick call followed by playReleaseWave. The wave animatables handed to
 * playReleaseWave are also passed to drawButtonChrome in the draw phase, so the chrome drawing and
 * the activation paths share them. keyPressed is the only state written here: a matching key down
 * sets it and the key up that clears it is what fires the click. The inside is either a centred
 * circle layout or a row of left slot, optional tag, label or custom content, and right slot, with
 * the foreground colour provided to the content.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeButtonToneTokens
import xyz.valmevex.compose.nativeui.theme.NativeMotion
import xyz.valmevex.compose.nativeui.theme.NativePalette

/**
 * Holds Color.Unspecified wherever no provider is present; NativeButtonSurface provides
 * foreground.value for custom content in both the circle and row layouts, and being static, a new
 * provided value recomposes the whole subtree under the provider.
 */
public val LocalNativeButtonContentColor: ProvidableCompositionLocal<Color> = staticCompositionLocalOf {
    Color.Unspecified
}

// Button container: focus, key, hover and click handling, chrome drawing,
// and either the circle content or the left slot, tag, label and right slot in a row.
@Composable
private fun NativeButtonSurface(
    enabledNow: Boolean,
    disabledOpacity: Float,
    shape: RoundedCornerShape,
    subtleShadowColor: Color,
    focusable: Boolean,
    keyboard: Boolean,
    loading: Boolean,
    onClick: () -> Unit,
    supportsWave: Boolean,
    previewState: NativeButtonPreviewState?,
    scope: CoroutineScope,
    waveProgress: Animatable<Float, AnimationVector1D>,
    waveAlpha: Animatable<Float, AnimationVector1D>,
    waveStartAlpha: Float,
    interactionSource: MutableInteractionSource,
    pressRepeat: NativeButtonPressRepeat?,
    contentMinHeight: Dp,
    cornerTopStart: Dp,
    cornerTopEnd: Dp,
    cornerBottomEnd: Dp,
    cornerBottomStart: Dp,
    groupContext: NativeButtonGroupContext,
    shouldDashedBorder: Boolean,
    dashedStrokeColor: State<Color>,
    collapseLeadingGroupBorder: Boolean,
    staticBorderColor: State<Color>,
    stateBorderColor: State<Color>,
    resolvedWaveOverflowPadding: Dp,
    waveColor: Color,
    contentHorizontalPadding: Dp,
    contentVerticalPadding: Dp,
    subtleShadowElevation: State<Float>,
    background: State<Color>,
    keyPressed: MutableState<Boolean>,
    waveDuration: Int,
    effectiveCircle: Boolean,
    block: Boolean,
    contentGap: Dp,
    foreground: State<Color>,
    iconSize: Dp,
    spinProps: NativeButtonSpinProps,
    content: (@Composable RowScope.() -> Unit)?,
    icon: (@Composable () -> Unit)?,
    leading: (@Composable () -> Unit)?,
    text: String,
    labelFontSize: TextUnit,
    labelFontWeight: FontWeight,
    trailing: (@Composable () -> Unit)?,
    showLeftSlot: Boolean,
    loadingOnLeft: Boolean,
    motion: NativeMotion,
    leftSlot: (@Composable () -> Unit)?,
    showInlineTag: Boolean,
    resolvedLevel: NativeButtonLevel,
    resolvedTone: NativeButtonTone,
    toneTokens: NativeButtonToneTokens,
    palette: NativePalette,
    showRightSlot: Boolean,
    loadingOnRight: Boolean,
    rightSlot: (@Composable () -> Unit)?,
    tag: String,
) {
    // The pointerInput block below restarts only when enabledNow, loading or pressRepeat change,
    // so it reads onClick through this State to call the latest lambda rather than the one
    // captured when the gesture coroutine started.
    val currentOnClick = rememberUpdatedState(onClick)
    // Modifier order matters: alpha dims shadow, fill and content together; the chrome is drawn
    // before padding so it covers the full bounds; minHeight is applied outside and inside the
    // padding, so with contentMinHeight 32dp and vertical padding 6dp the button is at least 44dp
    // tall.
    Box(
        modifier = Modifier
            .alpha(if (enabledNow) 1f else disabledOpacity)
            .shadow(
                elevation = subtleShadowElevation.value.dp,
                shape = shape,
                ambientColor = subtleShadowColor,
                spotColor = subtleShadowColor,
            )
            .background(background.value, shape)
            .onFocusChanged { state ->
                if (!state.isFocused) {
                    // Clearing on focus loss stops a key down seen before focus moved from turning
                    // a later key up into a click.
                    keyPressed.value = false
                }
            }
            .focusable(enabled = focusable && enabledNow)
            .onPreviewKeyEvent { event ->
                if (!keyboard || !focusable || !enabledNow || loading) {
                    // Returning false leaves the event unconsumed so other handlers see it when
                    // keyboard use is off, the button is not focusable, disabled or loading.
                    return@onPreviewKeyEvent false
                }
                // Enter, numpad Enter and Space are the only activation keys; every other key
                // passes through.
                val isActivationKey = event.key == Key.Enter || event.key == Key.NumPadEnter || event.key == Key.Spacebar
                if (!isActivationKey) {
                    return@onPreviewKeyEvent false
                }
                when (event.type) {
                    KeyEventType.KeyDown -> {
                        // Key down only arms the press; auto-repeated key downs while the key is
                        // held just set it again, so holding fires a single click on release.
                        keyPressed.value = true
                        true
                    }

                    KeyEventType.KeyUp -> {
                        // A key up with no armed key down on this button, such as one pressed
                        // before focus arrived, is consumed without clicking.
                        if (keyPressed.value) {
                            keyPressed.value = false
                            onClick()
                            playReleaseWave(
                                enabledNow, loading, supportsWave, previewState, scope, waveProgress, waveAlpha,
                                waveStartAlpha, waveDuration,
                            )
                        }
                        true
                    }

                    else -> false
                }
            }
            .hoverable(interactionSource, enabled = true)
            .then(
                if (pressRepeat == null) {
                    // Without press repeat a plain clickable is used with indication off; enabled
                    // is false while loading, which also blocks pointer clicks.
                    Modifier.clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        enabled = enabledNow && !loading,
                        onClick = {
                            onClick()
                            playReleaseWave(
                                enabledNow, loading, supportsWave, previewState, scope, waveProgress, waveAlpha,
                                waveStartAlpha, waveDuration,
                            )
                        },
                    )
                } else {
                    // The keys restart the gesture coroutine when enablement, loading or the
                    // repeat configuration change; handlePressRepeat gets onClick through the
                    // updated State and the wave call as its trailing lambda.
                    Modifier.pointerInput(enabledNow, loading, pressRepeat) {
                        handlePressRepeat(enabledNow, loading, interactionSource, { currentOnClick.value() }, pressRepeat) {
                            playReleaseWave(
                                enabledNow, loading, supportsWave, previewState, scope, waveProgress, waveAlpha,
                                waveStartAlpha, waveDuration,
                            )
                        }
                    }
                },
            )
            .pointerHoverIcon(nativeClickablePointerIcon(enabledNow && !loading))
            .then(if (contentMinHeight > 0.dp) Modifier.defaultMinSize(minHeight = contentMinHeight) else Modifier)
            .drawWithContent {
                // Border colours and wave values reach drawButtonChrome as State objects and
                // animatables rather than plain colours and floats; the group corners and group
                // context are passed as well.
                drawButtonChrome(
                    shouldDashedBorder, collapseLeadingGroupBorder, supportsWave, waveAlpha, waveProgress,
                    resolvedWaveOverflowPadding, waveColor, dashedStrokeColor, groupContext, cornerTopStart,
                    cornerTopEnd, cornerBottomEnd, cornerBottomStart, staticBorderColor, stateBorderColor,
                )
            }
            .padding(horizontal = contentHorizontalPadding, vertical = contentVerticalPadding)
            .then(if (contentMinHeight > 0.dp) Modifier.defaultMinSize(minHeight = contentMinHeight) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        // Circle mode fills the whole box and centres a single content block; both locals are
        // provided so icons and Text inside inherit the foreground colour.
        if (effectiveCircle) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CompositionLocalProvider(
                    LocalNativeButtonContentColor provides foreground.value,
                    LocalContentColor provides foreground.value,
                ) {
                    NativeButtonCircleContent(
                        loading, iconSize, spinProps, content, icon, leading, text, labelFontSize, labelFontWeight,
                        trailing, foreground,
                    )
                }
            }
        } else {
            // In block mode the row fills the width, and spacedBy with CenterHorizontally keeps
            // the items grouped in the centre instead of spreading them out.
            Row(
                modifier = Modifier
                    .then(if (block) Modifier.fillMaxWidth() else Modifier)
                    .then(if (contentMinHeight > 0.dp) Modifier.defaultMinSize(minHeight = contentMinHeight) else Modifier),
                horizontalArrangement = Arrangement.spacedBy(contentGap, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The left slot receives its visibility and loading flags together with the
                // spinner settings and motion.durationMid.
                NativeButtonVisualSlot(
                    showLeftSlot, loadingOnLeft, iconSize, foreground.value, spinProps, motion.durationMid, leftSlot,
                )
                if (showInlineTag) {
                    // Default-tone buttons and very light solid accents get a primary-tinted tag.
                    val isSolidAccent = resolvedLevel == NativeButtonLevel.Solid &&
                        resolvedTone != NativeButtonTone.Default
                    // Because && binds tighter than ||, this is Default tone or a solid accent
                    // whose luminance is above 0.78; for example, a Solid non-Default button with
                    // accent luminance 0.85 takes the primary branch, while one at 0.5 falls to
                    // the white branch.
                    val preferGreenTag = resolvedTone == NativeButtonTone.Default ||
                        isSolidAccent && toneTokens.accent.luminance() > 0.78f
                    val inlineBg = when {
                        // In the primary branch, light palettes get a 0.14 alpha fill and dark
                        // ones 0.26, so the tint stays visible on dark surfaces.
                        preferGreenTag -> palette.primary.copy(alpha = if (palette.isDark) 0.26f else 0.14f)
                        isSolidAccent -> Color.White.copy(alpha = if (palette.isDark) 0.26f else 0.22f)
                        resolvedTone == NativeButtonTone.Default -> palette.cardAlt
                        else -> toneTokens.accent.copy(alpha = if (palette.isDark) 0.26f else 0.14f)
                    }
                    val inlineText = when {
                        // The text colour follows the same branch order as the fill, so each tag
                        // keeps a matching fill and text pair.
                        preferGreenTag -> if (palette.isDark) palette.primarySuppl else palette.primaryPressed
                        isSolidAccent -> Color.White
                        resolvedTone == NativeButtonTone.Default -> palette.textMuted
                        else -> toneTokens.accent
                    }
                    val inlineBorder = when {
                        // Borders are stronger in the dark palette (0.54 against 0.32), and
                        // outside the first two branches the border is the tag text colour at 0.24
                        // alpha.
                        preferGreenTag -> palette.primary.copy(alpha = if (palette.isDark) 0.54f else 0.32f)
                        isSolidAccent -> Color.White.copy(alpha = 0.46f)
                        else -> inlineText.copy(alpha = 0.24f)
                    }
                    // Tiny size with a border keeps the tag small inside the button row next to
                    // the label.
                    NativeTag(
                        size = NativeSize.Tiny,
                        color = NativeTagColor(inlineBg, inlineBorder, inlineText),
                        bordered = true,
                    ) {
                        Text(text = tag)
                    }
                }
                // Custom content takes priority, so text is ignored whenever content is supplied;
                // with no content and empty text only the slots and tag remain.
                if (content != null) {
                    CompositionLocalProvider(
                        LocalNativeButtonContentColor provides foreground.value,
                        LocalContentColor provides foreground.value,
                    ) {
                        content()
                    }
                } else if (text.isNotEmpty()) {
                    // The label is held to one line and ends in an ellipsis when the row is too
                    // narrow.
                    Text(
                        text = text,
                        color = foreground.value,
                        fontSize = labelFontSize,
                        fontWeight = labelFontWeight,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
                // The right slot mirrors the left one, using its own visibility and loading flags.
                NativeButtonVisualSlot(
                    showRightSlot, loadingOnRight, iconSize, foreground.value, spinProps, motion.durationMid, rightSlot,
                )
            }
        }
    }
}
