/*
 * Names the five kinds of host a discrete api can include.
 */
package xyz.valmevex.compose.nativeui.components

public enum class NativeDiscreteApiType {
    Message,
    Dialog,
    Notification,
    LoadingBar,
    Modal,
    ;

    public companion object {
        public val All: Set<NativeDiscreteApiType> = entries.toSet()
    }
}
