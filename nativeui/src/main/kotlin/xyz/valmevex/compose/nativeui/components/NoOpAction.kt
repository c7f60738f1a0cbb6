/*
 * One shared callback instance that does nothing when invoked.
 */
package xyz.valmevex.compose.nativeui.components

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
