/*
 * Routes one key event using the query and selection state captured when the handler was built.
 * Backspace on an empty query removes the last selection, a submit key with non-blank text submits
 * the query, and any other event goes to the optional preview handler.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Every field is a snapshot, so a new instance is needed whenever the query or selection changes.
 */
private class MultiTriggerBackspaceKeyHandler(
    private val query: String,
    private val hasSelection: Boolean,
    private val onRemoveLast: () -> Unit,
    private val onInputPreviewKeyEvent: ((KeyEvent) -> Boolean)?,
    private val onCreateSubmit: (String) -> Boolean,
    private val onQueryChange: (String) -> Unit,
    private val lastSubmittedQuery: MutableState<String?>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        return when {
            // Typing "a" and then pressing backspace falls through, because the query is not
            // empty.
            event.type == KeyEventType.KeyDown &&
                event.key == Key.Backspace &&
                query.isEmpty() &&
                hasSelection -> {
                onRemoveLast()
                true
            }

            // Branches are checked in order, so an empty query never reaches submission.
            event.isSelectSubmitKey() &&
                query.isNotBlank() -> {
                // The handler returns whatever submitQuery reports.
                submitQuery(
                    query = query,
                    onCreateSubmit = onCreateSubmit,
                    onQueryChange = onQueryChange,
                    lastSubmittedQuery = lastSubmittedQuery,
                )
            }

            else -> onInputPreviewKeyEvent?.invoke(event) ?: false
        }
    }
}
