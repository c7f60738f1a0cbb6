/*
 * Supports a native menu with a label layout that keeps text at its natural width and clips the
 * overflow, a chevron that animates its rotation, colour tokens for normal and inverted menus, and
 * walks over the menu node tree. Each tree walk recurses through options, passes through group
 * nodes to their children and skips dividers. The walks give a flat list of options, a map from
 * child key to parent key, a map from each key to all its descendant keys, and the keys whose
 * children include a shown node. buildMenuAncestorKeys takes the parent map and returns a key's
 * ancestors, ordered from the root down.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Shared by the chevron's rotation tween.
 */
private val NativeMenuEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

@Composable
internal fun NativeMenuNoWrapLabel(
  modifier: Modifier = Modifier,
  content: @Composable () -> Unit,
) {
  // Measures the label without a width limit so its text never wraps; overflow is clipped.
  val policy = remember {
    // The policy captures no state, so remembering it without keys keeps one instance across
    // recompositions.
    MeasurePolicy { measurables, constraints ->
      val placeables = measurables.map {
        it.measure(constraints.copy(minWidth = 0, maxWidth = Constraints.Infinity))
      }
      // The size comes from the widest and tallest child and is then clamped to the incoming
      // constraints. For example, a 300px label under maxWidth 200 gives width 200, and
      // clipToBounds hides the other 100px. With no children the size is 0, raised to minWidth.
      val width = constraints.constrainWidth(placeables.maxOfOrNull { it.width } ?: 0)
      val height = constraints.constrainHeight(placeables.maxOfOrNull { it.height } ?: 0)
      layout(width, height) {
        // All children are stacked at the origin, and placeRelative mirrors them in right-to-left
        // layouts.
        placeables.forEach { it.placeRelative(0, 0) }
      }
    }
  }
  Layout(
    content = content,
    modifier = modifier.clipToBounds(),
    measurePolicy = policy,
  )
}

@Composable
internal fun NativeMenuChevron(
  color: Color,
  expanded: Boolean,
  rotate: Float = 0f,
) {
  val motion = NativeThemeDefaults.motion
  // A rotate of exactly 90 wins over expanded. Any other rotate value is ignored, so expanded
  // picks 180 and collapsed picks 0.
  val targetRotation = when {
    rotate == 90f -> 90f
    expanded -> 180f
    else -> 0f
  }
  val rotation by animateFloatAsState(
    targetValue = targetRotation,
    animationSpec = tween(
      durationMillis = motion.durationFast,
      easing = NativeMenuEasing,
    ),
    label = "nativeMenuChevronRotation",
  )

  Canvas(
    modifier = Modifier
      .size(16.dp)
      .graphicsLayer(rotationZ = rotation),
  ) {
    // On the 16dp box this draws a downward V from (4, 6) to (8, 10) to (12, 6) dp. At 180 degrees
    // it points up.
    val path = Path().apply {
      moveTo(size.width * 0.25f, size.height * 0.375f)
      lineTo(size.width * 0.5f, size.height * 0.625f)
      lineTo(size.width * 0.75f, size.height * 0.375f)
    }
    drawPath(
      path = path,
      color = color,
      style = Stroke(
        width = 1.5.dp.toPx(),
        cap = StrokeCap.Round,
        join = StrokeJoin.Round,
      ),
    )
  }
}

@Composable
internal fun menuTokens(inverted: Boolean): ResolvedMenuTokens {
  val menu = NativeThemeDefaults.semantic.menu
  val palette = NativeThemeDefaults.palette
  // The arguments are positional, so each colour's meaning depends on the parameter order of
  // ResolvedMenuTokens. The inverted branch passes transparent in the first slot, where the normal
  // branch passes itemHover.
  return if (inverted) {
    ResolvedMenuTokens(
      Color.Transparent,
      menu.invertedItemActive,
      menu.invertedItemActive,
      menu.invertedItemText,
      menu.invertedItemTextActive,
      menu.invertedItemTextActive,
      menu.invertedItemTextActive,
      menu.invertedItemTextDisabled,
      menu.invertedItemText,
      menu.invertedItemTextActive,
      menu.invertedItemTextActive,
      menu.invertedItemTextActive,
      menu.invertedItemText,
      menu.invertedExpandIcon,
      menu.invertedItemTextActive,
      menu.invertedItemTextActive,
      menu.invertedItemTextActive,
      menu.invertedGroupText,
      menu.invertedDivider,
      menu.invertedItemText,
      menu.invertedItemTextActive,
      menu.invertedItemTextActive,
      palette.primarySuppl,
    )
  } else {
    ResolvedMenuTokens(
      menu.itemHover,
      menu.itemActive,
      menu.itemActive,
      menu.itemText,
      menu.itemText,
      menu.itemTextActive,
      menu.itemTextActive,
      menu.itemTextDisabled,
      palette.text,
      palette.text,
      menu.itemTextActive,
      menu.itemTextActive,
      palette.text,
      menu.expandIcon,
      menu.expandIcon,
      menu.itemTextActive,
      menu.itemTextActive,
      menu.groupText,
      menu.divider,
      menu.itemText,
      palette.primaryHover,
      menu.itemTextActive,
      menu.itemTextActive,
    )
  }
}

