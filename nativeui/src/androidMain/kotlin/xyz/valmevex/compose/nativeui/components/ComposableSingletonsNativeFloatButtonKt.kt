/*
 * Holds one empty BoxScope content lambda, built once when the object is first used, so every
 * reader of the property gets the same instance.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/** Shared empty box content used by the float button. */
internal object `ComposableSingletons$NativeFloatButtonKt` {
    /**
     * The body ignores its BoxScope receiver and draws nothing; the first argument is the lambda's
     * key and uses the same digits as the name.
     */
    internal val `lambda$1018055367`: @Composable BoxScope.() -> Unit =
        composableLambdaInstance(
            1018055367,
            false,
        ) @Composable { _: BoxScope -> } as @Composable BoxScope.() -> Unit
}
