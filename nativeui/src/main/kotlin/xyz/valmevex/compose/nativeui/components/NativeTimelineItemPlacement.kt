/*
 * A two-valued enum that chooses which side a timeline item sits on.
 */
package xyz.valmevex.compose.nativeui.components

/** 时间线条目的位置。 */
public enum class NativeTimelineItemPlacement {
    Left,
    Right,
}
