/*
 * Internal record that pairs a route with its full path and chain.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeRouteRecord(
    val route: NativeRoute,
    val fullPath: String,
    val chain: List<NativeRoute>,
)
