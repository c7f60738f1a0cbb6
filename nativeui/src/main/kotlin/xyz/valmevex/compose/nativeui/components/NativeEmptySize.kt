/*
 * Five presets pair an icon size with a font size; icons grow by 6 dp per step, while Small and
 * Medium share 14 sp.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Predefined icon and font sizes for [NativeEmpty]. */
enum class NativeEmptySize(
    val iconSize: Dp,
    val fontSize: TextUnit,
) {
    Tiny(28.dp, 12.sp),
    Small(34.dp, 14.sp),
    Medium(40.dp, 14.sp),
    Large(46.dp, 15.sp),
    Huge(52.dp, 16.sp),
}
