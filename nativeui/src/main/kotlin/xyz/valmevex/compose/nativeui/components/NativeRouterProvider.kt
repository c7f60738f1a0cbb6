/*
 * Connects a NativeRouter to Compose through a composition local and holds the path helpers that
 * routing depends on. rememberNativeRouter builds the router, and NativeRouterProvider publishes
 * it. NativeRouterOutlet and NativeRouteLink read it back and keep working when none is provided.
 * Every helper sends its paths through normalizePath: flattenNativeRoutes joins nested paths with
 * joinRoutePath, parseNativeRoutePath splits off the query, buildNamedPath fills ':name' segments,
 * and matchRouteSegments extracts them.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * Null by default, so a tree without NativeRouterProvider still composes: the outlet then uses a
 * default location, and links stay disabled and inactive.
 */
public val LocalNativeRouter: ProvidableCompositionLocal<NativeRouter?> =
    compositionLocalOf<NativeRouter?> { null }

/**
 * 创建并记住一个 `NativeRouter`。
 *
 * 它持有路由表与当前路由状态，供 `NativeRouterOutlet` 和 `NativeRouteLink` 读取。
 * 适合用来包住根页面，统一管理跳转和命名路由。
 * `initialRoute` 默认是根路径 `/`，`routes` 是应用里注册的所有路由定义集合。
 */
@Composable
public fun rememberNativeRouter(
    routes: List<NativeRoute>,
    initialRoute: NativeRouteTarget? = NativeRouteTarget.Path("/"),
): NativeRouter {
    // A change to either key, compared with equals, creates a new NativeRouter instance, and the
    // previous instance is dropped along with whatever it held.
    return remember(routes, initialRoute) {
        // An explicit null initialRoute gets the same root path as the default argument.
        NativeRouter(routes, initialRoute ?: NativeRouteTarget.Path("/"))
    }
}

/**
 * 把 `NativeRouter` 注入到组合局部变量中。
 *
 * 它通常放在 `NativeRouterOutlet` 和 `NativeRouteLink` 之上，让整棵页面树都能读到路由状态。
 * 适合在应用根布局里统一提供路由器。
 *
 * ```kotlin
 * val router = rememberNativeRouter(routes)
 *
 * NativeRouterProvider(router = router) {
 *     Column {
 *         NativeRouteLink(to = NativeRouteTarget.Path("/home")) { isActive ->
 *             Text(if (isActive) "首页" else "Home")
 *         }
 *         NativeRouterOutlet()
 *     }
 * }
 * ```
 */
@Composable
public fun NativeRouterProvider(
    router: NativeRouter,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(LocalNativeRouter provides router) {
        content()
    }
}

/**
 * 渲染当前路由匹配到的最深一个页面内容。
 *
 * 最深的匹配路由没有页面内容（或没有匹配到路由）时使用 `fallback`。它本身不会继续包裹全局壳子；
 * 若你要给所有页面统一加顶栏、底栏或侧边栏，请
 * 在页面内容内部自行组合，或者把 `NativeRouterOutlet` 放在你自己的 `Scaffold` 内层。
 * 适合在根布局里占住页面区域，统一由路由渲染出具体内容。
 *
 * 运行效果：
 * ```kotlin
 * NativeRouterProvider(router = router) {
 *     Column {
 *         NativeRouteLink(to = NativeRouteTarget.Path("/home")) { isActive ->
 *             Text(if (isActive) "首页" else "Home")
 *         }
 *         NativeRouterOutlet {
 *             Text("没有找到页面")
 *         }
 *     }
 * }
 * ```
 */
@Composable
public fun NativeRouterOutlet(
    fallback: (@Composable (NativeRouteLocation) -> Unit)? = null,
) {
    val router = LocalNativeRouter.current
    // Without a provider, a location is built from "/" and empty collections, so there is no
    // matched route and only fallback can render.
    val location = router?.currentRoute
        ?: NativeRouteLocation("/", null, emptyMap(), emptyMap(), emptyList())
    // An empty match list gives null here, which sends rendering to the fallback branch; with no
    // fallback either, nothing is emitted.
    val activeRoute = location.matchedRoutes.lastOrNull()
    val screen = activeRoute?.content

    if (screen != null) {
        screen(location)
    } else {
        fallback?.invoke(location)
    }
}

