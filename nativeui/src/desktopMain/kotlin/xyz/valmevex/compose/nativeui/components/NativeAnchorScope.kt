/*
 * Builds a tree of anchor link specs through a nested builder: each link call runs its children
 * lambda in a fresh scope and stores that scope's links as the new spec's children. The two link
 * overloads differ only in taking a plain title or composable title content.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable

class NativeAnchorScope {
	internal val links = mutableListOf<NativeAnchorLinkSpec>()

	fun link(
		title: String,
		href: String,
		children: NativeAnchorScope.() -> Unit = {},
	) {
		val childScope = NativeAnchorScope().apply(children)
		links.add(NativeAnchorLinkSpec(title = title, href = href, children = childScope.links))
	}

	fun link(
		href: String,
		titleContent: @Composable () -> Unit,
		children: NativeAnchorScope.() -> Unit = {},
	) {
		val childScope = NativeAnchorScope().apply(children)
		links.add(
			NativeAnchorLinkSpec(
				href = href,
				titleContent = titleContent,
				children = childScope.links,
			),
		)
	}
}
