/*
 * Resolves a zone id string through the platform-specific builder.
 */
package xyz.valmevex.compose.nativeui.components

internal fun nativeHeatmapZoneId(id: String): NativeHeatmapZoneId = nativeHeatmapPlatformZoneId(id)

