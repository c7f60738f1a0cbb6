/*
 * Forwards play to a replaceable target, but only while animating is false.
 */
package xyz.valmevex.compose.nativeui.components

internal class NativeNumberAnimationControllerBinding {
    var animating = false
    var playTarget: () -> Unit = {}

    fun play() {
        if (!animating) playTarget()
    }
}
