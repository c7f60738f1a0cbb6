/*
 * Lists the three kinds a data table column can be.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeDataTableColumnType {
    Default, Selection, Expand
}
