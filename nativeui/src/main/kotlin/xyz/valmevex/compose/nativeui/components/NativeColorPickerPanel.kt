/*
 * Renders the colour picker popup and keeps a local HSVA draft that the palette, hue and alpha
 * sliders edit directly, while the parent's hsva is copied into it only when no drag is running.
 * Each drag reports colours through onUpdateRgba while it moves and through onCompleteRgba when it
 * ends. Three remembered states are shared by the effects and the handlers: the draft, a gesture
 * flag that blocks outside syncs during a drag, and a one-shot skip flag that drops the hsva the
 * parent sends back after a completion. The preview and alpha track are drawn from the draft, but
 * the text input is driven by value and rgba.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Lays out the color picker panel and wires its draft color, gesture and sync state
// to the sliders, inputs, swatches and actions.
@Composable
internal fun NativeColorPickerPanel(
    value: String?,
    rgba: NativeRgba?,
    hsva: NativeHsva?,
    displayedMode: NativeColorPickerMode,
    modes: List<NativeColorPickerMode>,
    showAlpha: Boolean,
    showPreview: Boolean,
    swatches: List<String>?,
    actions: List<NativeColorPickerAction>?,
    internalActions: List<NativeColorPickerInternalAction>?,
    action: (@Composable ColumnScope.() -> Unit)?,
    onRequestModeChange: () -> Unit,
    onUpdateRgba: (NativeRgba) -> Unit,
    onCompleteRgba: (NativeRgba) -> Unit,
    onSelectSwatch: (String) -> Unit,
    onPreviewPick: () -> Unit,
    onClear: () -> Unit,
    onConfirm: () -> Unit,
    undoable: Boolean,
    redoable: Boolean,
    onUndo: () -> Unit,
    onRedo: () -> Unit,
) {
    // Starts from the parent's hsva, or opaque black with zero hue when there is none; later
    // parent changes reach it only through the effects below.
    val draftHsvaState = remember { mutableStateOf(hsva ?: NativeHsva(0f, 0f, 0f, 1f)) }
    val gestureActiveState = remember { mutableStateOf(false) }
    val skipNextHsvaSyncState = remember { mutableStateOf(false) }
    // Read during composition so the effect below is keyed on it and restarts each time the flag
    // turns on or off.
    val skipNextHsvaSync = isSkipNextHsvaSync(skipNextHsvaSyncState)
    // Clears the skip flag one frame after it was set.
    LaunchedEffect(skipNextHsvaSync) {
        // The effect also restarts when the flag turns off, and the hsva effect may have cleared
        // it already, so it checks again before waiting.
        if (isSkipNextHsvaSync(skipNextHsvaSyncState)) {
            // Waiting one frame gives the parent's echo a chance to reach the hsva effect first;
            // if no echo comes, the flag is still cleared, so a later outside change is not
            // dropped.
            withFrameNanos {}
            setSkipNextHsvaSync(skipNextHsvaSyncState, false)
        }
    }
    LaunchedEffect(hsva) {
        // The first hsva change after a completion is the parent's answer to the colour just
        // reported; it is consumed here instead of overwriting the draft.
        if (isSkipNextHsvaSync(skipNextHsvaSyncState)) {
            setSkipNextHsvaSync(skipNextHsvaSyncState, false)
        } else if (!isGestureActive(gestureActiveState) && hsva != null) {
            writeDraftHsva(draftHsvaState, hsva)
        }
    }
    LaunchedEffect(value) {
        // When the value is cleared from outside, a pending skip is cancelled so the next real
        // hsva is applied; if hsva is null the draft keeps its last colour.
        if (value == null && !isGestureActive(gestureActiveState)) {
            setSkipNextHsvaSync(skipNextHsvaSyncState, false)
            hsva?.let { writeDraftHsva(draftHsvaState, it) }
        }
    }
    val palette = NativeThemeDefaults.palette
    val panelColor = NativeThemeDefaults.semantic.select.menuBackground
    val metrics = NativeThemeDefaults.metrics
    val shape = RoundedCornerShape(metrics.radiusMedium)
    val displayedHsva = readDraftHsva(draftHsvaState)
    val displayedRgba = rgbaFromHsva(displayedHsva)
    // Counts a running gesture as a value, so the palette handle appears and the alpha slider is
    // enabled while dragging on an empty picker.
    val hasValue = rgba != null || isGestureActive(gestureActiveState)
    Column(
        modifier = Modifier
            .width(240.dp)
            .background(panelColor, shape),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            NativeColorPalette(
                hsva = displayedHsva,
                showHandle = hasValue,
                onUpdateHsva = { nextHsva ->
                    onSaturationValueChange(
                        onUpdateRgba = onUpdateRgba,
                        gestureActive = gestureActiveState,
                        draftHsva = draftHsvaState,
                        hsva = nextHsva,
                    )
                },
                onCompleteHsva = { nextHsva ->
                    onSaturationValueComplete(
                        onCompleteRgba = onCompleteRgba,
                        draftHsva = draftHsvaState,
                        skipNextHsvaSync = skipNextHsvaSyncState,
                        gestureActive = gestureActiveState,
                        hsva = nextHsva,
                    )
                }
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // A snapshot of the draft at this composition; the hue and alpha handlers copy
                    // it and replace only their own channel.
                    val currentHsva = displayedHsva
                    NativeHueSlider(
                        hue = currentHsva.h,
                        onUpdateHue = { nextHue ->
                            onHueChange(
                                displayedHsva = currentHsva,
                                hasValue = rgba != null,
                                onUpdateRgba = onUpdateRgba,
                                draftHsva = draftHsvaState,
                                gestureActive = gestureActiveState,
                                hue = nextHue,
                            )
                        },
                        onCompleteHue = { nextHue ->
                            onHueComplete(
                                displayedHsva = currentHsva,
                                hasValue = rgba != null,
                                onCompleteRgba = onCompleteRgba,
                                draftHsva = draftHsvaState,
                                skipNextHsvaSync = skipNextHsvaSyncState,
                                gestureActive = gestureActiveState,
                                hue = nextHue,
                            )
                        }
                    )
                    if (showAlpha) {
                        NativeAlphaSlider(
                            rgba = displayedRgba,
                            alpha = currentHsva.a,
                            enabled = hasValue,
                            onUpdateAlpha = { nextAlpha ->
                                onAlphaChange(
                                    displayedHsva = currentHsva,
                                    onUpdateRgba = onUpdateRgba,
                                    gestureActive = gestureActiveState,
                                    draftHsva = draftHsvaState,
                                    alpha = nextAlpha,
                                )
                            },
                            onCompleteAlpha = { nextAlpha ->
                                onAlphaComplete(
                                    displayedHsva = currentHsva,
                                    onCompleteRgba = onCompleteRgba,
                                    draftHsva = draftHsvaState,
                                    skipNextHsvaSync = skipNextHsvaSyncState,
                                    gestureActive = gestureActiveState,
                                    alpha = nextAlpha,
                                )
                            }
                        )
                    }
                }
                if (showPreview) {
                    // The preview shows the draft, so it follows a drag before the parent answers.
                    NativeColorPreview(displayedRgba, onPreviewPick)
                }
            }
            // The input is driven by value and rgba rather than the draft (only the draft's hue,
            // for a grey), and only the completion callback is handed to onInputChange.
            NativeColorInput(
                mode = displayedMode,
                modes = modes,
                showAlpha = showAlpha,
                value = value.orEmpty(),
                rgba = rgba,
                hue = displayedHsva.h,
                onRequestModeChange = onRequestModeChange,
                onCommitValue = { text ->
                    onInputChange(
                        onCompleteRgba = onCompleteRgba,
                        gestureActive = gestureActiveState,
                        draftHsva = draftHsvaState,
                        text = text,
                    )
                }
            )
            // Null and empty swatch lists both hide the swatch row.
            if (!swatches.isNullOrEmpty()) {
                NativeColorSwatches(swatches, onSelectSwatch)
            }
        }
        if (!actions.isNullOrEmpty()) {
            // Clear is enabled only while the parent holds a non-null value, regardless of the
            // draft.
            NativeColorPickerActions(
                clearEnabled = value != null,
                actions = actions,
                onClear = onClear,
                onConfirm = onConfirm
            )
        }
        // A custom action slot takes the place of the built-in undo and redo row; the internal
        // actions appear only when no slot is given.
        if (action != null) {
            Column(
                modifier = Modifier.fillMaxWidth().nativeColorPickerActionDivider()
                    .padding(
                        horizontal = 12.dp,
                        vertical = 8.dp,
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                action()
            }
        } else if (!internalActions.isNullOrEmpty()) {
            NativeColorPickerInternalActions(
                actions = internalActions,
                undoable = undoable,
                redoable = redoable,
                onUndo = onUndo,
                onRedo = onRedo,
            )
        }
    }
}

/**
 * Reads state.value, so a call made during composition subscribes to the flag.
 */
