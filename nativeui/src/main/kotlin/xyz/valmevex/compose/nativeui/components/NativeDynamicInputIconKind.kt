/*
 * Names the four icons the dynamic input uses internally and binds each to a drawable from the
 * generated Compose Multiplatform `Res` class; code reads an entry's `resource` to get its
 * drawable.
 */
package xyz.valmevex.compose.nativeui.components

import org.jetbrains.compose.resources.DrawableResource
import xyz.valmevex.compose.nativeui.generated.resources.Res
import xyz.valmevex.compose.nativeui.generated.resources.dynamic_input_add
import xyz.valmevex.compose.nativeui.generated.resources.dynamic_input_arrow_down
import xyz.valmevex.compose.nativeui.generated.resources.dynamic_input_arrow_up
import xyz.valmevex.compose.nativeui.generated.resources.dynamic_input_remove

/**
 * 动态输入内部图标。
 *
 * - 图标来自 Compose Multiplatform resources。
 */
internal enum class NativeDynamicInputIconKind(val resource: DrawableResource) {
    /**
     * Each entry maps to one generated drawable resource.
     */
    Add(Res.drawable.dynamic_input_add),
    /**
     * Declaration order sets each entry's ordinal and its place in `entries`, so reordering
     * changes both.
     */
    Remove(Res.drawable.dynamic_input_remove),
    ArrowUp(Res.drawable.dynamic_input_arrow_up),
    ArrowDown(Res.drawable.dynamic_input_arrow_down),
}
