/*
 * Shows a colour picker panel driven by hue, saturation, value and alpha passed in by the caller.
 * From those it derives an RGBA colour and a formatted string, then draws the saturation/value
 * area, the hue and alpha sliders, one input row for the current mode and optional recent
 * swatches, either inside a Popup or inline. The picker keeps no colour state of its own: drags
 * report through the change callbacks and typed edits end in onCommitValue, so the caller must
 * pass new values back in before anything on screen moves. The HSVA, HSLA and descriptor types
 * carry components and sizes between these functions.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults
import kotlin.math.roundToInt

/**
 * Short display name of each mode; the when covers all four modes, so adding a mode fails to
 * compile until it gets a label here.
 */
val NativeColorPickerMode.label: String
  get() =
    when (this) {
      NativeColorPickerMode.Hex -> "HEX"
      NativeColorPickerMode.Rgb -> "RGB"
      NativeColorPickerMode.Hsl -> "HSL"
      NativeColorPickerMode.Hsv -> "HSV"
    }

/**
 * Groups the three panel sizes, with the same defaults as the NativeColorPicker object.
 */
data class NativeColorPickerDescriptor(
  val contentWidth: Dp = NativeColorPicker.DefaultWidth,
  val svHeight: Dp = NativeColorPicker.DefaultSvHeight,
  val hueHeight: Dp = NativeColorPicker.DefaultHueHeight,
)

/**
 * Holds hue, saturation, value and alpha together so they can pass through the conversion helpers
 * and the palette as one value.
 */
internal data class NativeHsva(
  val h: Float,
  val s: Float,
  val v: Float,
  val a: Float,
)

internal data class NativeHsla(
  val h: Float,
  val s: Float,
  val l: Float,
  val a: Float,
)

/**
 * Sizes shared by the input row; the HEX cell and the summed unit cells are computed from the
 * label width and the gap.
 */
private val NativeColorPickerGap = 3.dp
private val NativeColorPickerCellHeight = 24.dp
private val NativeColorPickerLabelWidth = 72.dp
private val NativeColorInputWidth = 36.dp

/**
 * Native-style color picker panel with SV square, hue slider, alpha slider,
 * and a format value row.
 *
 * The panel adapts its controls based on [mode] and [showAlpha]:
 * - [NativeColorPickerMode.Hex]: SV + hue + HEX text row; optional alpha slider
 * - [NativeColorPickerMode.Rgb]: SV + hue + R/G/B cells; optional alpha slider
 * - [NativeColorPickerMode.Hsl]: same layout as RGB with H/S/L cells
 * - [NativeColorPickerMode.Hsv]: same layout as RGB with H/S/V cells
 *
 * When [showAlpha] is `false`, the alpha slider and the fourth alpha cell are
 * hidden and [onAlphaChange] is not called.
 *
 * The [modes] parameter controls which format options are active; a single-item list
 * disables the mode switch.
 *
 * When [isPopupOpen] is true, the panel renders inside a custom [Popup];
 * otherwise it is rendered inline.
 *
 * **Test tags:**
 * - `TEST_TAG_COLOR_PICKER` - root container
 */
