/*
 * Tells whether a message is shown or playing its closing exit animation.
 */
package xyz.valmevex.compose.nativeui.components

internal enum class NativeMessagePhase {
    Visible,

    /** 关闭退场动画。 */
    Exiting,
}
