/*
 * Renders an editable row of tags, followed either by a dashed plus button or by a text input for
 * adding one more tag. The list is controlled when `value` is non-null; otherwise it lives in
 * internal state seeded from `defaultValue`. Every edit funnels through doChange, which writes
 * internal state only in the uncontrolled case and then notifies callbacks and the form field
 * state. handleActivate opens the input. handleDeactivate and handleInputConfirm commit any
 * pending text and close it, and they are reached from Enter, blur, custom input scopes, the
 * controller, and an AWT listener that catches mouse presses outside the component. `max` blocks
 * growth by disabling both the trigger and the adding of new tags.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Minimum width of the built-in text field, so an empty input still has a clickable area.
 */
private val NativeDynamicTagsInputWidth = 64.dp

/**
 * Keeps one controller instance per call site across recompositions; NativeDynamicTags fills in
 * its actions while it is composed with it.
 */
@Composable
fun rememberNativeDynamicTagsController(): NativeDynamicTagsController = remember { NativeDynamicTagsController() }

/**
 * Makes the input and trigger one size step smaller than the tags (for example Large tags get a
 * Medium input); Tiny has no smaller step, so it maps to itself.
 */
private fun dynamicTagsInputSize(size: NativeSize): NativeSize = when (size) {
    NativeSize.Large -> NativeSize.Medium
    NativeSize.Medium -> NativeSize.Small
    NativeSize.Small -> NativeSize.Tiny
    NativeSize.Tiny -> NativeSize.Tiny
}

/**
 * Text shown on a default tag: an option's label, a String as is, anything else via toString (an
 * Int 42 shows as "42").
 */
private fun dynamicTagLabel(value: Any): String = when (value) {
    is NativeDynamicTagsOption -> value.label
    is String -> value
    else -> value.toString()
}

