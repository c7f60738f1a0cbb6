/*
 * Records a rejected file with its reason and optional message; name defaults to File.name.
 */
package xyz.valmevex.compose.nativeui.components

import java.io.File

data class NativeUploadRejectedFile(
    val file: File,
    val name: String = file.name,
    val reason: NativeUploadRejectReason,
    val message: String? = null,
)
