package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Looks up the pane whose name matches the selected value and hands the tabs and the pane
// lambdas on to the shared tab layout. Nothing is shown when no pane matches.
@Composable
fun NativeTabsContent(
    panes: List<NativeTabPane>,
    value: String,
    modifier: Modifier = Modifier,
    animated: Boolean = false,
    placement: NativeTabsPosition = NativeTabsPosition.Top,
    panePadding: Dp = 0.dp,
    content: @Composable (NativeTabPane) -> Unit,
) {
    // With duplicate names the first pane wins; no match gives -1.
    val selectedIndex = panes.indexOfFirst { it.name == value }
    // -1 lies outside panes.indices, so an unmatched value draws nothing.
    if (panes.isEmpty() || selectedIndex !in panes.indices) return
    // The lookup lambdas are remembered per panes list, so they stay the same instance across
    // recompositions until another list is passed.
    NativeTabsContent(
        panes.map { it.tab },
        selectedIndex,
        modifier,
        animated,
        placement,
        panes[selectedIndex].displayDirective,
        panePadding,
        remember(panes) { { index: Int -> panes[index].displayDirective } },
        remember(panes) { { index: Int, _: String -> panes[index].name } },
    ) { index, _ ->
        content(panes[index])
    }
}
