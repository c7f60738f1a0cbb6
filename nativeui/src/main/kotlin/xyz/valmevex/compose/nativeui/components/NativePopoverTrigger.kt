package xyz.valmevex.compose.nativeui.components

/**
 * Trigger behavior for NativePopover.
 */
enum class NativePopoverTrigger { Hover, Click, Focus, Manual }
