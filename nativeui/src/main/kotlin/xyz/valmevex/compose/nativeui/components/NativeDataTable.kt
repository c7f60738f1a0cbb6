/*
 * Holds shared sizing and easing values for the native data table and remembers one table
 * controller per composition, so recomposition reuses it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

/**
 * Same control points as Compose's FastOutSlowInEasing.
 */
internal val NativeDataTableEasing = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)
internal val NativeDataTableDefaultColumnWidth = 120.dp
internal val NativeDataTableDefaultActionColumnWidth = 48.dp
internal val NativeDataTableSelectionMenuWidth = 148.dp

/** 创建原生数据表格控制器。 */
@Composable
fun rememberNativeDataTableController(): NativeDataTableController = remember { NativeDataTableController() }
