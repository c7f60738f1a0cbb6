/*
 * Gives a zone id string value semantics: two wrappers are equal, hash alike and print alike
 * exactly when their strings match.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

/**
 * Zone id wrapper.
 */
@Immutable
class NativeHeatmapZoneId(val id: String) {
    /**
     * The comparison uses String equality, so it is case-sensitive.
     */
    override fun equals(other: Any?): Boolean = other is NativeHeatmapZoneId && id == other.id

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = id
}
