/*
 * Lays out one float button: an optional menu popup and the button body, both bottom-aligned in a
 * box of fixed width. The caller owns all the menu state (progress, shown flag, hover flags and
 * the pending hide job) and passes it in as State objects. The popup's handlers only write those
 * flags and delegate to updateShowMenu, showMenuFromHover and scheduleHoverHide. Scale, alpha and
 * progress values go on to NativeFloatButtonBodyContent unchanged.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import xyz.valmevex.compose.nativeui.theme.NativeFloatButtonTokens

// Draws the body of the float button: the optional menu popup with its click and
// hover handlers, and the button content with its divider inside a square group.
@Composable
internal fun NativeFloatButtonBody(
    width: Dp,
    height: Dp,
    menuTrigger: NativeFloatButtonMenuTrigger?,
    menu: (@Composable ColumnScope.() -> Unit)?,
    tokens: NativeFloatButtonTokens,
    showMenu: Boolean?,
    onUpdateShowMenu: (Boolean) -> Unit,
    menuScope: CoroutineScope,
    buttonModifier: Modifier,
    menuProgress: State<Float>,
    innerShowMenu: MutableState<Boolean>,
    menuHoveredForMenu: MutableState<Boolean>,
    hideMenuJob: MutableState<Job?>,
    buttonHoveredForMenu: MutableState<Boolean>,
    contentColor: Color,
    inGroup: Boolean,
    effectiveShape: NativeFloatButtonShape,
    indexInGroup: Int,
    groupCount: Int,
    bodyScale: Float,
    bodyAlpha: Float,
    closeScale: Float,
    description: String?,
    descriptionContent: (@Composable () -> Unit)?,
    content: @Composable BoxScope.() -> Unit,
) {
    // requiredWidth makes the box exactly width wide whatever the parent allows, while height is
    // only a minimum, so taller content can grow it.
    Box(
        modifier = Modifier
            .requiredWidth(width)
            .defaultMinSize(minHeight = height),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // The popup is composed only when both a trigger and menu content are given; with either
        // one null, only the button is drawn.
        if (menuTrigger != null && menu != null) {
            // Uses a small threshold rather than zero, so a progress of 0.005 still counts as
            // closed and hides the popup.
            val menuOpen = menuProgress.value > 0.01f
            // Only the Click trigger makes the popup focusable. Every trigger gets a dismiss
            // handler that asks to close the menu through updateShowMenu with next = false.
            NativeFloatButtonMenuPopup(
                visible = menuOpen,
                progress = menuProgress.value,
                tokens = tokens,
                focusable = menuTrigger == NativeFloatButtonMenuTrigger.Click,
                onDismissRequest = remember(showMenu, onUpdateShowMenu) {
                    { updateShowMenu(showMenu, onUpdateShowMenu, innerShowMenu, next = false) }
                },
                onPointerEnter = if (menuTrigger == NativeFloatButtonMenuTrigger.Hover) remember(showMenu, onUpdateShowMenu) {
                    {
                        // Marks the pointer as over the menu before asking to show it, so the
                        // shared hover flags match the pointer.
                        menuHoveredForMenu.value = true
                        // The hideMenuJob holder is passed along with the show request. For
                        // triggers other than Hover, the enter and exit handlers are empty
                        // lambdas.
                        showMenuFromHover(
                            hideMenuJob = hideMenuJob,
                            showMenu = showMenu,
                            onUpdateShowMenu = onUpdateShowMenu,
                            innerShowMenu = innerShowMenu,
                        )
                    }
                } else ({}),
                onPointerExit = if (menuTrigger == NativeFloatButtonMenuTrigger.Hover) remember(
                    menuScope,
                    showMenu,
                    onUpdateShowMenu,
                ) {
                    {
                        // Clears the menu-hover flag first, so scheduleHoverHide gets the flag
                        // already false.
                        menuHoveredForMenu.value = false
                        // Both hover flags are passed here, so a hide can take into account
                        // whether the button is still hovered.
                        scheduleHoverHide(
                            menuScope = menuScope,
                            hideMenuJob = hideMenuJob,
                            buttonHovered = buttonHoveredForMenu,
                            menuHovered = menuHoveredForMenu,
                            showMenu = showMenu,
                            onUpdateShowMenu = onUpdateShowMenu,
                            innerShowMenu = innerShowMenu,
                        )
                    }
                } else ({}),
                menu = menu,
            )
        }
        // buttonModifier, built by the caller, gives the inner box its size, shape and input
        // handling.
        Box(modifier = buttonModifier, contentAlignment = Alignment.Center) {
            // Makes contentColor the ambient content color for the content slot; it is also passed
            // explicitly below.
            CompositionLocalProvider(LocalContentColor provides contentColor) {
                NativeFloatButtonBodyContent(
                    contentColor = contentColor,
                    tokens = tokens,
                    bodyScale = bodyScale,
                    bodyAlpha = bodyAlpha,
                    closeScale = closeScale,
                    width = width,
                    minHeight = height,
                    menuTrigger = menuTrigger,
                    description = description,
                    descriptionContent = descriptionContent,
                    content = content,
                    menuProgress = menuProgress,
                )
            }
            // The divider appears only between square buttons inside a group and is skipped for
            // the last one. With groupCount 3, indices 0 and 1 get a divider and index 2 does not.
            if (inGroup && effectiveShape == NativeFloatButtonShape.Square && indexInGroup < groupCount - 1) {
                // A 1dp line in the group border color, as wide as the button, drawn at its bottom
                // edge.
                Spacer(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .height(1.dp)
                        .width(width)
                        .background(tokens.groupButtonBorderColor),
                )
            }
        }
    }
}