/**
 * `onCreate` turns confirmed text into the stored tag item and returns the text unchanged by
 * default. `renderTag` replaces the built-in tag entirely, `input` replaces the built-in text
 * field and `trigger` replaces the plus button.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun NativeDynamicTags(
    value: List<Any>? = null,
    defaultValue: List<Any> = emptyList(),
    modifier: Modifier = Modifier,
    type: NativeTagType = NativeTagType.Default,
    size: NativeSize? = null,
    color: NativeTagColor? = null,
    round: Boolean = false,
    closable: Boolean = true,
    disabled: Boolean? = null,
    max: Int? = null,
    inputModifier: Modifier = Modifier,
    tagModifier: Modifier = Modifier,
    onCreate: (String) -> Any = { it },
    onUpdateValue: ((List<Any>) -> Unit)? = null,
    onChange: ((List<Any>) -> Unit)? = null,
    renderTag: (@Composable (tag: Any, index: Int) -> Unit)? = null,
    input: (@Composable (NativeDynamicTagsInputScope.() -> Unit))? = null,
    trigger: (@Composable (NativeDynamicTagsTriggerScope.() -> Unit))? = null,
    controller: NativeDynamicTagsController? = null
) {
    // Seeded only once, because remember has no keys; later changes to defaultValue do not reset
    // the list.
    val uncontrolledValue = remember { mutableStateOf(defaultValue) }
    // A non-null controlled value always wins, so in controlled mode the internal state is ignored
    // for display.
    val mergedValue = value ?: uncontrolledValue.value
    val showInput = remember { mutableStateOf(false) }
    val inputValue = remember { mutableStateOf("") }
    val rootBounds = remember { mutableStateOf<Rect?>(null) }
    val inputController = rememberNativeInputController()
    val focusManager = LocalFocusManager.current
    val density = LocalDensity.current.density
    val componentDefaults = NativeThemeDefaults.componentDefaults.dynamicTags
    // The disabled argument goes through the form field state, and its resolved `disabled` is what
    // the component honours.
    val formFieldState = rememberNativeFormFieldState(null, disabled, null)
    val resolvedSize = size ?: componentDefaults?.size ?: NativeSize.Medium
    val resolvedDisabled = formFieldState.disabled
    // With max = 3 and three tags the trigger is disabled, and handleInputConfirm also refuses to
    // add while this flag is true.
    val triggerDisabled = resolvedDisabled || (max != null && mergedValue.size >= max)
    val inputSize = dynamicTagsInputSize(resolvedSize)
    val inputWidth = NativeDynamicTagsInputWidth
    val tagHeight = dynamicTagsTagHeight(resolvedSize)

    // Only the built-in input is auto-focused; waiting one frame lets the newly shown text field
    // be composed before focus() is requested.
    LaunchedEffect(showInput.value, input) {
        if (showInput.value && input == null) {
            withFrameNanos { }
            inputController.focus()
        }
    }

    // The keys cover every value the listener captures, so it is torn down and re-registered with
    // fresh values instead of committing against a stale list.
    DisposableEffect(showInput.value, input, rootBounds.value, density, triggerDisabled, mergedValue, onCreate, value, onUpdateValue, onChange, formFieldState) {
        if (showInput.value && input == null) {
            // Confirms and closes the built-in input when the mouse is pressed outside this component.
            val listener = java.awt.event.AWTEventListener { event ->
                val mouseEvent = event as? java.awt.event.MouseEvent ?: return@AWTEventListener
                // Only presses count; releases, moves and clicks are ignored, so a press-and-drag
                // outside closes the input at the press.
                if (mouseEvent.id != java.awt.event.MouseEvent.MOUSE_PRESSED) return@AWTEventListener
                // Bounds are unknown before the first layout pass, and presses arriving then are
                // ignored.
                val bounds = rootBounds.value ?: return@AWTEventListener
                // AWT reports screen coordinates in logical units, while rootBounds is in pixels
                // relative to the window content. Converting to the content pane and scaling by the
                // density aligns them.
                val parentWindow = javax.swing.SwingUtilities.getWindowAncestor(mouseEvent.component)
                    ?: return@AWTEventListener
                // Windows that are not RootPaneContainers fall back to the window itself as the
                // coordinate reference.
                val contentPane = (parentWindow as? javax.swing.RootPaneContainer)?.contentPane ?: parentWindow
                val contentPoint = java.awt.Point(mouseEvent.xOnScreen, mouseEvent.yOnScreen)
                javax.swing.SwingUtilities.convertPointFromScreen(contentPoint, contentPane)
                // With density 2, a press at content point (50, 30) becomes (100, 60) px, which is
                // then compared against the bounds in window pixels.
                val componentLocation = androidx.compose.ui.geometry.Offset(
                    contentPoint.x * density,
                    contentPoint.y * density
                )
                // Presses inside the component leave the input open; outside presses commit any
                // pending text and close it.
                if (!bounds.contains(componentLocation)) {
                    handleDeactivate(
                        triggerDisabled,
                        mergedValue,
                        onCreate,
                        inputValue,
                        value,
                        onUpdateValue,
                        onChange,
                        formFieldState,
                        uncontrolledValue,
                        showInput
                    )
                }
            }
            // The toolkit listener sees mouse events for every window in the application, which is
            // why the outside test relies on screen-to-content conversion rather than the event's
            // own component coordinates.
            java.awt.Toolkit.getDefaultToolkit().addAWTEventListener(listener, java.awt.AWTEvent.MOUSE_EVENT_MASK)
            onDispose {
                // Removing the listener on dispose prevents duplicate listeners after re-keying
                // and a leak after the input closes.
                java.awt.Toolkit.getDefaultToolkit().removeAWTEventListener(listener)
            }
        } else {
            // DisposableEffect requires an onDispose even when no listener is installed.
            onDispose { }
        }
    }

    // The controller's actions are reassigned during composition and re-created when
    // triggerDisabled changes, so a controller call always sees the current disabled state.
    if (controller != null) {
        controller.activateAction = remember(triggerDisabled) {
            {
                handleActivate(
                    triggerDisabled,
                    showInput
                )
            }
        }
    }

    // Keyed on every value the commit uses, so deactivating through the controller appends to the
    // current list rather than an old snapshot.
    if (controller != null) {
        controller.deactivateAction = remember(
            triggerDisabled,
            mergedValue,
            onCreate,
            value,
            onUpdateValue,
            onChange,
            formFieldState
        ) {
            {
                handleDeactivate(
                    triggerDisabled,
                    mergedValue,
                    onCreate,
                    inputValue,
                    value,
                    onUpdateValue,
                    onChange,
                    formFieldState,
                    uncontrolledValue,
                    showInput
                )
            }
        }
    }

    // Root bounds feed the outside-press check. Releases seen in the Final pass that no child
    // consumed clear focus while the input is open, so the built-in field loses focus.
    Box(
        modifier
            .onGloballyPositioned { rootBounds.value = it.boundsInWindow() }
            .onPointerEvent(PointerEventType.Release, PointerEventPass.Final) {
                if (!showInput.value) return@onPointerEvent
                if (it.changes.none { change -> change.isConsumed }) {
                    focusManager.clearFocus(force = true)
                }
            },
        contentAlignment = Alignment.TopStart
    ) {
        // Tags, the input and the trigger wrap onto new lines with 8.dp gaps in both directions.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The index is what the close handler removes by, so tags are identified by position,
            // not by equality.
            mergedValue.forEachIndexed { index, tag ->
                if (renderTag != null) {
                    // A custom renderer takes over the whole tag, including any close behaviour;
                    // this component wires no removal for it.
                    renderTag(tag, index)
                    return@forEachIndexed
                }
                NativeTag(
                    modifier = tagModifier,
                    type = type,
                    size = resolvedSize,
                    color = color,
                    round = round,
                    closable = closable,
                    disabled = resolvedDisabled,
                    onClose = remember(
                        resolvedDisabled,
                        mergedValue,
                        index,
                        value,
                        onUpdateValue,
                        onChange,
                        formFieldState
                    ) {
                        {
                            // Removes by position: closing index 1 of [a, b, c] yields [a, c]. The
                            // remember keys include index and mergedValue, so the closure never
                            // removes from an outdated list.
                            if (!resolvedDisabled) {
                                val nextValue = mergedValue.toMutableList()
                                nextValue.removeAt(index)
                                doChange(
                                    value,
                                    onUpdateValue,
                                    onChange,
                                    formFieldState,
                                    uncontrolledValue,
                                    nextValue
                                )
                            }
                        }
                    },
                    content = { NativeTagText(dynamicTagLabel(tag)) }
                )
            }

            // While the input is open it takes the trigger's place at the end of the row.
            if (showInput.value) {
                if (input != null) {
                    // Height is fixed to the tag height and clipped so the input lines up with the
                    // tags in the same row.
                    Box(
                        modifier = Modifier.height(tagHeight).clipToBounds(),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        NativeFormIsolatedContent {
                            // submit commits the text it is given and ignores inputValue. A custom
                            // input never writes inputValue, so deactivate normally finds it empty
                            // and only closes.
                            val inputScope = NativeDynamicTagsInputScope(
                                submit = remember(
                                    triggerDisabled,
                                    mergedValue,
                                    onCreate,
                                    value,
                                    onUpdateValue,
                                    onChange,
                                    formFieldState
                                ) {
                                    { nextText ->
                                        handleInputConfirm(
                                            triggerDisabled,
                                            mergedValue,
                                            onCreate,
                                            inputValue,
                                            value,
                                            onUpdateValue,
                                            onChange,
                                            formFieldState,
                                            uncontrolledValue,
                                            showInput,
                                            nextText
                                        )
                                    }
                                },
                                deactivate = remember(
                                    triggerDisabled,
                                    mergedValue,
                                    onCreate,
                                    value,
                                    onUpdateValue,
                                    onChange,
                                    formFieldState
                                ) {
                                    {
                                        handleDeactivate(
                                            triggerDisabled,
                                            mergedValue,
                                            onCreate,
                                            inputValue,
                                            value,
                                            onUpdateValue,
                                            onChange,
                                            formFieldState,
                                            uncontrolledValue,
                                            showInput
                                        )
                                    }
                                },
                                size = inputSize,
                                height = tagHeight
                            )
                            // The custom input runs with the scope as receiver, so it calls
                            // submit, deactivate, size and height directly.
                            inputScope.input()
                        }
                    }
                } else {
                    Box(
                        modifier = Modifier.height(tagHeight).clipToBounds(),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        NativeFormIsolatedContent {
                            // Text is held in inputValue. Enter and blur both commit it, then
                            // clear the field and hide the input.
                            NativeTextField(
                                value = inputValue.value,
                                onValueChange = { inputValue.value = it },
                                modifier = inputModifier.widthIn(min = inputWidth),
                                placeholder = "",
                                size = inputSize,
                                onEnter = remember(
                                    triggerDisabled,
                                    mergedValue,
                                    onCreate,
                                    value,
                                    onUpdateValue,
                                    onChange,
                                    formFieldState
                                ) {
                                    {
                                        handleInputConfirm(
                                            triggerDisabled,
                                            mergedValue,
                                            onCreate,
                                            inputValue,
                                            value,
                                            onUpdateValue,
                                            onChange,
                                            formFieldState,
                                            uncontrolledValue,
                                            showInput
                                        )
                                    }
                                },
                                onBlur = remember(
                                    triggerDisabled,
                                    mergedValue,
                                    onCreate,
                                    value,
                                    onUpdateValue,
                                    onChange,
                                    formFieldState
                                ) {
                                    {
                                        handleDeactivate(
                                            triggerDisabled,
                                            mergedValue,
                                            onCreate,
                                            inputValue,
                                            value,
                                            onUpdateValue,
                                            onChange,
                                            formFieldState,
                                            uncontrolledValue,
                                            showInput
                                        )
                                    }
                                },
                                controller = inputController,
                            )
                        }
                    }
                }
            } else {
                // A custom trigger receives activate, which does nothing while triggerDisabled is
                // true, plus the disabled flag so it can show that state.
                if (trigger != null) {
                    Box(modifier = Modifier.height(tagHeight), contentAlignment = Alignment.CenterStart) {
                        val triggerScope = NativeDynamicTagsTriggerScope(
                            activate = remember(triggerDisabled) {
                                {
                                    handleActivate(
                                        triggerDisabled,
                                        showInput
                                    )
                                }
                            },
                            disabled = triggerDisabled,
                            size = inputSize,
                            height = tagHeight
                        )
                        triggerScope.trigger()
                    }
                } else {
                    Box(modifier = Modifier.height(tagHeight), contentAlignment = Alignment.CenterStart) {
                        // Default trigger: a dashed, text-less button with the plus glyph, at
                        // least tagHeight + 8.dp wide so it is never narrower than tall.
                        NativeButton(
                            text = "",
                            modifier = Modifier.height(tagHeight).widthIn(min = tagHeight + 8.dp),
                            icon = { DynamicTagsPlusGlyph() },
                            size = inputSize,
                            dashed = true,
                            disabled = triggerDisabled,
                            onClick = remember(triggerDisabled) {
                                {
                                    handleActivate(
                                        triggerDisabled,
                                        showInput
                                    )
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Tag heights come from theme semantics, so reading them must happen in composition.
 */
