/*
 * Composition local holding a nullable Boolean that reads null unless provided.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.compositionLocalOf

internal val LocalNativeAvatarTagRound = compositionLocalOf<Boolean?> { null }
