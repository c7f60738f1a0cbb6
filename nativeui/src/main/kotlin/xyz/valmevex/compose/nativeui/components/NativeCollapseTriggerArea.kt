/*
 * Enumerates three collapse trigger areas: Main, Extra and Arrow.
 */
package xyz.valmevex.compose.nativeui.components

public enum class NativeCollapseTriggerArea {
    Main,
    Extra,
    Arrow,
}
