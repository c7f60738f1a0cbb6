/*
 * Route tree node holding a path, optional name, child routes and optional content composable
 * given a NativeRouteLocation; equality is by identity.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable

class NativeRoute(
    val path: String,
    val name: String? = null,
    val children: List<NativeRoute> = emptyList(),
    val content: (@Composable ((NativeRouteLocation) -> Unit))? = null
)
