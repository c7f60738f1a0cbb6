/*
 * Consumes a submit key press only on key-down, and only when the query has non-blank text, by
 * passing the query to submitQuery. Every other event returns false.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

private class MultiTriggerSubmitKeyHandler(
    private val query: String,
    private val onCreateSubmit: (String) -> Boolean,
    private val onQueryChange: (String) -> Unit,
    private val lastSubmittedQuery: MutableState<String?>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Because && short-circuits, submitQuery runs only after all earlier checks pass; a query
        // of "  " returns false without calling it.
        return event.type == KeyEventType.KeyDown &&
            event.isSelectSubmitKey() &&
            query.isNotBlank() &&
            submitQuery(
                query = query,
                onCreateSubmit = onCreateSubmit,
                onQueryChange = onQueryChange,
                lastSubmittedQuery = lastSubmittedQuery,
            )
    }
}
