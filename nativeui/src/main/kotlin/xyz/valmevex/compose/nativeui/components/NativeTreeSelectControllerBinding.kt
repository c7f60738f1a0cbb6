/*
 * Routes public controller calls to target lambdas that can be replaced and default to no-ops or
 * empty snapshots. The disabled flag blocks clear, focus, focusInput and open. Blur, blurInput and
 * close always run, so a disabled control can still be closed and defocused.
 */
package xyz.valmevex.compose.nativeui.components

public class NativeTreeSelectControllerBinding {
    /**
     * Read on each call, so a change takes effect at the next call.
     */
    public var disabled: Boolean = false
    public var clearTarget: () -> Unit = {}
    public var focusTarget: () -> Unit = {}
    public var blurTarget: () -> Unit = {}
    public var focusInputTarget: () -> Unit = {}
    public var blurInputTarget: () -> Unit = {}
    public var openTarget: () -> Unit = {}
    public var closeTarget: () -> Unit = {}
    /**
     * Until replaced, both data getters return a snapshot holding two empty lists.
     */
    public var getCheckedDataTarget: () -> NativeTreeSelectDataSnapshot = {
        NativeTreeSelectDataSnapshot(emptyList(), emptyList())
    }
    public var getIndeterminateDataTarget: () -> NativeTreeSelectDataSnapshot = {
        NativeTreeSelectDataSnapshot(emptyList(), emptyList())
    }

    // Actions that would activate the control are ignored while disabled.
    public fun clear() {
        if (!disabled) {
            clearTarget()
        }
    }

    public fun focus() {
        if (!disabled) {
            focusTarget()
        }
    }

    public fun blur() {
        blurTarget()
    }

    public fun focusInput() {
        if (!disabled) {
            focusInputTarget()
        }
    }

    public fun blurInput() {
        blurInputTarget()
    }

    public fun open() {
        if (!disabled) {
            openTarget()
        }
    }

    public fun close() {
        closeTarget()
    }

    public fun getCheckedData(): NativeTreeSelectDataSnapshot = getCheckedDataTarget()

    public fun getIndeterminateData(): NativeTreeSelectDataSnapshot = getIndeterminateDataTarget()
}
