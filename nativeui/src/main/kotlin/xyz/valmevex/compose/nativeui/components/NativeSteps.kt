/*
 * Renders a steps indicator from a list of step specs, given either directly or through a DSL
 * builder. The DSL overload runs its builder on a new NativeStepsScope and forwards every other
 * argument to the list overload. The list overload reads step tokens from the theme, derives a
 * size spec from them, and passes everything to nativeStepsContent along with its
 * BoxWithConstraints scope. nativeStepsResolveVertical picks the orientation from an explicit
 * flag, the responsive mode and a width.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeResponsiveMode
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

private val NativeStepsEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)
internal const val NativeStepsIconSwitchDurationMillis = 300
/**
 * The comparison against this threshold is strictly less-than, so a width of exactly 520.dp stays
 * horizontal under Auto.
 */
private val NativeStepsAutoVerticalMaxWidth = 520.dp

/**
 * 步骤条组件：支持水平/垂直布局，在撑满宽度的 `BoxWithConstraints` 中排布 `steps`。
 *
 * `status` 默认 `Process`，`size` 默认 `Medium`，`responsive` 默认 `Auto`，
 * `contentPlacement` 默认 `Right`。
 */
@Composable
fun NativeSteps(
    modifier: Modifier = Modifier,
    current: Int? = null,
    status: NativeStepStatus? = NativeStepStatus.Process,
    size: NativeSize = NativeSize.Medium,
    vertical: Boolean = false,
    responsive: NativeResponsiveMode? = NativeResponsiveMode.Auto,
    contentPlacement: NativeStepsContentPlacement? = NativeStepsContentPlacement.Right,
    onUpdateCurrent: ((Int) -> Unit)? = null,
    finishIcon: (@Composable () -> Unit)? = null,
    errorIcon: (@Composable () -> Unit)? = null,
    steps: List<NativeStepSpec>,
) {
    val tokens = NativeThemeDefaults.semantic.steps
    // The size spec is derived once from the chosen size and the same theme tokens, and both are
    // handed down together.
    val sizeSpec = nativeStepsSizeSpec(size, tokens)
    // fillMaxWidth makes the constraints reflect the full available width, and the scope is passed
    // on so the callee can read those constraints.
    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        nativeStepsContent(vertical, responsive, contentPlacement, steps, current, status, sizeSpec, tokens, onUpdateCurrent, finishIcon, errorIcon, this@BoxWithConstraints)
    }
}

/**
 * DSL 重载：构建 NativeStepsScope 后委托 steps list 版，其余参数原样传递。
 */
@Composable
fun NativeSteps(
    modifier: Modifier = Modifier,
    current: Int? = null,
    status: NativeStepStatus? = NativeStepStatus.Process,
    size: NativeSize = NativeSize.Medium,
    vertical: Boolean = false,
    responsive: NativeResponsiveMode? = NativeResponsiveMode.Auto,
    contentPlacement: NativeStepsContentPlacement? = NativeStepsContentPlacement.Right,
    onUpdateCurrent: ((Int) -> Unit)? = null,
    finishIcon: (@Composable () -> Unit)? = null,
    errorIcon: (@Composable () -> Unit)? = null,
    content: NativeStepsScope.() -> Unit,
) {
    // The builder is a plain lambda, so the steps list is collected on each recomposition of this
    // call before delegating.
    val scope = NativeStepsScope().apply(content)
    NativeSteps(
        modifier = modifier,
        current = current,
        status = status,
        size = size,
        vertical = vertical,
        responsive = responsive,
        contentPlacement = contentPlacement,
        onUpdateCurrent = onUpdateCurrent,
        finishIcon = finishIcon,
        errorIcon = errorIcon,
        steps = scope.steps,
    )
}

/**
 * 响应式 vertical 解析：`explicitVertical` 为 true，或 `responsive` 为 `Auto` 且
 * `width < NativeStepsAutoVerticalMaxWidth`(520.dp) 时返回 true。
 */
fun nativeStepsResolveVertical(
    explicitVertical: Boolean,
    responsive: NativeResponsiveMode,
    width: Dp,
): Boolean {
    val shouldAdapt = responsive == NativeResponsiveMode.Auto
    // An explicit true wins in any mode; under Auto, 400.dp gives true and 600.dp gives false.
    return explicitVertical || (shouldAdapt && width < NativeStepsAutoVerticalMaxWidth)
}