@Composable
private fun dynamicTagsTagHeight(size: NativeSize): Dp = when (size) {
    NativeSize.Tiny -> NativeThemeDefaults.semantic.tag.heightTiny
    NativeSize.Small -> NativeThemeDefaults.semantic.tag.heightSmall
    NativeSize.Medium -> NativeThemeDefaults.semantic.tag.heightMedium
    NativeSize.Large -> NativeThemeDefaults.semantic.tag.heightLarge
}

/**
 * An explicit color wins, then the button content color provided by the enclosing button, then the
 * ambient content color.
 */
@Composable
internal fun DynamicTagsPlusGlyph(color: Color = Color.Unspecified) {
    val buttonContentColor = LocalNativeButtonContentColor.current
    val resolvedColor = when {
        color != Color.Unspecified -> color
        buttonContentColor != Color.Unspecified -> buttonContentColor
        else -> LocalContentColor.current
    }
    // On a 16.dp canvas at density 1, length is 16 × 0.28 = 4.48 px, so each stroke spans 8.96 px
    // centred at (8, 8).
    androidx.compose.foundation.Canvas(modifier = Modifier.size(16.dp)) {
        val center = size.width / 2f
        val middle = size.height / 2f
        val length = size.minDimension * 0.28f
        drawLine(
            color = resolvedColor,
            start = androidx.compose.ui.geometry.Offset(center - length, middle),
            end = androidx.compose.ui.geometry.Offset(center + length, middle),
            strokeWidth = 1.8.dp.toPx(),
            cap = androidx.compose.ui.graphics.StrokeCap.Round
        )
        drawLine(
            color = resolvedColor,
            start = androidx.compose.ui.geometry.Offset(center, middle - length),
            end = androidx.compose.ui.geometry.Offset(center, middle + length),
            strokeWidth = 1.8.dp.toPx(),
            cap = androidx.compose.ui.graphics.StrokeCap.Round
        )
    }
}

