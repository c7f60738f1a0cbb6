package xyz.valmevex.compose.nativeui.components

/**
 * Button settings for the create control. By default it is a ghost, dashed, full-width, non-round
 * button with no type.
 */
data class NativeDynamicInputCreateButtonProps(
    val type: NativeButtonType? = null,
    val level: NativeButtonLevel = NativeButtonLevel.Ghost,
    val dashed: Boolean = true,
    val block: Boolean = true,
    val round: Boolean = false,
)
