/*
 * Declares three strategies, All, Parent and Child, which carry no behavior.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * 多选树的勾选策略。
 */
enum class NativeTreeCheckStrategy {
    All,
    Parent,
    Child,
}
