/*
 * Describes one dialog by id, title and content; every other field defaults to null, leaving
 * labels, close options and callbacks unset.
 */
package xyz.valmevex.compose.nativeui.components

public data class NativeDiscreteDialogItem(
    public val id: Long,
    public val title: String,
    public val content: String,
    public val confirmText: String? = null,
    public val cancelText: String? = null,
    public val closable: Boolean? = null,
    public val closeOnEsc: Boolean? = null,
    public val closeOnClickOutside: Boolean? = null,
    public val onConfirm: (() -> Unit)? = null,
    public val onCancel: (() -> Unit)? = null,
)
