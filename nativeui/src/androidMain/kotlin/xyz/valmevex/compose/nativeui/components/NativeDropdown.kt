/*
 * Supplies the pure rules behind a dropdown component. It resolves the trigger mode against device
 * capabilities and decides visibility, keyboard opening and outside-click dismissal. It also maps
 * dropdown placements onto popup placements and picks per-size measurements. The option tree is
 * flattened into an ordered list of shown entries; list keys, the pixel-width estimate and the
 * character-count estimate all read that flattened list, so hidden nodes never affect them.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.runtime.Composer
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private val NativeDropdownEaseInOut = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

private val NativeDropdownEaseOut = CubicBezierEasing(0f, 0f, 0.2f, 1f)

private val NativeDropdownEaseIn = CubicBezierEasing(0.4f, 0f, 1f, 1f)

private const val NativeDropdownTransitionMillis = 150

/**
 * This is 40 ms longer than NativeDropdownTransitionMillis, so a 150 ms transition has finished
 * before this delay runs out.
 */
private const val NativeDropdownUnmountDelayMillis = 190

private const val NativeDropdownPanelHiddenScale = 0.85f

fun nativeDropdownTriggerForCapabilities(
    trigger: NativeDropdownTrigger,
    supportsMouseHover: Boolean
): NativeDropdownTrigger {
    // Hover falls back to Click only when hovering is unsupported; any other trigger passes
    // through unchanged. For example, (Hover, false) gives Click and (Hover, true) gives Hover.
    return if (trigger == NativeDropdownTrigger.Hover && !supportsMouseHover) {
        NativeDropdownTrigger.Click
    } else {
        trigger
    }
}

fun nativeDropdownIsVisible(
    disabled: Boolean,
    mergedShow: Boolean
): Boolean {
    // Disabled wins over the merged show state: with disabled = true the result is false even when
    // mergedShow is true.
    return !disabled && mergedShow
}

fun nativeDropdownSupportsKeyboardTrigger(
    trigger: NativeDropdownTrigger,
    disabled: Boolean,
    keyboard: Boolean
): Boolean {
    // All three conditions must hold. A Hover trigger never gets keyboard opening, even when the
    // keyboard flag is set.
    return trigger == NativeDropdownTrigger.Click && !disabled && keyboard
}

fun nativeDropdownDismissesOnOutsideClick(
    trigger: NativeDropdownTrigger
): Boolean {
    // Any trigger other than Click returns false, so hover-driven menus are not closed by an
    // outside click.
    return trigger == NativeDropdownTrigger.Click
}

private fun NativeDropdownPlacement.toNativePopupPlacement(): NativePopupPlacement {
    // This when expression has no else branch, so a new NativeDropdownPlacement entry stops
    // compiling until it is mapped here.
    return when (this) {
        NativeDropdownPlacement.TopStart -> NativePopupPlacement.TopStart
        NativeDropdownPlacement.Top -> NativePopupPlacement.Top
        NativeDropdownPlacement.TopEnd -> NativePopupPlacement.TopEnd
        NativeDropdownPlacement.RightStart -> NativePopupPlacement.RightStart
        NativeDropdownPlacement.Right -> NativePopupPlacement.Right
        NativeDropdownPlacement.RightEnd -> NativePopupPlacement.RightEnd
        NativeDropdownPlacement.BottomStart -> NativePopupPlacement.BottomStart
        NativeDropdownPlacement.Bottom -> NativePopupPlacement.Bottom
        NativeDropdownPlacement.BottomEnd -> NativePopupPlacement.BottomEnd
        NativeDropdownPlacement.LeftStart -> NativePopupPlacement.LeftStart
        NativeDropdownPlacement.Left -> NativePopupPlacement.Left
        NativeDropdownPlacement.LeftEnd -> NativePopupPlacement.LeftEnd
    }
}

private fun dropdownSizeSpec(
    size: NativeDropdownSize,
    optionTextSizeOverride: Int? = null,
    optionIconSizeOverride: Dp? = null
): NativeDropdownSizeSpec {
    // Each spec takes nine positional values, and only textSize and iconSize are addressed by name
    // below. Small and Medium differ only in the first and third values.
    val spec = when (size) {
        NativeDropdownSize.Small ->
            NativeDropdownSizeSpec(
                28.dp,
                14,
                14.dp,
                0.dp,
                4.dp,
                14.dp,
                36.dp,
                14.dp,
                32.dp
            )
        NativeDropdownSize.Medium ->
            NativeDropdownSizeSpec(
                34.dp,
                14,
                16.dp,
                0.dp,
                4.dp,
                14.dp,
                36.dp,
                14.dp,
                32.dp
            )
        NativeDropdownSize.Large ->
            NativeDropdownSizeSpec(
                40.dp,
                15,
                16.dp,
                0.dp,
                4.dp,
                16.dp,
                40.dp,
                16.dp,
                36.dp
            )
        NativeDropdownSize.Huge ->
            NativeDropdownSizeSpec(
                46.dp,
                16,
                18.dp,
                0.dp,
                4.dp,
                16.dp,
                40.dp,
                16.dp,
                36.dp
            )
    }
    // A null override keeps the table value. For example, Medium with optionTextSizeOverride = 18
    // gets textSize 18 and keeps its own iconSize.
    return spec.copy(
        textSize = optionTextSizeOverride ?: spec.textSize,
        iconSize = optionIconSizeOverride ?: spec.iconSize
    )
}

