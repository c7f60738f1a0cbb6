/*
 * Lays out the body of a multi-select tree trigger inside a flow row: one tag per selected path,
 * an optional count tag for hidden selections, then either a filter text field or a static
 * placeholder. The function keeps no state of its own. The caller supplies the paths, query, focus
 * requester and flags, and user actions go back out through onRemove, onQueryChange, the focus
 * callback or the key callback. Tags and the input share the same bottom padding so wrapped rows
 * line up.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Content of the multi-select trigger: the selected path tags, the overflow count tag,
// and the filter input with its placeholder.
@Composable
private fun FlowRowScope.multiTriggerContent(
    paths: List<NativeTreeSelectPath>,
    overflowCount: Int,
    filterable: Boolean,
    disabled: Boolean,
    editable: Boolean,
    textColor: Color,
    fontSize: TextUnit,
    inputTagHeight: Dp,
    inputFocusRequester: FocusRequester,
    onInputFocusChanged: (FocusState) -> Unit,
    onInputPreviewKeyEvent: (KeyEvent) -> Boolean,
    query: String,
    onQueryChange: (String) -> Unit,
    showPlaceholder: Boolean,
    renderTag: (@Composable (NativeTreeOption, onClose: () -> Unit) -> Unit)?,
    onRemove: (NativeTreeSelectPath) -> Unit,
    size: NativeSize,
    labelForPath: (NativeTreeSelectPath) -> String,
    placeholder: String,
    placeholderColor: Color,
) {
    // Each wrapper adds end and bottom padding so tags keep a gap when the flow row wraps, and
    // each tag is built from the leaf option, path.last.
    paths.forEach { path ->
        Box(
            modifier = Modifier.padding(end = 7.dp, bottom = 3.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            if (renderTag != null) {
                // The custom renderer's close callback checks only the control-level disabled
                // flag, not path.last.disabled.
                renderTag(path.last) { if (!disabled) onRemove(path) }
            } else {
                // With the control enabled but the leaf option disabled, for example, the tag is
                // drawn disabled and has no close button.
                NativeTag(
                    size = size,
                    closable = !disabled && !path.last.disabled,
                    disabled = disabled || path.last.disabled,
                    onClose = { onRemove(path) },
                    content = { tagLabelContent(labelForPath, path) },
                )
            }
        }
    }
    // Selections not listed in paths are shown as a single count tag with no close button, and a
    // count of zero or less shows nothing.
    if (overflowCount > 0) {
        Box(
            modifier = Modifier.padding(end = 7.dp, bottom = 3.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            NativeTag(size = size, disabled = disabled, content = { overflowTagLabel(overflowCount) })
        }
    }
    if (filterable) {
        // The field stays composed while disabled and is enabled only when not disabled and
        // editable. Edits pass through queryChanged with both flags before reaching onQueryChange,
        // and the fixed 96dp width lets the field wrap like a tag.
        BasicTextField(
            value = query,
            onValueChange = { next -> queryChanged(disabled, editable, onQueryChange, next) },
            modifier = Modifier
                .padding(bottom = 3.dp)
                .width(96.dp)
                .height(inputTagHeight)
                .focusRequester(inputFocusRequester)
                .onFocusChanged { state -> inputFocusChanged(onInputFocusChanged, state) }
                .onPreviewKeyEvent(onInputPreviewKeyEvent),
            enabled = !disabled && editable,
            singleLine = true,
            textStyle = TextStyle(color = textColor, fontSize = fontSize),
            cursorBrush = SolidColor(NativeThemeDefaults.palette.primary),
            decorationBox = { innerTextField ->
                placeholderContent(showPlaceholder, placeholder, placeholderColor, fontSize, innerTextField)
            },
        )
    } else if (showPlaceholder) {
        // Without filtering, the placeholder is plain text centred vertically at the input height
        // so it lines up with the tags.
        Box(modifier = Modifier.height(inputTagHeight), contentAlignment = Alignment.CenterStart) {
            Text(
                text = placeholder,
                color = placeholderColor,
                fontSize = fontSize,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
