package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

// Builds the form item state for the upload trigger and provides it to the content.
// Without an enclosing form item, a stand-alone state with no-op callbacks is used.
@Composable
internal fun NativeUploadTriggerContent(
    disabled: Boolean,
    formState: NativeFormFieldState,
    content: @Composable () -> Unit
) {
    // The trigger's own disabled flag overrides the enclosing item's, while status and size are
    // taken from formState rather than kept from the item.
    val triggerFormItemState = formState.formItemState
        ?.copy(
            disabled = disabled,
            inputStatus = formState.status,
            size = formState.size
        )
        ?: NativeFormItemState(
            null,
            formState.status,
            null,
            null,
            disabled,
            {},
            {},
            formState.size
        )

    // Composables inside content read this state instead of the outer form item's.
    CompositionLocalProvider(
        LocalNativeFormItemState provides triggerFormItemState,
        content = content
    )
}
