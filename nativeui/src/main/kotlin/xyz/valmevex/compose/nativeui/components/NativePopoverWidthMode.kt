package xyz.valmevex.compose.nativeui.components

/**
 * Width mode for NativePopover.
 * - [Content] width follows the content.
 * - [Trigger] width matches the trigger's width.
 */
enum class NativePopoverWidthMode { Content, Trigger }
