/*
 * Renders one upload entry's action buttons in a horizontal row, choosing each from its show flag,
 * the file's status and the disabled flag. Every button hands the same file to its callback.
 * Preview, download and open-folder buttons stay visible but inactive when disabled, while cancel,
 * remove and retry are left out entirely.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

// Lays out the action buttons for an upload row, shown by their state and the file's status.
@Composable
internal fun NativeUploadActions(
    file: NativeUploadFileInfo,
    disabled: Boolean,
    showCancelButton: Boolean,
    showRemoveButton: Boolean,
    showRetryButton: Boolean,
    showDownloadButton: Boolean,
    showOpenFolderButton: Boolean,
    showPreviewButton: Boolean,
    alpha: Float,
    interactive: Boolean,
    onRemove: (NativeUploadFileInfo) -> Unit,
    onRetry: (NativeUploadFileInfo) -> Unit,
    onDownload: (NativeUploadFileInfo) -> Unit,
    onOpenContainingFolder: (NativeUploadFileInfo) -> Unit,
    onPreview: (NativeUploadFileInfo) -> Unit,
) {
    // The alpha fades the whole row together, and the order of the checks below is the
    // left-to-right order of the buttons.
    Row(
        modifier = Modifier.alpha(alpha),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Here disabled only deactivates the button rather than hiding it.
        if (showPreviewButton && file.status == NativeUploadFileStatus.Finished) {
            NativeUploadActionButton(NativeUploadIconKind.Eye, disabled = disabled || !interactive) { onPreview(file) }
        }
        // A disabled row omits this button, and an interactive value of false keeps it shown but
        // inactive.
        if (!disabled && showCancelButton && file.status in setOf(NativeUploadFileStatus.Pending, NativeUploadFileStatus.Uploading, NativeUploadFileStatus.Error)) {
            // Only an Uploading file gets the Cancel icon, and Pending or Error files get Trash,
            // but every case calls onRemove.
            NativeUploadActionButton(if (file.status == NativeUploadFileStatus.Uploading) NativeUploadIconKind.Cancel else NativeUploadIconKind.Trash, disabled = !interactive) { onRemove(file) }
        }
        // This covers Finished files only, so for any single status at most one of the cancel and
        // remove buttons appears.
        if (!disabled && showRemoveButton && file.status == NativeUploadFileStatus.Finished) {
            NativeUploadActionButton(NativeUploadIconKind.Trash, disabled = !interactive) { onRemove(file) }
        }
        // An Error file with both flags set shows Trash followed by Retry.
        if (!disabled && showRetryButton && file.status == NativeUploadFileStatus.Error) {
            NativeUploadActionButton(NativeUploadIconKind.Retry, disabled = !interactive) { onRetry(file) }
        }
        if (showDownloadButton && file.status == NativeUploadFileStatus.Finished) {
            NativeUploadActionButton(NativeUploadIconKind.Download, disabled = disabled || !interactive) { onDownload(file) }
        }
        if (showOpenFolderButton && file.status == NativeUploadFileStatus.Finished) {
            NativeUploadActionButton(NativeUploadIconKind.Folder, disabled = disabled || !interactive) { onOpenContainingFolder(file) }
        }
    }
}
