/*
 * Kinds of change that an update reports: select, unselect, delete or clear.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeTreeSelectUpdateAction {
    Select,
    Unselect,
    Delete,
    Clear,
}