@Composable
fun NativeColorPicker(
  modifier: Modifier = Modifier,
  hue: Float,
  saturation: Float,
  value: Float,
  alpha: Float,
  onSaturationValueChange: (Float, Float) -> Unit,
  onHueChange: (Float) -> Unit,
  onAlphaChange: (Float) -> Unit,
  onCommitValue: (String) -> Unit,
  modes: List<NativeColorPickerMode> = listOf(
    NativeColorPickerMode.Hex,
    NativeColorPickerMode.Rgb,
    NativeColorPickerMode.Hsl,
    NativeColorPickerMode.Hsv,
  ),
  currentMode: NativeColorPickerMode = NativeColorPickerMode.Hex,
  recentSwatches: List<Color> = emptyList(),
  onRequestModeChange: () -> Unit = {},
  onPickSwatch: (Color) -> Unit = {},
  onEyeDropper: () -> Unit = {},
  onCommit: (NativeColorPickerSession) -> Unit = {},
  onCancel: () -> Unit = {},
  contentWidth: Dp = NativeColorPicker.DefaultWidth,
  svHeight: Dp = NativeColorPicker.DefaultSvHeight,
  hueHeight: Dp = NativeColorPicker.DefaultHueHeight,
  isPopupOpen: Boolean = true,
  showAlpha: Boolean = true,
) {
  // Same flag under another name; it decides below whether content is wrapped in a Popup.
  val isCustomPopup = isPopupOpen

  // Derive color values from HSVA
  val hsva = remember(hue, saturation, value, alpha) {
    // Data class equality lets the remember calls below skip work when the four floats are
    // unchanged.
    NativeHsva(h = hue, s = saturation, v = value, a = alpha)
  }
  // Each remembered step recomputes only when the step before it yields a new value: hsva, then
  // rgba, then color and the formatted string.
  val rgba = remember(hsva) { rgbaFromHsva(hsva) }
  val color = remember(rgba) { rgba.toComposeColor() }
  // Also keyed on mode and alpha visibility, because both change the text even when the colour
  // stays the same.
  val currentHex = remember(rgba, currentMode, showAlpha) {
    formatColor(rgba, currentMode, showAlpha)
  }

  // Built once as a lambda so the same tree is used whether it is wrapped in the Popup or placed
  // inline.
  val content: @Composable () -> Unit = {
    Column(
      modifier = modifier
        .width(contentWidth)
        .testTag(TEST_TAG_COLOR_PICKER),
      verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
      NativeColorPickerRoot(
        hue = hue,
        saturation = saturation,
        value = value,
        alpha = alpha,
        showAlpha = showAlpha,
        onSaturationValueChange = onSaturationValueChange,
        onHueChange = onHueChange,
        onAlphaChange = onAlphaChange,
        contentWidth = contentWidth,
        svHeight = svHeight,
        hueHeight = hueHeight,
      )

      // Value input row(s) based on mode
      Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(2.dp),
      ) {
        // The input row gets both the formatted string and the RGBA; it builds its cell texts from
        // the RGBA and uses the string only as a remember key.
        NativeColorInput(
          mode = currentMode,
          modes = modes,
          showAlpha = showAlpha,
          value = currentHex,
          rgba = rgba,
          hue = hue,
          onRequestModeChange = onRequestModeChange,
          onCommitValue = onCommitValue,
        )
      }

      // Recent swatches (optional)
      if (recentSwatches.isNotEmpty()) {
        // Shown only when there is at least one recent colour, so the eye-dropper button is hidden
        // along with an empty swatch list.
        NativeColorPickerSwatches(
          swatches = recentSwatches,
          selectedColor = color,
          onPickSwatch = onPickSwatch,
          trailingContent = { NativeColorPickerEyeDropper(onClick = onEyeDropper) },
          contentWidth = contentWidth,
          horizontalContentPadding = 10.dp,
        )
      }
    }
  }

  if (isCustomPopup) {
    // Back press and outside clicks are set not to dismiss the popup, and it does not take focus,
    // so the caller closes it by passing isPopupOpen as false.
    Popup(
      alignment = Alignment.TopStart,
      onDismissRequest = onCancel,
      properties = PopupProperties(
        focusable = false,
        dismissOnBackPress = false,
        dismissOnClickOutside = false,
        clippingEnabled = false,
        usePlatformDefaultWidth = false,
        usePlatformInsets = true,
      )
    ) {
      content()
    }
  } else {
    content()
  }
}

/**
 * Default sizes used by both the composable's parameters and the descriptor.
 */
object NativeColorPicker {
  val DefaultWidth: Dp = 176.dp
  val DefaultSvHeight: Dp = 148.dp
  val DefaultHueHeight: Dp = 16.dp
}

