/*
 * Lists the four kinds of check-state change a data table can report.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeDataTableCheckAction {
    Check, Uncheck, CheckAll, UncheckAll,
}
