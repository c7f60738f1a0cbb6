/*
 * Defines eight top-level composable lambdas whose bodies are empty, so each renders nothing;
 * every one is a single instance made once.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable

// Empty slot contents used as defaults by the tabs components.
internal val nativeTabsLambda1: @Composable () -> Unit = {}

/**
 * Its body matches nativeTabsLambda1, but as a separate val it is a distinct object under
 * reference equality.
 */
internal val nativeTabsLambda2: @Composable () -> Unit = {}

internal val nativeTabsLambda3: @Composable () -> Unit = {}

internal val nativeTabsLambda4: @Composable () -> Unit = {}

internal val nativeTabsLambda5: @Composable () -> Unit = {}

internal val nativeTabsLambda6: @Composable () -> Unit = {}

internal val nativeTabsLambda7: @Composable () -> Unit = {}

internal val nativeTabsLambda8: @Composable () -> Unit = {}
