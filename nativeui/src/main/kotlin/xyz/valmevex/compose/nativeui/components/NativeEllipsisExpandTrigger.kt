package xyz.valmevex.compose.nativeui.components

/**
 * Controls how the expand trigger of an ellipsis is activated in the collapsed state.
 */
enum class NativeEllipsisExpandTrigger {
    /**
     * The only value, so the collapsed ellipsis always expands on click.
     */
    Click,
}
