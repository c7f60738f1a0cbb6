/*
 * Two choices, Left or Top, for where a dialog's icon sits.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeDialogIconPlacement { Left, Top }
