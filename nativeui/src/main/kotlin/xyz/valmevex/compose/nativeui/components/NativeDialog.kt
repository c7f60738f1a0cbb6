/*
 * Renders a typed confirm dialog and the card it uses. NativeDialog resolves each optional text
 * and closing flag and hands the results to NativeModal with the Dialog preset. NativeDialogCard
 * stacks a header row, a body box and an action row, and a custom header, body or action slot
 * replaces the title, the text or the default buttons. The dialog type is read in two places:
 * nativeDialogIconResource picks the header icon, and nativeDialogIconColor picks the icon tint
 * and the positive button's fill and border.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import xyz.valmevex.compose.nativeui.generated.resources.Res
import xyz.valmevex.compose.nativeui.generated.resources.message_error
import xyz.valmevex.compose.nativeui.generated.resources.message_info
import xyz.valmevex.compose.nativeui.generated.resources.message_success
import xyz.valmevex.compose.nativeui.generated.resources.message_warning
import xyz.valmevex.compose.nativeui.theme.NativePalette
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * A confirm dialog: a [NativeModal] with the Dialog preset. Confirm and cancel run their own
 * callback only; closing by the close button, the mask or Escape calls [onDismiss].
 */
@Composable
fun NativeDialog(
    open: Boolean,
    title: String,
    content: String,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    onDismiss: () -> Unit,
    confirmText: String? = null,
    cancelText: String? = null,
    closable: Boolean? = null,
    closeOnEsc: Boolean? = null,
    closeOnClickOutside: Boolean? = null,
    dialogType: NativeDialogType = NativeDialogType.Default,
) {
    // defaults may be null, so each flag falls back from the argument to the theme default and
    // then to true. For example, closable = null with defaults.closable = false gives false, and
    // with no defaults it gives true.
    val defaults = NativeThemeDefaults.componentDefaults.dialog
    val locale = NativeThemeDefaults.locale
    // Each click lambda returns false after running its callback. onUpdateShow forwards only a
    // false value to onDismiss, so a change to shown never reaches it.
    NativeModal(
        show = open,
        preset = NativeModalPreset.Dialog,
        title = title,
        text = content,
        positiveText = confirmText ?: locale.dialogConfirmText,
        negativeText = cancelText ?: locale.dialogCancelText,
        dialogType = dialogType,
        closable = closable ?: defaults?.closable ?: true,
        closeOnEsc = closeOnEsc ?: defaults?.closeOnEsc ?: true,
        maskClosable = closeOnClickOutside ?: defaults?.closeOnClickOutside ?: true,
        onPositiveClick = { onConfirm(); false },
        onNegativeClick = { onCancel(); false },
        onUpdateShow = { if (!it) onDismiss() },
    )
}

/**
 * The card shown by the Dialog and Confirm presets: type icon, title or header, close button,
 * text or body, then the action slot or the negative and positive buttons.
 */
