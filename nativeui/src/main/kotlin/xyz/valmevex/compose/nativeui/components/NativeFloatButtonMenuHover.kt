/*
 * Opens and closes a float button menu from hover, toggles it on click, and draws the square
 * button background. Pointer enter on the button sets its hover flag and opens the menu. Pointer
 * exit clears the flag and schedules a hide that, after 100 ms, closes the menu only if neither
 * the button nor the menu is hovered. A single pending hide job lives in a shared MutableState,
 * and each new schedule or show cancels the one before it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.theme.NativeFloatButtonTokens

/**
 * Schedules menu close after a short delay if neither the button nor the menu holds hover.
 */
internal fun scheduleHoverHide(
    menuScope: CoroutineScope,
    hideMenuJob: MutableState<Job?>,
    buttonHovered: MutableState<Boolean>,
    menuHovered: MutableState<Boolean>,
    showMenu: Boolean?,
    onUpdateShowMenu: (Boolean) -> Unit,
    innerShowMenu: MutableState<Boolean>,
) {
    // Cancelling first keeps at most one pending hide job, so repeated exits restart the 100 ms
    // window instead of stacking several closes.
    cancelHoverHide(hideMenuJob)
    setHideMenuJob(
        hideMenuJob,
        menuScope.launch {
            delay(100L)
            // The flags are read after the delay, not when the hide is scheduled. If either flag
            // has become true during those 100 ms, the menu stays open.
            if (!isButtonHovered(buttonHovered) && !isMenuHovered(menuHovered)) {
                updateShowMenu(showMenu, onUpdateShowMenu, innerShowMenu, false)
            }
            // The job clears its own slot when it finishes, even when the menu was kept open.
            setHideMenuJob(hideMenuJob, null)
        },
    )
}

/**
 * Cleans up the pending hover hide job when the effect leaves composition.
 */
private fun DisposableEffectScope.hideMenuOnDispose(
    hideMenuJob: MutableState<Job?>,
): DisposableEffectResult = onDispose { cancelHoverHide(hideMenuJob) }

private fun isHovered(hovered: State<Boolean>): Boolean {
    return hovered.value
}

private fun isPressed(pressed: State<Boolean>): Boolean {
    return pressed.value
}

/**
 * Reading a State value inside drawing or composition subscribes the caller to later changes of
 * that value.
 */
private fun shadowBlur(animatedShadowBlur: State<Float>): Float {
    return animatedShadowBlur.value
}

private fun shadowAlpha(animatedShadowAlpha: State<Float>): Float {
    return animatedShadowAlpha.value
}

private fun squareFillColor(squareGroupFillColor: State<Color>): Color {
    return squareGroupFillColor.value
}

private fun menuProgress(menuProgress: State<Float>): Float {
    return menuProgress.value
}

private fun AwaitPointerEventScope.onButtonPointerEnter(
    buttonHovered: MutableState<Boolean>,
    hideMenuJob: MutableState<Job?>,
    showMenu: Boolean?,
    onUpdateShowMenu: (Boolean) -> Unit,
    innerShowMenu: MutableState<Boolean>,
    event: PointerEvent,
) {
    setButtonHovered(buttonHovered, true)
    showMenuFromHover(
        hideMenuJob,
        showMenu,
        onUpdateShowMenu,
        innerShowMenu,
    )
}

private fun AwaitPointerEventScope.onButtonPointerExit(
    buttonHovered: MutableState<Boolean>,
    menuScope: CoroutineScope,
    hideMenuJob: MutableState<Job?>,
    menuHovered: MutableState<Boolean>,
    showMenu: Boolean?,
    onUpdateShowMenu: (Boolean) -> Unit,
    innerShowMenu: MutableState<Boolean>,
    event: PointerEvent,
) {
    // The flag is cleared before scheduling so the delayed check sees the button as unhovered
    // unless the pointer re-enters.
    setButtonHovered(buttonHovered, false)
    scheduleHoverHide(
        menuScope = menuScope,
        hideMenuJob = hideMenuJob,
        buttonHovered = buttonHovered,
        menuHovered = menuHovered,
        showMenu = showMenu,
        onUpdateShowMenu = onUpdateShowMenu,
        innerShowMenu = innerShowMenu,
    )
}

