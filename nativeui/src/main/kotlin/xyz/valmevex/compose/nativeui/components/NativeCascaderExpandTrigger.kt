package xyz.valmevex.compose.nativeui.components

/**
 * Cascader expand trigger.
 */
enum class NativeCascaderExpandTrigger {
    /**
     * Only two triggers exist; a when expression over them needs both branches.
     */
    Click,
    Hover
}