private fun isSkipNextHsvaSync(state: MutableState<Boolean>): Boolean = state.value

private fun setSkipNextHsvaSync(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isGestureActive(state: MutableState<Boolean>): Boolean = state.value

private fun readDraftHsva(state: MutableState<NativeHsva>): NativeHsva = state.value

private fun writeDraftHsva(state: MutableState<NativeHsva>, hsva: NativeHsva) {
    state.value = hsva
}

// A drag on the palette: the draft follows the pointer and the colour is reported as it moves.
private fun onSaturationValueChange(
    onUpdateRgba: (NativeRgba) -> Unit,
    gestureActive: MutableState<Boolean>,
    draftHsva: MutableState<NativeHsva>,
    hsva: NativeHsva,
) {
    // The flag stays true until the completion handler clears it, which is what keeps the hsva
    // effect from replacing the draft during the drag; updates do not set the skip flag.
    gestureActive.value = true
    writeDraftHsva(draftHsva, hsva)
    onUpdateRgba(rgbaFromHsva(hsva))
}

// The end of a palette drag. The hsva that comes back for this colour is skipped, so the draft
// keeps the exact value that was picked.
private fun onSaturationValueComplete(
    onCompleteRgba: (NativeRgba) -> Unit,
    draftHsva: MutableState<NativeHsva>,
    skipNextHsvaSync: MutableState<Boolean>,
    gestureActive: MutableState<Boolean>,
    hsva: NativeHsva,
) {
    // The draft is written and the gesture cleared before the skip flag is set and the colour
    // reported, so the hsva the parent derives from this colour is the one the effect drops.
    writeDraftHsva(draftHsva, hsva)
    gestureActive.value = false
    setSkipNextHsvaSync(skipNextHsvaSync, true)
    onCompleteRgba(rgbaFromHsva(hsva))
}

// Without a value the hue only moves the draft; nothing is reported.
private fun onHueChange(
    displayedHsva: NativeHsva,
    hasValue: Boolean,
    onUpdateRgba: (NativeRgba) -> Unit,
    draftHsva: MutableState<NativeHsva>,
    gestureActive: MutableState<Boolean>,
    hue: Float,
) {
    val next = displayedHsva.copy(h = hue)
    gestureActive.value = true
    writeDraftHsva(draftHsva, next)
    if (hasValue) onUpdateRgba(rgbaFromHsva(next))
}

/**
 * Ends a hue drag by rebuilding the colour from the snapshot with the final hue.
 */
private fun onHueComplete(
    displayedHsva: NativeHsva,
    hasValue: Boolean,
    onCompleteRgba: (NativeRgba) -> Unit,
    draftHsva: MutableState<NativeHsva>,
    skipNextHsvaSync: MutableState<Boolean>,
    gestureActive: MutableState<Boolean>,
    hue: Float,
) {
    val next = displayedHsva.copy(h = hue)
    writeDraftHsva(draftHsva, next)
    gestureActive.value = false
    // Without a value there is no report and so no echo to expect, and the skip flag stays off;
    // only the draft and the gesture flag change.
    if (hasValue) {
        setSkipNextHsvaSync(skipNextHsvaSync, true)
        onCompleteRgba(rgbaFromHsva(next))
    }
}

/**
 * Reports on every move regardless of rgba; with showAlpha false this slider is not shown at all.
 */
private fun onAlphaChange(
    displayedHsva: NativeHsva,
    onUpdateRgba: (NativeRgba) -> Unit,
    gestureActive: MutableState<Boolean>,
    draftHsva: MutableState<NativeHsva>,
    alpha: Float,
) {
    val next = displayedHsva.copy(a = alpha)
    gestureActive.value = true
    writeDraftHsva(draftHsva, next)
    onUpdateRgba(rgbaFromHsva(next))
}

/**
 * Ends an alpha drag like the palette does: draft written, gesture cleared, skip flag set, then
 * the final colour reported.
 */
private fun onAlphaComplete(
    displayedHsva: NativeHsva,
    onCompleteRgba: (NativeRgba) -> Unit,
    draftHsva: MutableState<NativeHsva>,
    skipNextHsvaSync: MutableState<Boolean>,
    gestureActive: MutableState<Boolean>,
    alpha: Float,
) {
    val next = displayedHsva.copy(a = alpha)
    writeDraftHsva(draftHsva, next)
    gestureActive.value = false
    setSkipNextHsvaSync(skipNextHsvaSync, true)
    onCompleteRgba(rgbaFromHsva(next))
}

// Typed text is committed only when it parses as a colour; anything else is ignored.
private fun onInputChange(
    onCompleteRgba: (NativeRgba) -> Unit,
    gestureActive: MutableState<Boolean>,
    draftHsva: MutableState<NativeHsva>,
    text: String,
) {
    // On a parse failure, the return leaves the draft, the gesture flag and the parent untouched.
    val rgba = parseColor(text).rgba ?: return
    gestureActive.value = false
    // No skip is set here, so if the parent sends back an hsva for this colour, the hsva effect
    // lets it replace this draft.
    writeDraftHsva(draftHsva, rgbaToHsva(rgba))
    onCompleteRgba(rgba)
}
