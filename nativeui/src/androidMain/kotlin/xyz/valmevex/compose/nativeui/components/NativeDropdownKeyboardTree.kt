/*
 * Flattens a nested dropdown option list into a map of keyboard targets keyed by option key, then
 * answers arrow-key moves against that map. The constructor walks the options once, and targetFor,
 * move and isLeaf only read the map afterwards. Up and Down step among enabled siblings, Left goes
 * to the parent, and Right goes to the first enabled child.
 */
package xyz.valmevex.compose.nativeui.components

internal class NativeDropdownKeyboardTree(options: List<NativeDropdownNode>) {
    /**
     * Filled once by buildLevel; if a key appears twice, the later option overwrites the earlier
     * entry.
     */
    private val targets = mutableMapOf<Any, NativeDropdownKeyboardTarget>()
    private var rootKeys: List<Any> = emptyList()

    init {
        // The root level has no parent and an empty path.
        rootKeys = buildLevel(options, emptyList(), null)
    }

    fun targetFor(key: Any?): NativeDropdownKeyboardTarget? = key?.let(targets::get)

    fun firstAvailable(): NativeDropdownKeyboardTarget? = firstAvailable(rootKeys)

    fun move(currentKey: Any?, direction: NativeDropdownKeyboardDirection): NativeDropdownKeyboardTarget? {
        // A null or unknown key falls back to the first enabled root option.
        val current = targetFor(currentKey) ?: return firstAvailable()
        return when (direction) {
            NativeDropdownKeyboardDirection.Up -> adjacentAvailable(current, -1)
            NativeDropdownKeyboardDirection.Down -> adjacentAvailable(current, 1)
            NativeDropdownKeyboardDirection.Left -> targetFor(current.parentKey)
            NativeDropdownKeyboardDirection.Right -> firstAvailable(current.childKeys)
        }
    }

    /**
     * Also false when the key has no target.
     */
    fun isLeaf(key: Any?): Boolean = targetFor(key)?.hasVisibleChildren == false

    private fun buildLevel(
        nodes: List<NativeDropdownNode>,
        parentPath: List<Any>,
        parentKey: Any?,
    ): List<Any> {
        // A shown group adds its shown children straight into this level, so groups never become
        // targets themselves, and dividers and render options are skipped.
        val options = nodes.flatMap { node ->
            when (node) {
                is NativeDropdownOption -> if (node.show) listOf(node) else emptyList()
                is NativeDropdownGroupOption -> if (node.show) node.children.filter(NativeDropdownOption::show) else emptyList()
                is NativeDropdownDividerOption,
                is NativeDropdownRenderOption,
                -> emptyList()
            }
        }
        val siblingKeys = options.map(NativeDropdownOption::key)
        options.forEach { option ->
            val path = parentPath + option.key
            // Children are registered before their parent, depth first, and their keys become this
            // option's childKeys.
            val childKeys = buildLevel(option.children, path, option.key)
            targets[option.key] = NativeDropdownKeyboardTarget(
                key = option.key,
                option = option,
                path = path,
                parentKey = parentKey,
                siblingKeys = siblingKeys,
                childKeys = childKeys,
                hasVisibleChildren = option.children.any { it.isVisible() },
            )
        }
        return siblingKeys
    }

    private fun adjacentAvailable(
        current: NativeDropdownKeyboardTarget,
        step: Int,
    ): NativeDropdownKeyboardTarget? {
        // Siblings are filtered again on each move, so disabled options are skipped rather than
        // landed on.
        val available = current.siblingKeys
            .mapNotNull(targets::get)
            .filterNot { it.option.disabled }
        // A disabled current option gives -1 here, so Down returns the first enabled sibling and
        // Up returns null.
        val index = available.indexOfFirst { it.key == current.key }
        // No wrap-around: from the last enabled sibling, Down returns null.
        return available.getOrNull(index + step)
    }

    private fun firstAvailable(keys: List<Any>): NativeDropdownKeyboardTarget? {
        return keys.asSequence()
            .mapNotNull(targets::get)
            .firstOrNull { !it.option.disabled }
    }
}
