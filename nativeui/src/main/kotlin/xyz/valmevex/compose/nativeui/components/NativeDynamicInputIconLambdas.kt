/*
 * Holds four top-level composable lambdas, each drawing NativeDynamicInputIcon with one fixed
 * NativeDynamicInputIconKind; as top-level vals, each is built once and reused as the same
 * instance.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable

internal val removeIconLambda: @Composable () -> Unit =
    { NativeDynamicInputIcon(NativeDynamicInputIconKind.Remove) }

internal val addIconLambda: @Composable () -> Unit =
    { NativeDynamicInputIcon(NativeDynamicInputIconKind.Add) }

internal val arrowUpIconLambda: @Composable () -> Unit =
    { NativeDynamicInputIcon(NativeDynamicInputIconKind.ArrowUp) }

internal val arrowDownIconLambda: @Composable () -> Unit =
    { NativeDynamicInputIcon(NativeDynamicInputIconKind.ArrowDown) }
