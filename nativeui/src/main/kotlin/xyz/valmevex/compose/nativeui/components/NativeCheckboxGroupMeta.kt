package xyz.valmevex.compose.nativeui.components

/**
 * Extra information passed with a checkbox group update.
 */
data class NativeCheckboxGroupMeta(
    val actionType: NativeCheckboxGroupActionType,
    val value: Any,
)
