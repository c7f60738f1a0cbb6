package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.painterResource
import xyz.valmevex.compose.nativeui.generated.resources.Res
import xyz.valmevex.compose.nativeui.generated.resources.empty
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * 空状态组件
 *
 * 提供图标占位 + 描述文本的空状态展示。
 *
 * <h3>基础用法</h3>
 * ```kotlin
 * NativeEmpty()                      // 使用默认图标和文本
 * NativeEmpty("暂无数据")            // 指定描述文本
 * NativeEmpty(size = NativeEmptySize.Large)  // 大号尺寸
 * NativeEmpty(showDescription = false)       // 仅图标
 * ```
 *
 * <h3>自定义图标</h3>
 * ```kotlin
 * NativeEmpty(icon = { color, size ->
 *   Image(
 *     painter = painterResource(Res.drawable.empty),
 *     modifier = Modifier.size(size),
 *     colorFilter = ColorFilter.tint(color),
 *   )
 * })
 * ```
 *
 * <h3>附加操作</h3>
 * ```kotlin
 * NativeEmpty(
 *   text = "暂无数据",
 *   extra = { NativeButton("刷新", variant = NativeButtonVariant.Outline, onClick = {}) },
 * )
 * ```
 *
 * @param text 描述文本，默认来自 [NativeThemeDefaults.locale.emptyDescription]
 * @param modifier 修饰符
 * @param iconColor 图标颜色，默认来自 [NativeThemeDefaults.palette.textDisabled]
 * @param textColor 文本颜色，默认与 iconColor 一致
 * @param verticalPadding 上下内边距
 * @param size 空状态尺寸，默认 Medium
 * @param showIcon 是否显示图标
 * @param showDescription 是否显示描述文本
 * @param icon 自定义图标内容，为 null 时使用默认图标
 * @param extra 描述下方的附加内容（如操作按钮）
 */
@Composable
fun NativeEmpty(
  text: String = NativeThemeDefaults.locale.emptyDescription,
  modifier: Modifier = Modifier,
  iconColor: Color = NativeThemeDefaults.palette.textDisabled,
  textColor: Color = iconColor,
  verticalPadding: Dp = 0.dp,
  size: NativeEmptySize = NativeEmptySize.Medium,
  showIcon: Boolean = true,
  showDescription: Boolean = true,
  icon: (@Composable (color: Color, size: Dp) -> Unit)? = null,
  extra: @Composable (() -> Unit)? = null,
) {
  // Full width lets the horizontal centring below place content in the middle of the parent, not
  // of the content.
  Column(
    modifier = modifier
      .fillMaxWidth()
      .padding(vertical = verticalPadding),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    if (showIcon) {
      // The box fixes the icon slot at iconSize, so a custom icon is centred in the same footprint
      // as the default one.
      Box(modifier = Modifier.size(size.iconSize), contentAlignment = Alignment.Center) {
        if (icon != null) {
          icon(iconColor, size.iconSize)
        } else {
          NativeEmptyIcon(color = iconColor, modifier = Modifier.size(size.iconSize))
        }
      }
    }
    if (showDescription) {
      // The 8dp gap appears only when an icon sits above, so a text-only state starts flush with
      // the top padding.
      if (showIcon) Spacer(Modifier.height(8.dp))
      // Line height is 1.5 times the font size, so a 14sp font gets 21sp lines and wrapped
      // descriptions stay evenly spaced.
      val lineHeight = (size.fontSize.value * 1.5f).sp
      Text(
        text = text,
        color = textColor,
        fontSize = size.fontSize,
        textAlign = TextAlign.Center,
        lineHeight = lineHeight,
      )
    }
    if (extra != null) {
      // This 12dp gap is always added before extra, even when both icon and description are
      // hidden.
      Spacer(Modifier.height(12.dp))
      extra()
    }
  }
}

/**
 * 空状态单色图标
 *
 * 通过 [ColorFilter.tint] 统一着色。
 */
@Composable
fun NativeEmptyIcon(
  color: Color,
  modifier: Modifier = Modifier,
) {
  // A null content description makes accessibility services treat the image as decorative.
  Image(
    painter = painterResource(Res.drawable.empty),
    contentDescription = null,
    modifier = modifier,
    colorFilter = ColorFilter.tint(color),
  )
}