private fun dropdownMaxLabelChars(size: NativeDropdownSize): Int {
    // The limit grows by one character per size step, from 12 for Small to 15 for Huge.
    return when (size) {
        NativeDropdownSize.Small -> 12
        NativeDropdownSize.Medium -> 13
        NativeDropdownSize.Large -> 14
        NativeDropdownSize.Huge -> 15
    }
}

private fun flattenDropdownItems(
    options: List<NativeDropdownNode>
): List<NativeDropdownListItem> {
    // Entries keep the input order. A shown group adds its header followed by its shown children.
    // A hidden group drops all of its children, even those marked shown. Empty input gives an
    // empty list.
    val result = mutableListOf<NativeDropdownListItem>()
    options.forEach { node ->
        when (node) {
            is NativeDropdownOption -> if (node.show) result += NativeDropdownListItem.OptionEntry(node)
            is NativeDropdownGroupOption -> if (node.show) {
                result += NativeDropdownListItem.GroupHeaderEntry(node)
                node.children.forEach { child ->
                    if (child.show) result += NativeDropdownListItem.OptionEntry(child)
                }
            }
            is NativeDropdownDividerOption -> if (node.show) {
                result += NativeDropdownListItem.DividerEntry(node)
            }
            is NativeDropdownRenderOption -> if (node.show) {
                result += NativeDropdownListItem.RenderEntry(node)
            }
        }
    }
    return result
}

private fun dropdownListItemKey(
    item: NativeDropdownListItem
): String {
    // The kind prefix keeps entries of different kinds apart when they share a key: an option and
    // a group both keyed "a" become "option-a" and "group-a".
    return when (item) {
        is NativeDropdownListItem.OptionEntry -> "option-${item.option.key}"
        is NativeDropdownListItem.GroupHeaderEntry -> "group-${item.group.key}"
        is NativeDropdownListItem.DividerEntry -> "divider-${item.divider.key}"
        is NativeDropdownListItem.RenderEntry -> "render-${item.render.key}"
    }
}

private fun estimateDropdownLabelWidthPx(
    options: List<NativeDropdownNode>,
    textMeasurer: TextMeasurer,
    textStyle: TextStyle
): Int {
    // The fold starts at 0 and keeps the widest measured label in pixels, so an empty or
    // label-free list gives 0. Group headers are measured in Medium weight, which can make them
    // wider than an option with the same text. Every label is measured again on each call.
    return flattenDropdownItems(options).fold(0) { current, item ->
        when (item) {
            is NativeDropdownListItem.OptionEntry -> {
                maxOf(
                    current,
                    textMeasurer.measure(AnnotatedString(item.option.label), textStyle).size.width
                )
            }
            is NativeDropdownListItem.GroupHeaderEntry -> {
                maxOf(
                    current,
                    textMeasurer.measure(
                        AnnotatedString(item.group.label),
                        textStyle.copy(fontWeight = FontWeight.Medium)
                    ).size
                        .width
                )
            }
            is NativeDropdownListItem.DividerEntry -> current
            is NativeDropdownListItem.RenderEntry -> current
        }
    }
}

private fun estimateDropdownLabelMaxChars(
    options: List<NativeDropdownNode>
): Int {
    // This counts characters rather than pixels. For example, options "Cut" and "Paste" under
    // group "Edit" give 5. Dividers and render entries never raise the result.
    return flattenDropdownItems(options).fold(0) { current, item ->
        when (item) {
            is NativeDropdownListItem.OptionEntry -> maxOf(current, item.option.label.length)
            is NativeDropdownListItem.GroupHeaderEntry -> maxOf(current, item.group.label.length)
            is NativeDropdownListItem.DividerEntry -> current
            is NativeDropdownListItem.RenderEntry -> current
        }
    }
}

/**
 * The result is true when a renderIcon is supplied or any qualifying shown option has its own
 * icon. A shown group counts only through its children, never through the group itself.
 */
private fun menuShowsIcon(
    options: List<NativeDropdownNode>,
    renderIcon: ((NativeDropdownOption, Composer, Int) -> Unit)?
): Boolean {
    // Like flattenDropdownItems, this skips hidden options and groups. Even with a renderIcon, the
    // result is true only if there is at least one shown plain option or a shown group with at
    // least one shown child.
    return options.any { entry ->
        when (entry) {
            is NativeDropdownOption -> entry.show && (renderIcon != null || entry.icon != null)
            is NativeDropdownGroupOption ->
                entry.show && entry.children.any { option ->
                    option.show && (renderIcon != null || option.icon != null)
                }
            is NativeDropdownDividerOption -> false
            is NativeDropdownRenderOption -> false
        }
    }
}