@Composable
private fun NativeColorInputUnit(
  label: String,
  initialValue: String,
  onCommit: (String) -> Unit,
  modifier: Modifier = Modifier,
) {
  // Keyed on label and initial value: when a commit comes back as a new formatted value, the field
  // resets to it and drops any uncommitted typing.
  var text by remember(label, initialValue) { mutableStateOf(initialValue) }

  // The alpha cell has no trailing label and returns early. Its filter accepts only digits and
  // '.', so a typed '-' or letter is ignored and the previous text stays.
  if (label == "A") {
    BasicTextField(
      value = text,
      onValueChange = { newText ->
        if (newText.all { it.isDigit() || it == '.' }) {
          text = newText
        }
      },
      singleLine = true,
      textStyle = TextStyle(
        color = NativeThemeDefaults.palette.text,
        fontSize = 12.sp,
        lineHeight = 18.sp,
        fontFeatureSettings = "tnum",
        textAlign = TextAlign.End,
      ),
      cursorBrush = SolidColor(NativeThemeDefaults.palette.textMuted),
      keyboardOptions = KeyboardOptions(
        keyboardType = KeyboardType.Number,
        imeAction = ImeAction.Done,
      ),
      keyboardActions = KeyboardActions(onDone = { if (text != initialValue) onCommit(text) }),
      modifier = modifier
        .background(Color.Transparent, RoundedCornerShape(5.dp))
        .border(1.dp, Color.Transparent, RoundedCornerShape(5.dp))
        .padding(horizontal = 6.dp, vertical = 5.dp),
    )
    return
  }

  Row(
    modifier = modifier
      .background(Color.Transparent, RoundedCornerShape(5.dp))
      .border(1.dp, Color.Transparent, RoundedCornerShape(5.dp))
      .padding(horizontal = 6.dp, vertical = 5.dp),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.SpaceBetween,
  ) {
    // Rejected edits leave the text unchanged rather than trimming it, so pasting "12a" into a
    // numeric cell has no effect.
    BasicTextField(
      value = text,
      onValueChange = { newText ->
        // The HEX cell takes hex digits and the leading "#"; the other cells take numbers only.
        if (label == "HEX" || newText.all { it.isDigit() || it == '.' }) {
          text = newText
        }
      },
      singleLine = true,
      textStyle = TextStyle(
        color = NativeThemeDefaults.palette.text,
        fontSize = 12.sp,
        lineHeight = 18.sp,
        fontFeatureSettings = "tnum",
        textAlign = TextAlign.End,
      ),
      cursorBrush = SolidColor(NativeThemeDefaults.palette.textMuted),
      keyboardOptions = KeyboardOptions(
        keyboardType = KeyboardType.Number,
        imeAction = ImeAction.Done,
      ),
      // Done commits the typed text, unless it is unchanged.
      keyboardActions = KeyboardActions(onDone = { if (text != initialValue) onCommit(text) }),
      modifier = Modifier.weight(1f),
    )
    // Keeps the number and its trailing unit label from touching.
    Spacer(Modifier.width(2.dp))
    Text(
      text = label,
      color = NativeThemeDefaults.palette.textMuted,
      fontSize = 11.sp,
    )
  }
}

/**
 * Gives each cell a width from the shared row budget of 72 + 66 + 3 × 3 = 147dp.
 */
private fun nativeColorInputUnitWidths(labels: List<String>): Map<String, Dp> {
  // A lone HEX cell takes the whole 147dp budget.
  if (labels.size == 1 && labels.first() == "HEX") {
    return mapOf("HEX" to NativeColorPickerLabelWidth + 66.dp + NativeColorPickerGap * 3)
  }

  // Other cells share 146dp equally, but the alpha cell is pinned to 36dp. For R, G, B and A that
  // is 36.5dp each, with A at 36dp. With no alpha, each of the three cells gets about 48.7dp.
  val unitWidth = (NativeColorPickerLabelWidth + 66.dp + NativeColorPickerGap * 3 - 1.dp) /
    labels.size.coerceAtLeast(1)
  return labels.associateWith { label ->
    if (label == "A") NativeColorInputWidth else unitWidth
  }
}

