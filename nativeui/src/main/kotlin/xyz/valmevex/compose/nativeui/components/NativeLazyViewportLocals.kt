/*
 * Declares static composition locals that hand viewport bounds and a scroll signal holder to lazy
 * list children.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.geometry.Rect

/**
 * 内部桥接 local：向虚拟列表子项提供 viewport 边界。
 */
internal val LocalNativeLazyViewportBounds = staticCompositionLocalOf<Rect?> { null }

/**
 * Without a provider, the default factory supplies a new holder.
 */
internal val LocalNativeLazyScrollSignal = staticCompositionLocalOf { NativeLazyScrollSignalHolder() }
