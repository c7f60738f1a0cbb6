/*
 * Exposes only unmount, delegating to the api that created it.
 */
package xyz.valmevex.compose.nativeui.components

public class NativeDiscreteApp internal constructor(
    private val api: NativeDiscreteApi,
) {
    public fun unmount() {
        api.unmount()
    }
}
