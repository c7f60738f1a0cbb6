/*
 * Wraps a single avatar group option in a value-compared scope object.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeAvatarGroupAvatarScope(val option: NativeAvatarGroupOption)
