package xyz.valmevex.compose.nativeui.components

/**
 * Result of selecting a mention item.
 *
 * @property value New full text value.
 * @property selectionEnd Selection end index.
 */
public data class NativeMentionSelectionResult(
    val value: String,
    val selectionEnd: Int,
)
