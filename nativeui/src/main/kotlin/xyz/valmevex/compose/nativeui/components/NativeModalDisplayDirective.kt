/*
 * Public choice between If and Show, picked per modal.
 */
package xyz.valmevex.compose.nativeui.components

/** 模态框显隐方式。 */
enum class NativeModalDisplayDirective {
    If,
    Show,
}
