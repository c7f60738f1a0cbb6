/*
 * Flattens a tree of menu nodes into lookup structures and draws parts of a menu row. Each visitor
 * recurses depth-first into a caller-supplied collection. Groups are transparent: their options
 * count as direct children of the enclosing level. Dividers contribute nothing.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Private helpers of the native menu: they draw the chevron icon, render a menu item's label,
// and walk the menu tree to collect options, parent links and descendant sets.

@Composable
private fun NativeVerticalMenuItemLabel(option: NativeMenuOption, textColor: State<Color>) {
    // Reading textColor.value here, inside the composable, makes the label recompose whenever that
    // color state changes.
    NativeEllipsis(
        text = option.label,
        color = textColor.value,
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
    )
}

private fun NativeMenuChevronRotation(
    rotation: State<Float>,
): Float = rotation.value

/**
 * Coordinates are fractions of the draw size, so the chevron scales with its box. For a 20x20 box
 * the points are (5.6, 7.6), (10, 12.8) and (14.4, 7.6), which makes a downward V.
 */
private fun DrawScope.drawNativeMenuChevron(color: Color) {
    val width = size.width
    val height = size.height

    drawLine(
        color = color,
        start = Offset(width * 0.28f, height * 0.38f),
        end = Offset(width * 0.50f, height * 0.64f),
        strokeWidth = 1.6f,
        cap = StrokeCap.Round,
    )
    // Starts where the first stroke ends, so the two round caps overlap at the tip.
    drawLine(
        color = color,
        start = Offset(width * 0.50f, height * 0.64f),
        end = Offset(width * 0.72f, height * 0.38f),
        strokeWidth = 1.6f,
        cap = StrokeCap.Round,
    )
}

private fun collectMenuOptionsVisit(
    result: MutableList<NativeMenuOption>,
    items: List<NativeMenuNode>,
) {
    // The walk is pre-order, so each parent appears before its nested options in the result.
    items.forEach { item ->
        when (item) {
            is NativeMenuOption -> {
                result += item
                collectMenuOptionsVisit(result, item.children)
            }

            is NativeMenuGroupOption -> {
                // The group itself is never added; only its options and their subtrees are.
                item.children.forEach { child ->
                    result += child
                    collectMenuOptionsVisit(result, child.children)
                }
            }

            is NativeMenuDividerOption -> Unit
        }
    }
}

/**
 * A duplicate key overwrites the earlier parent, but it keeps its first insertion position in the
 * LinkedHashMap.
 */
private fun buildMenuParentMapVisit(
    result: LinkedHashMap<Any, Any?>,
    items: List<NativeMenuNode>,
    parentKey: Any?,
) {
    items.forEach { item ->
        when (item) {
            is NativeMenuOption -> {
                result[item.key] = parentKey
                buildMenuParentMapVisit(result, item.children, item.key)
            }

            is NativeMenuGroupOption -> {
                // Grouped options receive the group's enclosing parentKey, not a key for the
                // group.
                item.children.forEach { child ->
                    result[child.key] = parentKey
                    buildMenuParentMapVisit(result, child.children, child.key)
                }
            }

            is NativeMenuDividerOption -> Unit
        }
    }
}

/**
 * For a tree A > B > C this yields C -> {}, B -> {C}, A -> {B, C}. A leaf option maps to an empty
 * set.
 */
private fun buildMenuDescendantsMapVisit(
    result: LinkedHashMap<Any, Set<Any>>,
    option: NativeMenuOption,
) {
    val descendants = linkedSetOf<Any>()
    option.children.forEach { child ->
        when (child) {
            is NativeMenuOption -> {
                descendants += child.key
                buildMenuDescendantsMapVisit(result, child)
                // Merging the child's stored set pulls in all deeper keys, not just direct
                // children.
                descendants.addAll(result[child.key].orEmpty())
            }

            is NativeMenuGroupOption -> {
                child.children.forEach { groupedChild ->
                    descendants += groupedChild.key
                    buildMenuDescendantsMapVisit(result, groupedChild)
                    descendants.addAll(result[groupedChild.key].orEmpty())
                }
            }

            is NativeMenuDividerOption -> Unit
        }
    }
    // Stored only after every child is visited, so each child's own set is already in the map when
    // its parent reads it.
    result[option.key] = descendants
}
