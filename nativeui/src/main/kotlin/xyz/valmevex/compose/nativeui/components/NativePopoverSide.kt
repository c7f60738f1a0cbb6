package xyz.valmevex.compose.nativeui.components

/**
 * Which side of trigger the panel appears on.
 */
internal enum class NativePopoverSide { Top, Right, Bottom, Left }