/**
 * Commits explicitText when given, otherwise the built-in field's text, by appending
 * onCreate(text) to the current list. Typing "vue" with the default onCreate adds the String
 * "vue".
 */
private fun handleInputConfirm(
    triggerDisabled: Boolean,
    mergedValue: List<Any>,
    onCreate: (String) -> Any,
    inputValue: MutableState<String>,
    value: List<Any>?,
    onUpdateValue: ((List<Any>) -> Unit)?,
    onChange: ((List<Any>) -> Unit)?,
    formFieldState: NativeFormFieldState,
    uncontrolledValue: MutableState<List<Any>>,
    showInput: MutableState<Boolean>,
    explicitText: String? = null
) {
    val nextText = explicitText ?: inputValue.value
    // Empty text or a disabled or full component adds nothing. Text made only of spaces is not
    // empty and is added.
    if (nextText.isNotEmpty() && !triggerDisabled) {
        doChange(
            value,
            onUpdateValue,
            onChange,
            formFieldState,
            uncontrolledValue,
            mergedValue.toMutableList().apply { add(onCreate(nextText)) })
    }
    // The field is cleared and hidden whether or not a tag was added, so confirming with nothing
    // typed simply closes the input.
    inputValue.value = ""
    showInput.value = false
}

/**
 * Closing always commits whatever the built-in field holds, so blur, the controller and outside
 * presses add the typed text rather than discarding it.
 */
