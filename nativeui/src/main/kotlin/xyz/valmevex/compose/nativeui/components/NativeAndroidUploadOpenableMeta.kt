/*
 * Holds an optional name and size, both null by default.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeAndroidUploadOpenableMeta(
    val name: String? = null,
    val size: Long? = null,
)