@Composable
internal fun NativeColorInput(
  mode: NativeColorPickerMode,
  modes: List<NativeColorPickerMode>,
  showAlpha: Boolean,
  value: String,
  rgba: NativeRgba?,
  hue: Float,
  onRequestModeChange: () -> Unit,
  onCommitValue: (String) -> Unit,
) {
  // Rebuilt when the mode, alpha visibility, colour or formatted value changes. Each entry pairs a
  // label with its starting text.
  val units = remember(mode, showAlpha, rgba, value) {
    // With no colour, the same cells appear with empty text, so the layout does not shift.
    if (rgba == null) {
      when (mode) {
        NativeColorPickerMode.Hex -> listOf("HEX" to "")
        NativeColorPickerMode.Rgb -> buildList {
          add("R" to ""); add("G" to ""); add("B" to "")
          if (showAlpha) add("A" to "")
        }
        NativeColorPickerMode.Hsl -> buildList {
          add("H" to ""); add("S" to ""); add("L" to "")
          if (showAlpha) add("A" to "")
        }
        NativeColorPickerMode.Hsv -> buildList {
          add("H" to ""); add("S" to ""); add("V" to "")
          if (showAlpha) add("A" to "")
        }
      }
    } else when (mode) {
      // The A cell, added after the three colour cells only when alpha is shown, holds alpha as a
      // percentage; the commit path divides by 100.
      NativeColorPickerMode.Hex -> listOf("HEX" to formatColor(rgba, NativeColorPickerMode.Hex, showAlpha))
      NativeColorPickerMode.Rgb -> buildList {
        add("R" to colorUnitString(rgba.r)); add("G" to colorUnitString(rgba.g)); add("B" to colorUnitString(rgba.b))
        if (showAlpha) add("A" to alphaPercentString(rgba.a))
      }
      NativeColorPickerMode.Hsl -> {
        // HSL components are rounded to whole numbers before display, so 12.6 shows as 13.
        val hsla = rgbaToHsla(rgba)
        buildList {
          add("H" to colorUnitString(hsla.h.roundToInt())); add("S" to colorUnitString(hsla.s.roundToInt())); add("L" to colorUnitString(hsla.l.roundToInt()))
          if (showAlpha) add("A" to alphaPercentString(hsla.a))
        }
      }
      NativeColorPickerMode.Hsv -> {
        // Same as the HSL case, with value instead of lightness.
        val hsva = rgbaToHsva(rgba)
        buildList {
          add("H" to colorUnitString(hsva.h.roundToInt())); add("S" to colorUnitString(hsva.s.roundToInt())); add("V" to colorUnitString(hsva.v.roundToInt()))
          if (showAlpha) add("A" to alphaPercentString(hsva.a))
        }
      }
    }
  }

  Row(
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // The mode name plus "A" when alpha is shown, for example "HSLA" or "HEXA". It is clickable
    // only when more than one mode is offered, and a click only asks the caller to change the
    // mode.
    Text(
      text = mode.name.uppercase() + if (showAlpha) "A" else "",
      modifier = Modifier
        .width(NativeColorPickerLabelWidth)
        .pointerHoverIcon(nativeClickablePointerIcon(modes.size > 1))
        .clickable(enabled = modes.size > 1, onClick = onRequestModeChange),
      color = NativeThemeDefaults.palette.text,
      fontSize = 12.sp,
      fontWeight = FontWeight.Medium,
      textAlign = TextAlign.Center,
    )
    // The -1dp spacing makes neighbouring cells' 1dp borders overlap instead of doubling.
    Row(
      modifier = Modifier.width(144.dp),
      horizontalArrangement = Arrangement.spacedBy(-1.dp),
      verticalAlignment = Alignment.Top,
    ) {
      // Widths are looked up by label, and a label missing from the map falls back to the 36dp
      // alpha width.
      val widths = nativeColorInputUnitWidths(units.map { it.first })
      for ((label, unitValue) in units) {
        val width = widths[label] ?: NativeColorInputWidth
        NativeColorInputUnit(
          label = label,
          initialValue = unitValue,
          onCommit = { text ->
            // HEX input (a missing "#" added), non-numeric input or no current color: pass the text through
            val fraction = if (mode == NativeColorPickerMode.Hex) null else text.toFloatOrNull()
            val number = fraction?.roundToInt()
            if (rgba == null || number == null || fraction == null) {
              // fraction is always null in HEX mode, so every HEX commit lands here. For example
              // "ff0000" is sent as "#ff0000", while "#ff0000" is sent unchanged.
              onCommitValue(if (mode == NativeColorPickerMode.Hex && !text.startsWith("#")) "#$text" else text)
              return@NativeColorInputUnit
            }

            val nextRgba = when (mode) {
              // Needed only so the when is exhaustive; HEX edits have already returned above.
              NativeColorPickerMode.Hex -> rgba
              // number is the rounded fraction, so typing 12.7 gives 13, and 300 clamps to 255.
              // Alpha uses the unrounded fraction: 37.5 gives 0.375 and 150 clamps to 1.
              NativeColorPickerMode.Rgb -> when (label) {
                "R" -> rgba.copy(r = number.coerceIn(0, 255))
                "G" -> rgba.copy(g = number.coerceIn(0, 255))
                "B" -> rgba.copy(b = number.coerceIn(0, 255))
                "A" -> rgba.copy(a = (fraction / 100f).coerceIn(0f, 1f))
                else -> rgba
              }
              NativeColorPickerMode.Hsl -> {
                // The edit goes through HSL and back to RGBA, so the committed colour can differ
                // slightly from the typed numbers after rounding. Hue is clamped to 0–360 and S/L
                // to 0–100. A grey has no hue of its own, so it takes the picker's hue.
                val hsla = rgbaToHsla(rgba).let { if (it.s == 0f) it.copy(h = hue) else it }.let { value ->
                  when (label) {
                    "H" -> value.copy(h = number.coerceIn(0, 360).toFloat())
                    "S" -> value.copy(s = number.coerceIn(0, 100).toFloat())
                    "L" -> value.copy(l = number.coerceIn(0, 100).toFloat())
                    "A" -> value.copy(a = (fraction / 100f).coerceIn(0f, 1f))
                    else -> value
                  }
                }
                // The edited HSLA is converted back so every mode commits from an RGBA value.
                rgbaFromHsla(hsla)
              }
              NativeColorPickerMode.Hsv -> {
                // Mirrors the HSL branch, with value in place of lightness, the same grey-hue
                // substitution and the same clamps.
                val hsva = rgbaToHsva(rgba).let { if (it.s == 0f) it.copy(h = hue) else it }.let { value ->
                  when (label) {
                    "H" -> value.copy(h = number.coerceIn(0, 360).toFloat())
                    "S" -> value.copy(s = number.coerceIn(0, 100).toFloat())
                    "V" -> value.copy(v = number.coerceIn(0, 100).toFloat())
                    "A" -> value.copy(a = (fraction / 100f).coerceIn(0f, 1f))
                    else -> value
                  }
                }
                // Converted back to RGBA so the formatted commit below starts from the edited
                // colour.
                rgbaFromHsva(hsva)
              }
            }
            onCommitValue(
              when (mode) {
                // The new colour is formatted in the mode it was edited in, so the caller always
                // receives a string in the current mode's format.
                NativeColorPickerMode.Hex -> formatColor(nextRgba, NativeColorPickerMode.Hex, showAlpha)
                NativeColorPickerMode.Rgb -> formatColor(nextRgba, NativeColorPickerMode.Rgb, showAlpha)
                NativeColorPickerMode.Hsl -> formatColor(nextRgba, NativeColorPickerMode.Hsl, showAlpha)
                NativeColorPickerMode.Hsv -> formatColor(nextRgba, NativeColorPickerMode.Hsv, showAlpha)
              }
            )
          },
          modifier = Modifier.width(width),
        )
      }
    }
  }
}

