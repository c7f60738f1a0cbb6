/*
 * Enumerates three cascader check strategies, All, Parent and Child, carrying no data.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeCascaderCheckStrategy {
    All,
    Parent,
    Child
}
