/*
 * Exposes nativeTreeDefaultAllowDrop as a public function value that decides whether a drop is
 * allowed.
 */
package xyz.valmevex.compose.nativeui.components

import xyz.valmevex.compose.nativeui.core.NativeDropInfo

val nativeTreeAllowDropHandler: (NativeDropInfo<NativeTreeOption>) -> Boolean =
    ::nativeTreeDefaultAllowDrop
