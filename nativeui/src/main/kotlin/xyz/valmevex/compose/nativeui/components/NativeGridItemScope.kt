package xyz.valmevex.compose.nativeui.components

/**
 * Scope for NativeGridItem content, providing access to overflow state.
 *
 * @property overflow Whether this item overflows.
 */
class NativeGridItemScope(val overflow: Boolean)
