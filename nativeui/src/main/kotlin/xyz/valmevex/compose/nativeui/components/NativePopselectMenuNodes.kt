/*
 * Turns select entries, which may hold groups, into a flat list of menu nodes and a map from
 * option value to option; also builds keys for nodes and passes an open-action token to a
 * dispatcher.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * The prefixes keep a group and an option from sharing a key, e.g. group key "a" gives "group-a"
 * and option value "a" gives "option-a".
 */
private fun popselectMenuNodeKey(node: NativePopselectMenuNode): String = when (node) {
    is NativePopselectMenuNode.Group -> "group-${node.key}"
    is NativePopselectMenuNode.Option -> "option-${node.item.value}"
}

// Flattens groups into a header node followed by one node per child option.
internal fun popselectMenuNodes(options: List<NativeSelectEntry>): List<NativePopselectMenuNode> = options.flatMap { entry ->
    when (entry) {
        is NativeSelectOption -> listOf(NativePopselectMenuNode.Option(entry))
        is NativeSelectGroupOption ->
            listOf(NativePopselectMenuNode.Group(entry.key, entry.label)) + entry.children.map(NativePopselectMenuNode::Option)
    }
}

/**
 * Group entries are not stored, only their children; if two options share a value, put keeps the
 * one met last.
 */
internal fun popselectOptionMap(options: List<NativeSelectEntry>): Map<String, NativeSelectOption> = buildMap {
    options.forEach { entry ->
        when (entry) {
            is NativeSelectOption -> put(entry.value, entry)
            is NativeSelectGroupOption -> entry.children.forEach { child ->
                put(child.value, child)
            }
        }
    }
}

private fun scheduleNativePopselectOpenAction(
    openActionToken: Long,
    dispatchOpenAction: (Long) -> Unit,
) {
    // The token goes to the dispatcher at once, on the calling thread.
    dispatchOpenAction(openActionToken)
}
