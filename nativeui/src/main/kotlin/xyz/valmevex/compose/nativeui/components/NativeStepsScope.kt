/*
 * Collects step definitions in the order they are declared. Each step call wraps its arguments in
 * a NativeStepSpec and appends it to a list that module code reads afterwards.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/**
 * The internal constructor means only code in this module can create a scope.
 */
class NativeStepsScope internal constructor() {
    internal val steps: MutableList<NativeStepSpec> = mutableListOf()

    fun step(
        title: String? = null,
        description: String? = null,
        status: NativeStepStatus? = null,
        disabled: Boolean = false,
        icon: (@Composable () -> Unit)? = null,
        titleContent: (@Composable () -> Unit)? = null,
        content: (@Composable ColumnScope.() -> Unit)? = null,
    ) {
        // Nothing is checked or deduplicated here, so a call with no arguments still appends an
        // empty step.
        steps.add(NativeStepSpec(title, description, status, disabled, icon, titleContent, content))
    }
}
