/*
 * Wraps scrollbarState.scrollTo(targetTop) in a suspend block, so nothing scrolls until a
 * coroutine invokes that block.
 */
package xyz.valmevex.compose.nativeui.components

import kotlinx.coroutines.CoroutineScope

internal fun CoroutineScope.nativeLogScrollAction(
    scrollbarState: NativeScrollbarState,
    targetTop: Int?,
): NativeLogScrollAction = { scrollbarState.scrollTo(targetTop) }

internal typealias NativeLogScrollAction = suspend CoroutineScope.() -> Unit