internal fun collectMenuOptions(nodes: List<NativeMenuNode>): List<NativeMenuOption> {
  val result = ArrayList<NativeMenuOption>()
  fun visit(nodeList: List<NativeMenuNode>) {
    for (node in nodeList) {
      when (node) {
        is NativeMenuOption -> {
          // Options are collected in pre-order, with each parent before its children. For example,
          // A with child B inside a group gives [A, B].
          result.add(node)
          visit(node.children)
        }
        is NativeMenuGroupOption -> visit(node.children)
        is NativeMenuDividerOption -> Unit
      }
    }
  }
  visit(nodes)
  return result
}

internal fun buildMenuParentMap(nodes: List<NativeMenuNode>): Map<Any, Any> {
  val result = LinkedHashMap<Any, Any>()
  fun visit(nodeList: List<NativeMenuNode>, parent: Any?) {
    for (node in nodeList) {
      when (node) {
        is NativeMenuOption -> {
          // Top-level options get no entry. A group never becomes a parent, so options inside a
          // group map to the option that encloses the group. A repeated key keeps the last parent
          // written.
          parent?.let { result[node.key] = it }
          visit(node.children, node.key)
        }
        is NativeMenuGroupOption -> visit(node.children, parent)
        is NativeMenuDividerOption -> Unit
      }
    }
  }
  visit(nodes, null)
  return result
}

internal fun buildMenuDescendantsMap(nodes: List<NativeMenuNode>): Map<Any, Set<Any>> {
  val result = LinkedHashMap<Any, Set<Any>>()
  // The walk is post-order: each child is finished first, so its own entry in result already
  // exists when it is merged into this option's set.
  fun visit(option: NativeMenuOption) {
    val descendants = linkedSetOf<Any>()
    for (child in option.children) {
      when (child) {
        is NativeMenuOption -> {
          visit(child)
          descendants += child.key
          descendants.addAll(result[child.key].orEmpty())
        }
        is NativeMenuGroupOption -> child.children.forEach { grandChild ->
          visit(grandChild)
          descendants += grandChild.key
          descendants.addAll(result[grandChild.key].orEmpty())
        }
        is NativeMenuDividerOption -> Unit
      }
    }
    // A leaf option gets an empty set rather than no entry.
    result[option.key] = descendants
  }

  nodes.forEach { node ->
    when (node) {
      is NativeMenuOption -> visit(node)
      is NativeMenuGroupOption -> node.children.forEach { visit(it) }
      is NativeMenuDividerOption -> Unit
    }
  }
  return result
}

/**
 * An option is expandable only if at least one child node has show set. An option with only hidden
 * children is left out.
 */
internal fun collectExpandableKeys(nodes: List<NativeMenuNode>): List<Any> =
  collectMenuOptions(nodes).mapNotNull { option ->
    if (option.children.any { it.show }) option.key else null
  }

internal fun buildMenuAncestorKeys(
  parentMap: Map<Any, Any?>,
  key: Any?,
): List<Any> {
  if (key == null) return emptyList()
  val ancestors = mutableListOf<Any>()
  // The loop climbs the parent chain. For example, with parentMap {B→A, C→B} and key C, it
  // collects [B, A]. A root key, or a key missing from the map, gives an empty list.
  var cursor: Any? = parentMap[key]
  while (cursor != null) {
    ancestors += cursor
    cursor = parentMap[cursor]
  }
  // The list is reversed so the root comes first, here [A, B].
  return ancestors.asReversed()
}