/**
 * 提供一个自定义外观的跳转入口。
 *
 * 它不会默认画文字或按钮，而是把下一级内容交给渲染函数决定，并回传当前目标是否处于激活状态。
 * 默认走 `navigate`，如果要替换当前栈顶，可以传 `replace = true`。
 * 适合在导航入口自定义按钮、图标或卡片样式，同时还能感知当前是否激活。
 */
@Composable
public fun NativeRouteLink(
    to: NativeRouteTarget,
    enabled: Boolean = true,
    replace: Boolean = false,
    content: @Composable (isActive: Boolean) -> Unit,
) {
    val router = LocalNativeRouter.current
    // A missing router counts as inactive, because a null result from the safe call is not equal
    // to true.
    val isActive = router?.isActive(to) == true
    val interactionSource = remember { MutableInteractionSource() }

    // Box 本身没有 onClick 回调，因此这里把 clickable 直接包到承载 content 的 Box 上。
    val onClick: () -> Unit = remember(replace, router, to) {
        {
            // The lambda is remembered per replace, router and to, so it always uses their latest
            // values. replace = true calls router.replace and otherwise router.navigate, both with
            // the same target.
            if (replace) {
                router?.replace(to)
            } else {
                router?.navigate(to)
            }
        }
    }

    // indication is null, so a press shows no ripple or highlight and any pressed look must come
    // from content. The click is disabled whenever no router is provided, even if enabled is true.
    Box(
        modifier = Modifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = enabled && router != null,
            onClick = onClick,
        ),
    ) {
        content(isActive)
    }
}

/**
 * 关键字：拍平路由树，收集整棵路由记录表
 *
 * 把整棵路由树展平成一张列表，返回 `[List] of [NativeRouteRecord]`。
 * 每条记录都带上了完整路径和祖先链，方便后续做路由解析或命名路由查找。
 * 适合在运行时初始化时把嵌套路由结构整理成可查询的平面结构。
 */
internal fun flattenNativeRoutes(
    routes: List<NativeRoute>,
): List<NativeRouteRecord> {
    // Records are appended depth first, each parent before its children. For example, a route
    // "/user" with child "profile" yields "/user" with ancestors [user], then "/user/profile" with
    // ancestors [user, profile].
    val records = mutableListOf<NativeRouteRecord>()

    fun visit(
        route: NativeRoute,
        parentPath: String,
        ancestors: List<NativeRoute>,
    ) {
        val fullPath = joinRoutePath(parentPath = parentPath, childPath = route.path)
        val nextAncestors = ancestors + route
        records += NativeRouteRecord(
            route,
            fullPath,
            nextAncestors,
        )
        route.children.forEach { child ->
            visit(
                route = child,
                parentPath = fullPath,
                ancestors = nextAncestors,
            )
        }
    }

    routes.forEach { route ->
        visit(route = route, parentPath = "", ancestors = emptyList())
    }
    return records
}

/**
 * 关键字：解析路由字符串，拆分真实路径和查询参数
 *
 * 把路径字符串里的 query 参数拆开，返回 `[ParsedNativeRoutePath]`。
 * 这样路由匹配逻辑只需要关心纯路径，而 query 可以单独保存到路由位置里供页面读取。
 * 适合在真正导航前统一清洗当前路径输入。
 */
internal fun parseNativeRoutePath(raw: String): ParsedNativeRoutePath {
    // Only the first '?' splits path from query, so later '?' characters stay in the query text;
    // keys and values are not URL-decoded.
    val queryIndex = raw.indexOf('?')
    if (queryIndex < 0) {
        return ParsedNativeRoutePath(
            normalizePath(raw),
            emptyMap(),
        )
    }

    val path = raw.substring(0, queryIndex)
    // For example, "/user/?tab=a&&flag" gives path "/user" and query {tab=a, flag=""}. Blank pairs
    // from "&&" or a trailing "&" are dropped, and a pair without '=' maps to an empty value. Only
    // the first '=' splits, so "k=a=b" maps k to "a=b", and associate keeps the last value for a
    // repeated key.
    val query = raw.substring(queryIndex + 1)
        .split('&')
        .filter { it.isNotBlank() }
        .associate { pair ->
            val separator = pair.indexOf('=')
            if (separator < 0) {
                pair to ""
            } else {
                pair.substring(0, separator) to pair.substring(separator + 1)
            }
        }

    return ParsedNativeRoutePath(
        normalizePath(path),
        query,
    )
}

/**
 * 把父路径和子路径拼成规范化的一条完整路径。
 *
 * 如果子路径本身已经是绝对路径，就直接使用它。
 */
