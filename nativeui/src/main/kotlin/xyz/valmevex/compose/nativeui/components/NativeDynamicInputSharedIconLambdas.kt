package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/** Shared composable lambdas holding the icons of the dynamic input's action buttons. */
internal object NativeDynamicInputSharedIconLambdas {
    /**
     * Created once when the object loads, so every composition passes the same instance and the
     * button sees no changed argument.
     */
    internal val arrowUpIcon: @Composable () -> Unit =
        composableLambdaInstance(
            -932286183,
            false,
        ) @Composable {
            // Takes no outside values, so one shared instance can serve every use.
            NativeDynamicInputIcon(NativeDynamicInputIconKind.ArrowUp)
        } as @Composable () -> Unit
    /**
     * Each first argument is the key of its lambda, and no two properties here
     * share one.
     */
    internal val addIcon: @Composable () -> Unit =
        composableLambdaInstance(
            -1965288459,
            false,
        ) @Composable {
            NativeDynamicInputIcon(NativeDynamicInputIconKind.Add)
        } as @Composable () -> Unit
    internal val removeIcon: @Composable () -> Unit =
        composableLambdaInstance(
            -1177149826,
            false,
        ) @Composable {
            NativeDynamicInputIcon(NativeDynamicInputIconKind.Remove)
        } as @Composable () -> Unit
    internal val arrowDownIcon: @Composable () -> Unit =
        composableLambdaInstance(
            -325763632,
            false,
        ) @Composable {
            NativeDynamicInputIcon(NativeDynamicInputIconKind.ArrowDown)
        } as @Composable () -> Unit
}
