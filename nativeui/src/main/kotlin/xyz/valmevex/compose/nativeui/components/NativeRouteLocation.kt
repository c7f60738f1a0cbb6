package xyz.valmevex.compose.nativeui.components

/**
 * Resolved route snapshot.
 */
public data class NativeRouteLocation(
    val path: String,
    val name: String?,
    val params: Map<String, String>,
    val query: Map<String, String>,
    val matchedRoutes: List<NativeRoute>,
)
