package xyz.valmevex.compose.nativeui.components

/**
 * Responsive mode for Grid and GridItem column calculations.
 */
enum class NativeGridResponsiveMode { Self, Screen }
