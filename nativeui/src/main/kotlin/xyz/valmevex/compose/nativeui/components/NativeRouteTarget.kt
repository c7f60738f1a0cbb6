/*
 * Navigation target given either as a path with query, or as a route name.
 */
package xyz.valmevex.compose.nativeui.components

public sealed class NativeRouteTarget {
    public data class Path(val path: String, val query: Map<String, String> = emptyMap()) : NativeRouteTarget()

    /**
     * Params and query both default to empty maps when omitted.
     */
    public data class Name(
        val name: String,
        val params: Map<String, String> = emptyMap(),
        val query: Map<String, String> = emptyMap(),
    ) : NativeRouteTarget()
}
