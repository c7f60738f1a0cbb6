/*
 * Wraps a quick-jump commit as a no-argument function object; both commit and invoke pass the
 * eight captured pagination values to commitJumper without changing them.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Commits the quick-jump input with the captured pagination state. */
internal class CommitJumperAction(
    private val currentPage: Int,
    private val jumperValueState: MutableState<String>,
    private val disabled: Boolean,
    private val resolvedPageCount: Int,
    private val page: Int?,
    private val onUpdatePage: (Int) -> Unit,
    private val simple: Boolean,
    private val innerPageState: MutableIntState,
) : () -> Unit {
    fun commit() {
        // The arguments are positional and several share the Int or Boolean type, so swapping two
        // of them would still compile.
        commitJumper(currentPage, jumperValueState, disabled, resolvedPageCount, page, onUpdatePage, simple, innerPageState)
    }

    override fun invoke() {
        commit()
    }

}
