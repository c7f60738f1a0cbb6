/*
 * Packages clearValue and its nine arguments into a no-argument lambda that a clear control can
 * call later.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * value is a plain String captured when the lambda is built, so an old lambda passes the text it
 * saw then, while the state, list and callback arguments remain the shared live objects.
 */
@Suppress("FunctionName")
internal fun ClearValueAction(
    onClear: (() -> Unit)?,
    onValueCommit: (String?) -> Unit,
    formFieldState: NativeFormFieldState,
    undoStack: SnapshotStateList<String?>,
    undoIndex: MutableIntState,
    show: Boolean?,
    onUpdateShow: ((Boolean) -> Unit)?,
    value: String,
    internalShow: MutableState<Boolean>,
): () -> Unit = {
    clearValue(
        onClear, onValueCommit, formFieldState, undoStack, undoIndex,
        show, onUpdateShow, value, internalShow,
    )
}