@Composable
internal fun NativeDialogCard(
    modifier: Modifier = Modifier,
    dialogType: NativeDialogType,
    title: String?,
    text: String?,
    positiveText: String?,
    negativeText: String?,
    closable: Boolean,
    bordered: Boolean,
    showShadow: Boolean,
    showIcon: Boolean,
    dragModifier: Modifier,
    onPositiveClick: () -> Unit,
    onNegativeClick: () -> Unit,
    onClose: () -> Unit,
    header: (@Composable () -> Unit)?,
    action: (@Composable () -> Unit)?,
    body: (@Composable () -> Unit)?,
) {
    val tokens = NativeThemeDefaults.semantic.dialog
    val palette = NativeThemeDefaults.palette
    val shape = RoundedCornerShape(NativeThemeDefaults.metrics.radiusMedium)
    // Order matters here. The shadow comes before the background so it sits beneath the fill, and
    // the border comes after the fill so it draws over it. The padding comes last, so content is
    // inset 28dp by 20dp while the fill and border cover the full bounds.
    Column(
        modifier = modifier
            .then(if (showShadow) Modifier.shadow(16.dp, shape, spotColor = tokens.panelShadow) else Modifier)
            .background(tokens.panelBackground, shape)
            .then(if (bordered) Modifier.border(1.dp, tokens.panelBorder, shape) else Modifier)
            .padding(horizontal = 28.dp, vertical = 20.dp),
    ) {
        // dragModifier is put only on the header row, so whatever it adds covers the icon, the
        // title and the close button but not the body or the actions.
        Row(modifier = dragModifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            val icon = nativeDialogIconResource(dialogType)
            // The Default type has no icon resource, so it shows neither the icon nor its 12dp
            // spacer even when showIcon is true.
            if (showIcon && icon != null) {
                Image(
                    painter = painterResource(icon),
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    colorFilter = ColorFilter.tint(nativeDialogIconColor(dialogType, palette)),
                )
                Spacer(Modifier.width(12.dp))
            }
            // The weight takes the width left after the icon and the close button, which pushes
            // the close button to the trailing edge.
            Box(modifier = Modifier.weight(1f)) {
                // A custom header takes precedence, and title is ignored whenever header is given.
                if (header != null) {
                    header()
                } else if (title != null) {
                    Text(text = title, color = palette.text, fontSize = 18.sp, fontWeight = FontWeight.Medium)
                }
            }
            if (closable) {
                // The 22dp clickable box gives a larger hit area around the 16dp drawn glyph.
                Box(
                    modifier = Modifier.size(22.dp).clickable(onClick = onClose),
                    contentAlignment = Alignment.Center,
                ) {
                    Canvas(Modifier.size(16.dp)) { drawCloseIcon(tokens.closeIcon) }
                }
            }
        }
        // The box is composed even when body and text are both null, so the 16dp gaps between
        // header and actions stay.
        Box(modifier = Modifier.padding(vertical = 16.dp)) {
            if (body != null) {
                body()
            } else if (text != null) {
                Text(text = text, color = palette.text, fontSize = 14.sp)
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End),
        ) {
            // An action slot replaces both default buttons, so negativeText and positiveText are
            // then ignored.
            if (action != null) {
                action()
            } else {
                // A null text leaves out that button, and both null leave an empty row. The
                // negative button comes first, so with End arrangement the positive button sits
                // rightmost.
                if (negativeText != null) {
                    NativeDialogActionButton(negativeText, palette.text, Color.Transparent, palette.border, onNegativeClick)
                }
                if (positiveText != null) {
                    // The type color fills and outlines the positive button, and the Default type
                    // gives palette.primary.
                    val color = nativeDialogIconColor(dialogType, palette)
                    NativeDialogActionButton(positiveText, Color.White, color, color, onPositiveClick)
                }
            }
        }
    }
}

/**
 * Draws a rounded, bordered button with centred 14sp text. The negative button passes a
 * transparent fill with palette.border, so only its outline shows.
 */
@Composable
private fun NativeDialogActionButton(
    text: String,
    textColor: Color,
    background: Color,
    border: Color,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(NativeThemeDefaults.metrics.radiusSmall)
    // clickable comes before padding, so the padding area also takes clicks.
    Box(
        modifier = Modifier
            .background(background, shape)
            .border(1.dp, border, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 5.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = text, color = textColor, fontSize = 14.sp)
    }
}

/**
 * Default returns null, and NativeDialogCard treats that as no icon.
 */
private fun nativeDialogIconResource(type: NativeDialogType): DrawableResource? =
    when (type) {
        NativeDialogType.Default -> null
        NativeDialogType.Info -> Res.drawable.message_info
        NativeDialogType.Success -> Res.drawable.message_success
        NativeDialogType.Warning -> Res.drawable.message_warning
        NativeDialogType.Error -> Res.drawable.message_error
    }

/**
 * Unlike the icon lookup, every type maps to a color. Default gets primary so the positive button
 * is tinted even when no icon is shown.
 */
private fun nativeDialogIconColor(type: NativeDialogType, palette: NativePalette): Color =
    when (type) {
        NativeDialogType.Default -> palette.primary
        NativeDialogType.Info -> palette.info
        NativeDialogType.Success -> palette.success
        NativeDialogType.Warning -> palette.warning
        NativeDialogType.Error -> palette.error
    }