private fun onMenuButtonClick(
    menuTrigger: NativeFloatButtonMenuTrigger,
    mergedShowMenu: Boolean,
    onClick: (() -> Unit)?,
    showMenu: Boolean?,
    onUpdateShowMenu: (Boolean) -> Unit,
    innerShowMenu: MutableState<Boolean>,
) {
    // Only the Click trigger toggles visibility, working from the merged value, so true becomes
    // false and false becomes true. With other triggers a click only runs onClick.
    if (menuTrigger == NativeFloatButtonMenuTrigger.Click) {
        updateShowMenu(
            showMenu,
            onUpdateShowMenu,
            innerShowMenu,
            !mergedShowMenu,
        )
    }
    // This runs after any toggle and in every trigger mode, and nothing runs here when onClick is
    // null.
    onClick?.invoke()
}

private fun DrawScope.drawSquareBackground(
    baseColor: Color,
    shapeObject: Shape,
    tokens: NativeFloatButtonTokens,
    squareGroupFillColor: State<Color>,
) {
    // The base colour fills the whole draw area, with corners taken from the shape and the square
    // radius token.
    drawRoundRect(
        color = baseColor,
        cornerRadius = shapeObject.toCornerRadius(size, tokens.borderRadiusSquare.toPx()),
    )
    // The inner fill is skipped while its colour is fully transparent.
    if (squareFillColor(squareGroupFillColor).alpha > 0f) {
        // Example at density 2: the inset is 8 px, so a 40 by 40 px button gets an inner rect at
        // (8, 8) sized 24 by 24. The coerceAtLeast calls keep the size at zero when the button is
        // narrower than two insets.
        val inset = 4.dp.toPx()
        drawRoundRect(
            color = squareFillColor(squareGroupFillColor),
            topLeft = Offset(inset, inset),
            size = Size(
                width = (size.width - inset * 2f).coerceAtLeast(0f),
                height = (size.height - inset * 2f).coerceAtLeast(0f),
            ),
            cornerRadius = CornerRadius(tokens.borderRadiusSquare.toPx()),
        )
    }
}

internal fun cancelHoverHide(hideMenuJob: MutableState<Job?>) {
    // When no job is pending, this only writes null.
    hideMenuJob.value?.cancel()
    hideMenuJob.value = null
}

internal fun setHideMenuJob(hideMenuJob: MutableState<Job?>, job: Job?) {
    hideMenuJob.value = job
}

internal fun isButtonHovered(buttonHovered: State<Boolean>): Boolean = buttonHovered.value

internal fun isMenuHovered(menuHovered: State<Boolean>): Boolean = menuHovered.value

internal fun setButtonHovered(buttonHovered: MutableState<Boolean>, hovered: Boolean) {
    buttonHovered.value = hovered
}

/**
 * In controlled mode (showMenu not null) only the callback hears of the change.
 */
internal fun updateShowMenu(
    showMenu: Boolean?,
    onUpdateShowMenu: (Boolean) -> Unit,
    innerShowMenu: MutableState<Boolean>,
    next: Boolean,
) {
    // In uncontrolled mode innerShowMenu holds the visibility.
    if (showMenu == null) {
        innerShowMenu.value = next
    }
    // The callback hears every change, in both controlled and uncontrolled mode.
    onUpdateShowMenu(next)
}

/**
 * A pending hover hide is cancelled first, so it cannot close the menu just reopened.
 */
internal fun showMenuFromHover(
    hideMenuJob: MutableState<Job?>,
    showMenu: Boolean?,
    onUpdateShowMenu: (Boolean) -> Unit,
    innerShowMenu: MutableState<Boolean>,
) {
    cancelHoverHide(hideMenuJob)
    updateShowMenu(showMenu, onUpdateShowMenu, innerShowMenu, true)
}
