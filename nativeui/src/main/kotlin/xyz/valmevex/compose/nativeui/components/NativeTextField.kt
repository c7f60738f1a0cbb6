/*
 * Provides the length rules, key test and group context for native text inputs.
 * applyNativeInputLimit either rejects a value by a caller-supplied count such as
 * countNativeGraphemes or cuts it to a code-point limit. NativeInputGroup lays its children in a
 * row and shares one remembered NativeInputGroupContext through LocalNativeInputGroupContext.
 */
@file:JvmName("NativeTextFieldFileKt")

package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import org.jetbrains.compose.resources.DrawableResource
import xyz.valmevex.compose.nativeui.generated.resources.Res
import xyz.valmevex.compose.nativeui.generated.resources.input_eye_hide
import xyz.valmevex.compose.nativeui.generated.resources.input_eye_hide_d
import xyz.valmevex.compose.nativeui.generated.resources.input_eye_show
import xyz.valmevex.compose.nativeui.generated.resources.input_eye_show_d
import java.util.regex.Pattern

@Composable
public fun rememberNativeInputController(): NativeInputController = remember { NativeInputController() }

/**
 * Each find of the pattern consumes one whole cluster, so an empty string gives 0 and "e" plus a
 * combining accent gives 1, while countNativeCodePoints gives 2.
 */
public fun countNativeGraphemes(value: String): Int {
    val matcher = ExtendedGraphemePattern.matcher(value)
    var count = 0
    while (matcher.find()) count += 1
    return count
}

public fun countNativeCodePoints(value: String): Int = value.codePointCount(0, value.length)

internal fun applyNativeInputLimit(
    value: String,
    maxLength: Int?,
    countGraphemes: ((String) -> Int)?,
): String? {
    // A null result means reject. For "abc" with maxLength 2, a counter gives null because 3
    // exceeds 2, while no counter truncates to "ab".
    if (maxLength == null) return value
    return if (countGraphemes != null) {
        if (countGraphemes(value) <= maxLength) value else null
    } else {
        value.takeCodePoints(maxLength)
    }
}

private fun String.takeCodePoints(maxCodePoints: Int): String {
    if (maxCodePoints <= 0) return ""
    // Clamping to the real count keeps offsetByCodePoints from throwing past the end of the
    // string.
    val safeCount = maxCodePoints.coerceAtMost(codePointCount(0, length))
    if (safeCount == 0) return ""
    val endIndex = offsetByCodePoints(0, safeCount)
    return substring(0, endIndex)
}

@Composable
public fun NativeInputGroup(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val groupContext = remember { NativeInputGroupContext() }
    CompositionLocalProvider(LocalNativeInputGroupContext provides groupContext) {
        Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
            content()
        }
    }
}

private val EyeShowIcon: DrawableResource = Res.drawable.input_eye_show

private val EyeShowHoverIcon: DrawableResource = Res.drawable.input_eye_show_d

private val EyeHideIcon: DrawableResource = Res.drawable.input_eye_hide

private val EyeHideHoverIcon: DrawableResource = Res.drawable.input_eye_hide_d

// Matches one extended grapheme cluster.
private val ExtendedGraphemePattern: Pattern = Pattern.compile("\\X")

internal fun nativeInputIsEnterKey(key: Key): Boolean = key == Key.Enter || key == Key.NumPadEnter

private val NaiveInputEasing = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)

/**
 * Defaults to null, so inputs outside a NativeInputGroup see no group context.
 */
internal val LocalNativeInputGroupContext: ProvidableCompositionLocal<NativeInputGroupContext?> =
    staticCompositionLocalOf { null }