/** Test tag of the root container of the panel overload of [NativeColorPicker]. */
const val TEST_TAG_COLOR_PICKER = "NativeColorPicker"

/** The state a panel commit refers to; the panel overload hands it to onCommit. */
class NativeColorPickerSession

// Saturation/value area, hue slider and (optionally) alpha slider of the panel overload, sized by
// the descriptor values.
@Composable
private fun NativeColorPickerRoot(
  hue: Float,
  saturation: Float,
  value: Float,
  alpha: Float,
  showAlpha: Boolean,
  onSaturationValueChange: (Float, Float) -> Unit,
  onHueChange: (Float) -> Unit,
  onAlphaChange: (Float) -> Unit,
  contentWidth: Dp,
  svHeight: Dp,
  hueHeight: Dp,
) {
  // Rebuilt on every recomposition; it is cheap and only feeds the palette and the alpha slider.
  val hsva = NativeHsva(h = hue, s = saturation, v = value, a = alpha)
  Column(modifier = Modifier.width(contentWidth), verticalArrangement = Arrangement.spacedBy(6.dp)) {
    Box(modifier = Modifier.fillMaxWidth().height(svHeight)) {
      // Both drag and release report only saturation and value; the palette's hue and alpha are
      // dropped, so hue changes come only from the hue slider.
      NativeColorPalette(
        hsva = hsva,
        showHandle = true,
        onUpdateHsva = { onSaturationValueChange(it.s, it.v) },
        onCompleteHsva = { onSaturationValueChange(it.s, it.v) },
      )
    }
    Box(modifier = Modifier.fillMaxWidth().height(hueHeight)) {
      // The same callback handles both live drag and the final hue.
      NativeHueSlider(hue = hue, onUpdateHue = onHueChange, onCompleteHue = onHueChange)
    }
    if (showAlpha) {
      // Given the RGBA of the current HSVA along with the alpha, and reports drag and release
      // through the same callback.
      NativeAlphaSlider(
        rgba = rgbaFromHsva(hsva),
        alpha = alpha,
        enabled = true,
        onUpdateAlpha = onAlphaChange,
        onCompleteAlpha = onAlphaChange,
      )
    }
  }
}

