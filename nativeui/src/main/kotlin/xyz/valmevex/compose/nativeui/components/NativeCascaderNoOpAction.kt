/*
 * A single shared callback whose invoke does nothing, usable wherever a () -> Unit is required.
 */
package xyz.valmevex.compose.nativeui.components

private object NativeCascaderNoOpAction : () -> Unit {
    override fun invoke() {
    }
}
