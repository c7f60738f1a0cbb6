/*
 * Adds an extension that turns a floating-point Offset into an IntOffset by rounding each axis on
 * its own.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

/**
 * Each axis uses roundToInt, where ties round toward positive infinity: 2.5 becomes 3 and -2.5
 * becomes -2. A NaN coordinate makes roundToInt throw.
 */
internal fun Offset.round() = IntOffset(x.roundToInt(), y.roundToInt())
