package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable

/**
 * Container for per-component defaults. Each group is null when the component
 * has no defaults set.
 */
@Immutable
data class NativeComponentDefaults(
    val button: NativeButtonDefaults? = null,
    val input: NativeInputDefaults? = null,
    val select: NativeSelectDefaults? = null,
    val tag: NativeTagDefaults? = null,
    val tabs: NativeTabsDefaults? = null,
    val dialog: NativeDialogDefaults? = null,
    val message: NativeMessageDefaults? = null,
    val notification: NativeNotificationDefaults? = null,
    val menu: NativeMenuDefaults? = null,
    val transfer: NativeTransferDefaults? = null,
    val dropdown: NativeDropdownDefaults? = null,
    val form: NativeFormDefaults? = null,
    val checkbox: NativeSizeComponentDefaults? = null,
    val radio: NativeSizeComponentDefaults? = null,
    val switch: NativeSizeComponentDefaults? = null,
    val slider: NativeSizeComponentDefaults? = null,
    val dynamicInput: NativeDynamicInputDefaults? = null,
    val dynamicTags: NativeSizeComponentDefaults? = null,
    val inputOtp: NativeSizeComponentDefaults? = null,
    val colorPicker: NativeSizeComponentDefaults? = null,
    val rate: NativeSizeComponentDefaults? = null,
    val card: NativeCardDefaults? = null,
    val skeleton: NativeSkeletonDefaults? = null,
    val avatar: NativeAvatarDefaults? = null
)
