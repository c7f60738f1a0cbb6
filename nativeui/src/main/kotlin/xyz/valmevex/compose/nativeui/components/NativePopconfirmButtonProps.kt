/*
 * Holds the style and state options for a popconfirm's button as an immutable data class. Type,
 * bordered and strong default to null rather than a fixed value.
 */
package xyz.valmevex.compose.nativeui.components

data class NativePopconfirmButtonProps(
    val type: NativeButtonType? = null,
    val tone: NativeButtonTone = NativeButtonTone.Default,
    val level: NativeButtonLevel = NativeButtonLevel.Solid,
    val secondary: Boolean = false,
    val tertiary: Boolean = false,
    val quaternary: Boolean = false,
    val ghost: Boolean = false,
    val textMode: Boolean = false,
    val disabled: Boolean = false,
    val loading: Boolean = false,
    val bordered: Boolean? = null,
    val strong: Boolean? = null
)