private fun handleDeactivate(
    triggerDisabled: Boolean,
    mergedValue: List<Any>,
    onCreate: (String) -> Any,
    inputValue: MutableState<String>,
    value: List<Any>?,
    onUpdateValue: ((List<Any>) -> Unit)?,
    onChange: ((List<Any>) -> Unit)?,
    formFieldState: NativeFormFieldState,
    uncontrolledValue: MutableState<List<Any>>,
    showInput: MutableState<Boolean>
) {
    handleInputConfirm(
        triggerDisabled,
        mergedValue,
        onCreate,
        inputValue,
        value,
        onUpdateValue,
        onChange,
        formFieldState,
        uncontrolledValue,
        showInput
    )
}

/**
 * Only opens the input; a disabled or full component ignores the request.
 */
internal fun handleActivate(
    triggerDisabled: Boolean,
    showInput: MutableState<Boolean>
) {
    if (!triggerDisabled) showInput.value = true
}

/**
 * Order matters: internal state is updated first, then onUpdateValue, then onChange, then the form
 * field's input and change triggers, all with the same new list.
 */
private fun doChange(
    value: List<Any>?,
    onUpdateValue: ((List<Any>) -> Unit)?,
    onChange: ((List<Any>) -> Unit)?,
    formFieldState: NativeFormFieldState,
    uncontrolledValue: MutableState<List<Any>>,
    nextValue: List<Any>
) {
    // In controlled mode nothing is stored here; the new list shows only if the caller passes it
    // back as value.
    if (value == null) {
        uncontrolledValue.value = nextValue
    }
    onUpdateValue?.invoke(nextValue)
    onChange?.invoke(nextValue)
    formFieldState.triggerInput()
    formFieldState.triggerChange()
}
