package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/** Shared composable lambda holding the plus glyph of the dynamic tags' add button. */
internal object `ComposableSingletons$NativeDynamicTagsKt` {
    /**
     * Built once and reused, so the add button receives the same lambda on every recomposition.
     */
    internal val `lambda$-1420866668`: @Composable () -> Unit =
        composableLambdaInstance(
            -1420866668,
            false,
        ) @Composable {
            DynamicTagsPlusGlyph()
        } as @Composable () -> Unit
}
