/*
 * Groups the scroll position, targets and lock details that the body collector reads together.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeAnchorResolveSnapshot(
    val scrollTop: Int,
    val targets: List<NativeAnchorTargetInfo>,
    val skipScrollHandling: Boolean,
    val lockedHref: String?,
    val lockedScrollTop: Int?,
)
