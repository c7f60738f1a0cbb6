package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/** Shared composable lambdas holding the icons of the dynamic input's action buttons. */
internal object `ComposableSingletons$NativeDynamicInputKt` {
    /**
     * Created once when the object loads, so every composition passes the same instance and the
     * button sees no changed argument.
     */
    internal val `lambda$-932286183`: @Composable () -> Unit =
        composableLambdaInstance(
            -932286183,
            false,
        ) @Composable {
            // Takes no outside values, so one shared instance can serve every use.
            NativeDynamicInputIcon(NativeDynamicInputIconKind.ArrowUp)
        } as @Composable () -> Unit
    /**
     * Each first argument repeats the number in its property name, and no two properties here
     * share one.
     */
    internal val `lambda$-1965288459`: @Composable () -> Unit =
        composableLambdaInstance(
            -1965288459,
            false,
        ) @Composable {
            NativeDynamicInputIcon(NativeDynamicInputIconKind.Add)
        } as @Composable () -> Unit
    internal val `lambda$-1177149826`: @Composable () -> Unit =
        composableLambdaInstance(
            -1177149826,
            false,
        ) @Composable {
            NativeDynamicInputIcon(NativeDynamicInputIconKind.Remove)
        } as @Composable () -> Unit
    internal val `lambda$-325763632`: @Composable () -> Unit =
        composableLambdaInstance(
            -325763632,
            false,
        ) @Composable {
            NativeDynamicInputIcon(NativeDynamicInputIconKind.ArrowDown)
        } as @Composable () -> Unit
}
