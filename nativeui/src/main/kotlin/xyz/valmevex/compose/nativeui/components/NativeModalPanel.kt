/*
 * Renders the visible modal panel. An outer layer fades and scales it around a computed transform
 * origin, a padding box reserves room for the shadow, and an inner panel is capped in size, draws
 * the box shadow and writes its measured size into the shared drag state. The drag modifier built
 * from that state goes to the chosen preset (card, dialog/confirm or bare body) and also backs the
 * NativeModalScope given to body content. The layer rectangle used for the transform origin reads
 * dragState.panelSize, which is set by the onSizeChanged callback after a measurement.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.draw.drawWithCache
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import xyz.valmevex.compose.nativeui.core.NativeCardSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

@Composable
internal fun NativeModalPanel(
    modifier: Modifier,
    preset: NativeModalPreset,
    panelAlpha: Float,
    panelScale: Float,
    transformOrigin: NativeModalTransformOrigin,
    mouseOriginInWindow: Offset?,
    panelWindowOffset: IntOffset,
    width: Dp,
    maxPanelWidth: Dp,
    maxPanelHeight: Dp,
    draggable: Boolean,
    dragBounds: NativeModalDragBounds,
    dragState: NativeModalDragState,
    panelBase: IntOffset,
    windowSize: IntSize,
    closable: Boolean,
    title: String?,
    text: String?,
    positiveText: String?,
    negativeText: String?,
    dialogType: NativeDialogType,
    showIcon: Boolean,
    cardSize: NativeCardSize,
    bordered: Boolean,
    segmented: NativeCardSegmented,
    contentScrollable: Boolean,
    contentHeight: Dp?,
    onClose: () -> Unit,
    onPositiveClick: () -> Unit,
    onNegativeClick: () -> Unit,
    header: @Composable (RowScope.() -> Unit)?,
    headerExtra: @Composable (RowScope.() -> Unit)?,
    footer: @Composable (BoxScope.() -> Unit)?,
    action: @Composable (RowScope.() -> Unit)?,
    body: @Composable (NativeModalScope.() -> Unit)?,
) {
    val metrics = NativeThemeDefaults.metrics
    val tokens = NativeThemeDefaults.semantic.modal
    val popupDensity = LocalDensity.current
    // The shadow inset is rounded to whole pixels with the current density, so the layer offset
    // and size computed below match the padding added around the panel.
    val popupShadowInsetPx = with(popupDensity) { NativeModalPopupShadowInset.roundToPx() }
    // An explicit width wins. Otherwise Dialog and Confirm get 446.dp, while Card and None use
    // NativeModalDefaultMaxWidth. Either result is capped by maxPanelWidth further down.
    val panelWidth = if (width.isSpecified) {
        width
    } else if (preset == NativeModalPreset.Dialog || preset == NativeModalPreset.Confirm) {
        446.dp
    } else {
        NativeModalDefaultMaxWidth
    }
    val dragModifier = Modifier.nativeModalDraggable(
        enabled = draggable,
        dragBounds = dragBounds,
        dragState = dragState,
        rootOrigin = panelBase,
        windowSize = windowSize,
    )
    // remember is keyed on the modifier, so a new NativeModalScope is built only when dragModifier
    // is not equal to the previous one. Otherwise body content keeps the same scope across
    // recompositions.
    val scope = remember(dragModifier) { NativeModalScope(dragModifier) }
    val animatedPopupInset = popupShadowInsetPx
    // The layer rectangle is the panel rectangle grown by the inset on every side, matching the
    // outer Box that includes the shadow padding. For example, a panel at (100, 80) sized 400x200
    // with a 24px inset gives a layer at (76, 56) sized 448x248.
    val animatedLayerWindowOffset = panelWindowOffset - IntOffset(animatedPopupInset, animatedPopupInset)
    val animatedLayerSize = IntSize(
        width = dragState.panelSize.width + animatedPopupInset * 2,
        height = dragState.panelSize.height + animatedPopupInset * 2,
    )
    // The origin is resolved against this layer rectangle, not the whole window, so a given mouse
    // position is mapped into the same box that graphicsLayer scales.
    val panelTransformOrigin = resolveNativeModalTransformOrigin(
        transformOrigin = transformOrigin,
        mouseOriginInWindow = mouseOriginInWindow,
        rootOrigin = animatedLayerWindowOffset,
        windowSize = animatedLayerSize,
    )

    // Alpha and scale are applied in a graphics layer, so the animation changes only drawing.
    // Layout size and measured panel size stay unscaled.
    Box(
        modifier = modifier.graphicsLayer {
            alpha = panelAlpha
            scaleX = panelScale
            scaleY = panelScale
            this.transformOrigin = panelTransformOrigin
        },
    ) {
        Box(modifier = Modifier.padding(NativeModalPopupShadowInset)) {
            // width() sets the panel to panelWidth but never wider than maxPanelWidth, and
            // heightIn limits its height to maxPanelHeight.
            val innerPanelModifier = Modifier
                .width(panelWidth.coerceAtMost(maxPanelWidth))
                .widthIn(max = maxPanelWidth)
                .heightIn(max = maxPanelHeight)

            // The measured size is stored in dragState. It feeds animatedLayerSize on the next
            // composition and is shared with the drag modifier through the same state object.
            val modalPanelModifier = innerPanelModifier
                .onSizeChanged { size -> dragState.panelSize = size }
                .drawWithCache {
                    nativeModalBoxShadowDrawWithCache(
                        radius = metrics.radiusMedium,
                        color = tokens.boxShadow,
                    )
                }

            // Consumes clicks on the panel itself without a visual indication.
            val panelInteractionSource = remember { MutableInteractionSource() }
            Box(
                modifier = modalPanelModifier.clickable(
                    interactionSource = panelInteractionSource,
                    indication = null,
                    onClick = {},
                ),
            ) {
                when (preset) {
                    NativeModalPreset.Card -> NativeModalCardPreset(
                        modifier = Modifier.fillMaxWidth(),
                        title = title,
                        text = text,
                        size = cardSize,
                        bordered = bordered,
                        segmented = segmented,
                        contentScrollable = contentScrollable,
                        contentHeight = contentHeight,
                        closable = closable,
                        draggableModifier = dragModifier,
                        onClose = onClose,
                        header = header,
                        headerExtra = headerExtra,
                        footer = footer,
                        body = body,
                        scope = scope,
                    )

                    // Both presets share NativeDialogCard. showShadow is false because the panel
                    // modifier already draws the shadow. The header and action slots are wrapped
                    // in a Row to give them their RowScope receiver, and the body slot is invoked
                    // with the modal scope as its receiver.
                    NativeModalPreset.Dialog,
                    NativeModalPreset.Confirm,
                    -> NativeDialogCard(
                        modifier = Modifier.fillMaxWidth(),
                        dialogType = dialogType,
                        title = title,
                        text = text,
                        positiveText = positiveText,
                        negativeText = negativeText,
                        closable = closable,
                        bordered = bordered,
                        showShadow = false,
                        showIcon = showIcon,
                        dragModifier = dragModifier,
                        onPositiveClick = onPositiveClick,
                        onNegativeClick = onNegativeClick,
                        onClose = onClose,
                        header = header?.let { headerSlot -> @Composable { Row { headerSlot() } } },
                        action = action?.let { actionSlot -> @Composable { Row { actionSlot() } } },
                        body = body?.let { bodySlot -> @Composable { scope.bodySlot() } },
                    )

                    // The None preset adds no chrome. Its layer does not clip, so body content may
                    // draw outside its bounds, and it gets bodyMedium text in the modal text
                    // color. With a null body the panel stays empty but is still sized and
                    // shadowed.
                    NativeModalPreset.None -> Box(modifier = Modifier.graphicsLayer(clip = false)) {
                        ProvideTextStyle(
                            value = MaterialTheme.typography.bodyMedium.copy(
                                color = tokens.textColor,
                            ),
                        ) {
                            body?.invoke(scope)
                        }
                    }
                }
            }
        }
    }
}
