/*
 * Keeps an in-memory navigation history of resolved route locations. navigate truncates forward
 * entries and then appends, replace overwrites the current entry, and back and forward only move
 * an index. Targets given by path or by route name are resolved against flattened route records,
 * and the first match wins. A target that fails to resolve becomes a location with no name and no
 * matched routes rather than an error. history, historyIndex and currentRoute are all Compose
 * state, and after every public call currentRoute equals history[historyIndex].
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

@Stable
public class NativeRouter internal constructor(
    public val routes: List<NativeRoute>,
    initialRoute: NativeRouteTarget,
) {
    /**
     * Records are searched in order, so when several records match, the earlier one wins.
     */
    private val records = flattenNativeRoutes(routes)
    private val history = mutableStateListOf<NativeRouteLocation>()
    /**
     * Holds -1 until init pushes the first location; from then on it points at an existing entry.
     */
    private var historyIndex by mutableIntStateOf(-1)

    /**
     * An initial target that fails to resolve falls back to an unmatched location for "/".
     */
    public var currentRoute: NativeRouteLocation by mutableStateOf(
        resolve(initialRoute) ?: unmatchedLocation("/"),
    )
        private set

    /**
     * Must run after the currentRoute initializer, because it pushes that value as the single
     * entry at index 0.
     */
    init {
        push(currentRoute)
    }

    public val canGoBack: Boolean
        get() = historyIndex > 0

    /**
     * True only when entries exist past the current index, for example index 1 in a history of 3
     * entries.
     */
    public val canGoForward: Boolean
        get() = historyIndex in 0 until history.lastIndex

    public fun navigate(target: NativeRouteTarget) {
        val next = resolve(target) ?: unmatchedLocation(target.pathString())
        push(next)
    }

    /**
     * Overwrites the current entry but keeps the forward entries, so forward() can still reach
     * them afterwards.
     */
    public fun replace(target: NativeRouteTarget) {
        val next = resolve(target) ?: unmatchedLocation(target.pathString())
        if (historyIndex >= 0) {
            history[historyIndex] = next
        } else {
            history += next
            historyIndex = 0
        }
        currentRoute = next
    }

    public fun back(): Boolean {
        if (!canGoBack) return false
        historyIndex -= 1
        currentRoute = history[historyIndex]
        return true
    }

    public fun forward(): Boolean {
        if (!canGoForward) return false
        historyIndex += 1
        currentRoute = history[historyIndex]
        return true
    }

    /**
     * Compares normalized paths only, so differences in query or params are ignored. A target that
     * cannot be resolved is never active.
     */
    internal fun isActive(target: NativeRouteTarget): Boolean {
        val resolved = resolve(target) ?: return false
        return normalizePath(resolved.path) == normalizePath(currentRoute.path)
    }

    private fun push(location: NativeRouteLocation) {
        // Drop forward entries before appending the new location.
        while (history.lastIndex > historyIndex) {
            history.removeAt(history.lastIndex)
        }
        history += location
        historyIndex = history.lastIndex
        currentRoute = location
    }

    private fun resolve(target: NativeRouteTarget): NativeRouteLocation? = when (target) {
        is NativeRouteTarget.Path -> {
            val parsed = parseNativeRoutePath(target.path)
            // The query parsed from the path string is merged with target.query, and target.query
            // wins on duplicate keys.
            matchPath(parsed.path, parsed.query + target.query)
        }
        is NativeRouteTarget.Name -> {
            // Uses the first record with that name. An unknown name makes resolve return null, so
            // navigate falls back to an unmatched location.
            val record = records.firstOrNull { it.route.name == target.name } ?: return null
            val path = buildNamedPath(record.fullPath, target.params)
            matchPath(path, target.query)
        }
    }

    private fun matchPath(path: String, query: Map<String, String>): NativeRouteLocation? {
        val normalizedPath = normalizePath(path)
        // The return inside this inline forEach exits matchPath itself on the first record whose
        // segments match.
        records.forEach { record ->
            val params = matchRouteSegments(record.fullPath, normalizedPath)
            if (params != null) {
                return NativeRouteLocation(
                    path = normalizedPath,
                    name = record.route.name,
                    params = params,
                    query = query,
                    matchedRoutes = record.chain,
                )
            }
        }
        return null
    }

    /**
     * The location keeps the normalized path and its parsed query, but its name is null and its
     * params and matched routes are empty.
     */
    private fun unmatchedLocation(path: String): NativeRouteLocation {
        val parsed = parseNativeRoutePath(path)
        return NativeRouteLocation(
            path = normalizePath(parsed.path),
            name = null,
            params = emptyMap(),
            query = parsed.query,
            matchedRoutes = emptyList(),
        )
    }
}
