/*
 * Five dialog types: Default, Info, Success, Warning and Error.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeDialogType { Default, Info, Success, Warning, Error }
