package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable

/**
 * Builder scope: each link call appends one entry, in call order.
 */
class NativeAnchorScope {
    internal val links: MutableList<NativeAnchorLinkSpec> = mutableListOf()

    /**
     * Registers one anchor link with a plain text title.
     *
     * @param title Plain text shown for the link entry.
     * @param href Target anchor href.
     * @param key Optional stable identity.
     * @param children Optional nested link callback.
     */
    fun link(
        title: String,
        href: String,
        key: Any? = null,
        children: NativeAnchorScope.() -> Unit = {},
    ) {
        // Children build into a fresh scope so nested links never land on this list.
        val nestedScope = NativeAnchorScope()
        children(nestedScope)
        // The entry keeps the nested scope's list itself, not a copy.
        links += NativeAnchorLinkSpec(
            key = key,
            title = title,
            href = href,
            children = nestedScope.links,
        )
    }

    /**
     * Registers one anchor link with composable title content.
     *
     * @param href Target anchor href.
     * @param key Optional stable identity.
     * @param titleContent Composable title content.
     * @param children Optional nested link callback.
     */
    fun link(
        href: String,
        key: Any? = null,
        titleContent: @Composable () -> Unit,
        children: NativeAnchorScope.() -> Unit = {},
    ) {
        // Same steps as the text overload: children are built first, then the entry is appended.
        val nestedScope = NativeAnchorScope()
        children(nestedScope)
        links += NativeAnchorLinkSpec(
            key = key,
            href = href,
            titleContent = titleContent,
            children = nestedScope.links,
        )
    }
}
