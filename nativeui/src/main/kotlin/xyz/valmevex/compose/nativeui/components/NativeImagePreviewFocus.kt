/*
 * Asks the preview's focus requester for focus only when the target is visible, and swallows any
 * exception the request throws.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.focus.FocusRequester

internal fun requestPreviewFocus(
    targetVisible: Boolean,
    previewFocusRequester: FocusRequester,
) {
    if (targetVisible) {
        runCatching {
            previewFocusRequester.requestFocus()
        }
    }
}