private fun joinRoutePath(
    parentPath: String,
    childPath: String,
): String {
    // An absolute child ignores its parent, so "/about" nested under "/user" registers as
    // "/about".
    if (childPath.startsWith("/")) {
        return normalizePath(childPath)
    }

    val parent = normalizePath(parentPath)
    // The root check avoids a doubled slash. An empty child gives "/user/", which normalizes back
    // to "/user", so it resolves to the parent path itself.
    val joined = if (parent == "/") "/$childPath" else "$parent/$childPath"
    return normalizePath(joined)
}

/**
 * 关键字：规范化路径字符串，压缩重复斜杠
 *
 * 把输入路径规整成稳定格式，依次处理这几件事：
 * - 去掉首尾空白
 * - 去掉可能混进来的 query
 * - 保证路径以 `/` 开头
 * - 压缩重复斜杠
 * - 去掉尾部斜杠，空路径统一落成 `/`
 * 适合在注册路由和处理跳转目标前统一路径格式。
 */
internal fun normalizePath(path: String): String {
    // Example: " //a//b/?x=1 " trims to "//a//b/?x=1", loses the query to "//a//b/", collapses to
    // "/a/b/" and ends as "/a/b".
    val raw = path.trim()
    if (raw.isBlank()) {
        return "/"
    }

    val withoutQuery = raw.substringBefore('?')
    val leading = if (withoutQuery.startsWith("/")) {
        withoutQuery
    } else {
        "/$withoutQuery"
    }
    val collapsed = leading.replace(Regex("/{2,}"), "/")
    val trimmedTrailing = collapsed.removeSuffix("/")
    // Input "/" ends up as "" after the suffix is removed, and this turns it back into "/"; input
    // that is only a query ends the same way.
    return trimmedTrailing.ifBlank { "/" }
}

/**
 * 关键字：按命名路由模板回填路径
 *
 * 在模板上用参数替换动态段，生成真正的跳转路径。
 * 例如 `/user/:id` 配上 `mapOf("id" to "42")` 后会得到 `/user/42`。
 * 缺少对应参数的动态段会原样保留。
 * 适合在按名称做编程式导航时，把字符串路由定义落成实际路径。
 */
internal fun buildNamedPath(
    pattern: String,
    params: Map<String, String>,
): String {
    // Empty segments are dropped, so stray slashes vanish, and a pattern with no segments yields
    // just the prefix "/". Parameter values are inserted verbatim, without encoding.
    return pattern
        .split('/')
        .filter { it.isNotEmpty() }
        .joinToString(prefix = "/", separator = "/") { segment ->
            if (segment.startsWith(":")) {
                params[segment.removePrefix(":")] ?: segment
            } else {
                segment
            }
        }
}

/**
 * 关键字：按路径片段比对模板，提取动态参数
 *
 * @return 匹配成功时返回动态参数表；匹配失败返回 `null`。
 * 适合在运行时根据实际路径判断它是不是某个注册路由，并把 `":id"` 这类参数提取出来，供页面读取。
 */
internal fun matchRouteSegments(
    pattern: String,
    path: String,
): Map<String, String>? {
    // Both sides are normalized first, so trailing slashes and any query text do not affect
    // matching. Example: pattern "/user/:id" and path "/user/42/" give {id=42}, while path "/user"
    // has a different segment count and returns null.
    val patternSegments = normalizePath(pattern).split('/').filter { it.isNotEmpty() }
    val pathSegments = normalizePath(path).split('/').filter { it.isNotEmpty() }
    if (patternSegments.size != pathSegments.size) {
        return null
    }

    // An empty map, not null, means a match with no parameters, such as a static pattern or "/"
    // against "/". A repeated parameter name keeps the later value.
    val params = linkedMapOf<String, String>()
    patternSegments.forEachIndexed { index, segment ->
        val value = pathSegments[index]
        if (segment.startsWith(":")) {
            params[segment.removePrefix(":")] = value
        } else if (segment != value) {
            // forEachIndexed is inline, so this return exits matchRouteSegments itself with null
            // at the first differing static segment.
            return null
        }
    }
    return params
}

/**
 * 从路由目标里取出字符串内容：路径目标取路径，命名目标取名称。
 */
internal fun NativeRouteTarget.pathString(): String = when (this) {
    is NativeRouteTarget.Path -> path
    is NativeRouteTarget.Name -> name
}
