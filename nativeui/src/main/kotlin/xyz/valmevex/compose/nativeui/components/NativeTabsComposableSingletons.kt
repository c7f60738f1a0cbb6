/*
 * Holds eight composable lambdas that take no parameters, each built once when the object is first
 * used and shared by every reader. Each one passes its own integer key to
 * composableLambdaInstance, using the same digits its name carries. None of them emits any
 * content, so each can fill a content slot that must show nothing.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/** Shared empty composable lambdas used by the tabs. */
internal object `ComposableSingletons$NativeTabsKt` {
    /**
     * The key in the name matches the first argument, so changing one without the other breaks
     * that match.
     */
    internal val `lambda$1162903103`: @Composable () -> Unit =
        composableLambdaInstance(
            1162903103,
            false,
        ) @Composable { } as @Composable () -> Unit
    internal val `lambda$-253295770`: @Composable () -> Unit =
        composableLambdaInstance(
            -253295770,
            false,
        ) @Composable { } as @Composable () -> Unit
    internal val `lambda$992373132`: @Composable () -> Unit =
        composableLambdaInstance(
            992373132,
            false,
        ) @Composable { } as @Composable () -> Unit
    internal val `lambda$1480590351`: @Composable () -> Unit =
        composableLambdaInstance(
            1480590351,
            false,
        ) @Composable { } as @Composable () -> Unit
    /**
     * A negative key is an ordinary Int, and the minus sign also appears in the name.
     */
    internal val `lambda$-925232467`: @Composable () -> Unit =
        composableLambdaInstance(
            -925232467,
            false,
        ) @Composable { } as @Composable () -> Unit
    internal val `lambda$1547677545`: @Composable () -> Unit =
        composableLambdaInstance(
            1547677545,
            false,
        ) @Composable { } as @Composable () -> Unit
    internal val `lambda$-1849081529`: @Composable () -> Unit =
        composableLambdaInstance(
            -1849081529,
            false,
        ) @Composable { } as @Composable () -> Unit
    /**
     * This is the last of the eight; a new slot needs a key that differs from all of these.
     */
    internal val `lambda$1570991508`: @Composable () -> Unit =
        composableLambdaInstance(
            1570991508,
            false,
        ) @Composable { } as @Composable () -> Unit
}
