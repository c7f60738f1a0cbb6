package xyz.valmevex.compose.nativeui.components

/**
 * Trigger behavior for NativeTooltip.
 */
enum class NativeTooltipTrigger { Hover, Click, Focus, Manual }
