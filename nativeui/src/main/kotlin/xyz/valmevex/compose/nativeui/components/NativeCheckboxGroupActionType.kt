package xyz.valmevex.compose.nativeui.components

/**
 * Mutation type produced by [NativeCheckboxGroup].
 */
enum class NativeCheckboxGroupActionType {
    /**
     * Check means the value was added and Uncheck means it was removed.
     */
    Check,
    Uncheck,
}
