package xyz.valmevex.compose.nativeui.components

/**
 * A plain pair of callbacks that applies no disabled check itself.
 */
data class NativeDynamicTagsControllerActions(
    val activate: () -> Unit,
    val deactivate: () -> Unit,
)
