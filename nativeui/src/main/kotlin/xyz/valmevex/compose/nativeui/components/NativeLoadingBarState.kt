/*
 * Holds a loading bar's state as Compose snapshot values that only this class writes. Every public
 * command except an early-returning finish bumps commandVersion and rewrites action, visibility,
 * flags, target and status together. progress is the displayed value and is moved separately
 * through setProgress. hide and resetIfCurrent let internal code hide the bar first and clear it
 * later, but only if no newer command came in between.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * 加载条的状态控制器。
 *
 * 调用顺序为 [start] -> 多次 [update] -> [finish] 或 [error]。
 */
@Stable
public class NativeLoadingBarState internal constructor(
    initialVisible: Boolean = false,
    initialProgress: Float = 0f,
) {
    /**
     * resetIfCurrent compares a saved copy against this. For example, with 3 saved and a start
     * raising it to 4, resetIfCurrent(3) does nothing.
     */
    internal var commandVersion: Long by mutableLongStateOf(0L)
        private set

    internal var visible: Boolean by mutableStateOf(initialVisible)
        private set

    /**
     * Value the bar heads toward; start and update cap it at NativeLoadingBarMaxManualProgress,
     * while finish and error set 1.
     */
    internal var targetProgress: Float by mutableFloatStateOf(initialProgress.coerceIn(0f, 1f))
        private set

    internal var action: NativeLoadingBarAction by mutableStateOf(NativeLoadingBarAction.Idle)
        private set

    public var active: Boolean by mutableStateOf(false)
        private set

    public var erroring: Boolean by mutableStateOf(false)
        private set

    /**
     * Displayed value, separate from targetProgress; only start, setProgress, destroy and
     * resetIfCurrent write it.
     */
    public var progress: Float by mutableFloatStateOf(initialProgress.coerceIn(0f, 1f))
        private set

    public var status: NativeLoadingBarStatus by mutableStateOf(NativeLoadingBarStatus.Idle)
        private set

    internal fun setProgress(value: Float) {
        progress = value.coerceIn(0f, 1f)
    }

    public fun start(initialProgress: Float = 0f) {
        commandVersion += 1
        action = NativeLoadingBarAction.Start
        visible = true
        active = true
        erroring = false
        // Sets the shown value directly but aims the target at NativeLoadingBarStartProgress, not
        // at the caller's value.
        progress = initialProgress.coerceIn(0f, NativeLoadingBarMaxManualProgress)
        targetProgress = NativeLoadingBarStartProgress
        status = NativeLoadingBarStatus.Starting
    }

    public fun update(value: Float) {
        commandVersion += 1
        action = NativeLoadingBarAction.Update
        visible = true
        active = true
        erroring = false
        // Only the target moves; the displayed progress is left as it is.
        targetProgress = value.coerceIn(0f, NativeLoadingBarMaxManualProgress)
        status = NativeLoadingBarStatus.Starting
    }

    public fun updateProgress(progress: Float) = update(progress)

    public fun finish() {
        // Ignores finish on a bar that is hidden, inactive and at zero, so there is no version
        // bump and no Finish action.
        if (!visible && !active && progress == 0f) return
        commandVersion += 1
        action = NativeLoadingBarAction.Finish
        visible = true
        active = false
        erroring = false
        targetProgress = 1f
        status = NativeLoadingBarStatus.Finishing
    }

    public fun error() {
        commandVersion += 1
        action = NativeLoadingBarAction.Error
        visible = true
        active = false
        erroring = true
        targetProgress = 1f
        status = NativeLoadingBarStatus.Error
    }

    /** [error] 的命令式别名。 */
    public fun fail() = error()

    public fun destroy() {
        commandVersion += 1
        action = NativeLoadingBarAction.Idle
        visible = false
        active = false
        erroring = false
        progress = 0f
        targetProgress = 0f
        status = NativeLoadingBarStatus.Idle
    }

    /**
     * Does not change commandVersion, so a later resetIfCurrent holding the current version can
     * still clear the rest.
     */
    internal fun hide() {
        visible = false
        active = false
    }

    /** 仅当期间没有新命令且加载条已隐藏时复位。 */
    internal fun resetIfCurrent(version: Long) {
        if (version == commandVersion && !visible && !active) {
            erroring = false
            progress = 0f
            targetProgress = 0f
            status = NativeLoadingBarStatus.Idle
            action = NativeLoadingBarAction.Idle
        }
    }
}
