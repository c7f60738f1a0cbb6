/*
 * Maps each NativeTabsSize to a fixed NativeTabsMetrics of row height, font size and padding.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

@Composable
private fun tabsMetrics(size: NativeTabsSize): NativeTabsMetrics = when (size) {
    // Each step up adds 6.dp of height and 2.dp of horizontal padding, e.g. Small 30/9 becomes
    // Medium 36/11. Vertical padding stays 3.dp, and only Large raises the font to 16.sp.
    NativeTabsSize.Small -> NativeTabsMetrics(height = 30.dp, fontSize = 14.sp, horizontalPadding = 9.dp, verticalPadding = 3.dp)
    NativeTabsSize.Medium -> NativeTabsMetrics(height = 36.dp, fontSize = 14.sp, horizontalPadding = 11.dp, verticalPadding = 3.dp)
    NativeTabsSize.Large -> NativeTabsMetrics(height = 42.dp, fontSize = 16.sp, horizontalPadding = 13.dp, verticalPadding = 3.dp)
}
