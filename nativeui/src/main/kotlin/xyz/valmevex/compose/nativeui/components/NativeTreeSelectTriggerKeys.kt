/*
 * Handles keyboard input for a tree-select trigger and holds small helpers that draw its
 * multi-value field. The key handler gets all the state it touches as arguments: the open flag,
 * the query, the focus-signal counters and the value state. It returns true only when it consumes
 * the event. It opens and closes the list through setExpanded and removes a chosen path through
 * removePath. The remaining helpers read colour state, pass focus and text changes on to
 * callbacks, and lay out tag labels and the placeholder.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

/**
 * fromInput marks events that come from the search input rather than the trigger itself. Any event
 * that is not handled returns false, so it keeps propagating to other handlers.
 */
internal fun handleTriggerKeyEvent(
    resolvedDisabled: Boolean,
    expanded: Boolean,
    filterable: Boolean,
    multiple: Boolean,
    displayPaths: List<NativeTreeSelectPath>,
    focusManager: FocusManager,
    show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?,
    query: MutableState<String>,
    requestTriggerFocusSignal: MutableIntState,
    innerShow: MutableState<Boolean>,
    requestInputFocusSignal: MutableIntState,
    requestTreeFocusSignal: MutableIntState,
    checkable: Boolean,
    mergedCascade: Boolean,
    expandedCheckedLeafKeys: Set<Any?>,
    allowCheckingNotLoaded: Boolean,
    options: List<NativeTreeOption>,
    checkStrategy: NativeTreeCheckStrategy,
    mergedValues: List<Any?>,
    onValuesChange: ((List<Any?>) -> Unit)?,
    onUpdateValues: ((List<Any?>, List<NativeTreeOption>, NativeTreeSelectUpdateMeta) -> Unit)?,
    uncontrolledValues: MutableState<List<Any?>>,
    optionByKey: Map<Any?, NativeTreeOption>,
    formFieldState: NativeFormFieldState,
    event: KeyEvent,
    fromInput: Boolean = false,
): Boolean {
    // A disabled trigger never consumes a key, and events that are not KeyDown, such as KeyUp, are
    // ignored, so each press acts once.
    if (resolvedDisabled || event.type != KeyEventType.KeyDown) return false
    return when (event.key) {
        Key.DirectionDown -> {
            // Down opens a closed list. On an open list it increments the tree focus counter, so a
            // repeated request still produces a new value that observers react to.
            if (!expanded) setExpanded(expanded, filterable, focusManager, resolvedDisabled, show, onShowChange, query, requestTriggerFocusSignal, innerShow, requestInputFocusSignal, requestTreeFocusSignal, true)
            else requestTreeFocusSignal.intValue += 1
            true
        }

        Key.Escape -> {
            // Escape is consumed only while the list is open. When the list is closed it returns
            // false, so an enclosing handler can use the key.
            if (expanded) {
                setExpanded(expanded, filterable, focusManager, resolvedDisabled, show, onShowChange, query, requestTriggerFocusSignal, innerShow, requestInputFocusSignal, requestTreeFocusSignal, false, true)
                true
            } else false
        }

        Key.Enter, Key.NumPadEnter -> {
            // When fromInput is set, Enter is left to the search input. Otherwise it closes an
            // open list that is not filterable. In every other case, including an open filterable
            // list, it calls setExpanded with true.
            if (!fromInput) {
                if (expanded && !filterable) setExpanded(expanded, filterable, focusManager, resolvedDisabled, show, onShowChange, query, requestTriggerFocusSignal, innerShow, requestInputFocusSignal, requestTreeFocusSignal, false, true)
                else setExpanded(expanded, filterable, focusManager, resolvedDisabled, show, onShowChange, query, requestTriggerFocusSignal, innerShow, requestInputFocusSignal, requestTreeFocusSignal, true)
                true
            } else false
        }

        Key.Spacebar -> {
            // Space follows the same rules as Enter, so a space typed into the search input is not
            // swallowed.
            if (!fromInput) {
                if (expanded && !filterable) setExpanded(expanded, filterable, focusManager, resolvedDisabled, show, onShowChange, query, requestTriggerFocusSignal, innerShow, requestInputFocusSignal, requestTreeFocusSignal, false, true)
                else setExpanded(expanded, filterable, focusManager, resolvedDisabled, show, onShowChange, query, requestTriggerFocusSignal, innerShow, requestInputFocusSignal, requestTreeFocusSignal, true)
                true
            } else false
        }

        // Backspace in an empty search input removes the last selected path.
        Key.Backspace -> {
            // All four conditions must hold. For example, with paths [A, B] and query "",
            // Backspace removes B, while with query "x" the key is left to the input.
            if (fromInput && multiple && readQuery(query).isEmpty() && displayPaths.isNotEmpty()) {
                removePath(multiple, checkable, mergedCascade, expandedCheckedLeafKeys, allowCheckingNotLoaded, options, checkStrategy, mergedValues, onValuesChange, onUpdateValues, uncontrolledValues, optionByKey, formFieldState, displayPaths.last())
                true
            } else false
        }

        else -> false
    }
}

/**
 * Reads the State value, so a caller running in composition recomposes when the colour changes.
 */
private fun readBorderColor(borderColor: State<Color>): Color {
    return borderColor.value
}

private fun readBackgroundColor(backgroundColor: State<Color>): Color {
    return backgroundColor.value
}

@Composable
private fun multiTriggerPathLabel(
    labelForPath: (NativeTreeSelectPath) -> String,
    path: NativeTreeSelectPath,
) {
    NativeTagText(labelForPath(path))
}

@Composable
private fun multiTriggerOverflowLabel(
    overflowCount: Int,
) {
    // Shows how many values are hidden; for example, an overflowCount of 3 gives "+3".
    NativeTagText("+$overflowCount")
}

private fun multiTriggerFocusChanged(
    onInputFocusChanged: (Boolean) -> Unit,
    focusState: FocusState,
) {
    // Treats the field as focused when focus is on this node or on any of its children.
    onInputFocusChanged(focusState.hasFocus || focusState.isFocused)
}

private fun multiTriggerQueryChanged(
    disabled: Boolean,
    editable: Boolean,
    onQueryChange: (String) -> Unit,
    text: String,
) {
    // Edits are dropped while the field is disabled or not editable, so the query keeps its
    // previous value.
    if (!disabled && editable) onQueryChange(text)
}

@Composable
private fun multiTriggerPlaceholderBox(
    showPlaceholder: Boolean,
    placeholder: String,
    placeholderColor: Color,
    fontSize: TextUnit,
    inner: @Composable () -> Unit,
) {
    Box(
        modifier = Modifier.fillMaxHeight(),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The placeholder is drawn first, so the inner content composed after it appears on top of
        // it in the same start-centred box.
        if (showPlaceholder) {
            Text(
                placeholder,
                color = placeholderColor,
                fontSize = fontSize,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        inner()
    }
}