// Recent colours as small squares, the selected one outlined, followed by the trailing content.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun NativeColorPickerSwatches(
  swatches: List<Color>,
  selectedColor: Color,
  onPickSwatch: (Color) -> Unit,
  trailingContent: @Composable () -> Unit,
  contentWidth: Dp,
  horizontalContentPadding: Dp,
) {
  // Swatches wrap onto new rows within the content width, minus the horizontal padding.
  FlowRow(
    modifier = Modifier.width(contentWidth).padding(horizontal = horizontalContentPadding),
    horizontalArrangement = Arrangement.spacedBy(6.dp),
    verticalArrangement = Arrangement.spacedBy(6.dp),
  ) {
    // A swatch is outlined in the primary colour only when it equals the selected colour exactly.
    // A swatch that differs by any component keeps the faint black border.
    swatches.forEach { swatch ->
      Box(
        modifier = Modifier
          .size(18.dp)
          .clip(RoundedCornerShape(3.dp))
          .background(swatch)
          .border(
            1.dp,
            if (swatch == selectedColor) NativeThemeDefaults.palette.primary else Color.Black.copy(alpha = 0.15f),
            RoundedCornerShape(3.dp),
          )
          .clickable { onPickSwatch(swatch) },
      )
    }
    // Placed after the swatches, so it wraps with them and always comes last.
    trailingContent()
  }
}

// The eye-dropper button at the end of the swatch row.
@Composable
private fun NativeColorPickerEyeDropper(onClick: () -> Unit) {
  // An 18dp bordered square with a small dot inside, the same size as a swatch, so it lines up in
  // the flow row.
  Box(
    modifier = Modifier
      .size(18.dp)
      .border(1.dp, NativeThemeDefaults.palette.border, RoundedCornerShape(3.dp))
      .pointerHoverIcon(nativeClickablePointerIcon(true))
      .clickable(onClick = onClick),
    contentAlignment = Alignment.Center,
  ) {
    Box(modifier = Modifier.size(6.dp).background(NativeThemeDefaults.palette.textMuted, RoundedCornerShape(3.dp)))
  }
}
