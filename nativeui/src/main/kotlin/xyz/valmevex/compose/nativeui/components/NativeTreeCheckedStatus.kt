package xyz.valmevex.compose.nativeui.components

/**
 * 多选树的勾选状态。
 *
 * @property checkedKeys 被勾选的节点 key 集合。
 * @property indeterminateKeys 呈"半选"的节点 key 集合。
 * @property targetKeys 目标勾选集合。
 */
internal data class NativeTreeCheckedStatus(
    val checkedKeys: Set<Any>,
    val indeterminateKeys: Set<Any>,
    val targetKeys: Set<Any>,
)
