/*
 * Builds the root layout container. One remembered scroll state is bound to the optional layout
 * state under stateKey, to onScroll and to the optional controller, and the content area uses that
 * same state. The box draws its root-layer background and optional border in one rounded shape,
 * then clips its content. Its measured width is published to descendants through
 * LocalNativeLayoutContainerWidthPx, and the content is placed by NativeLayoutScrollableBoxFill.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp


/**
 * 带背景、可选边框与滚动的根布局容器。
 */
@Composable
fun NativeLayout(
	modifier: Modifier = Modifier,
	hasSider: Boolean = false,
	siderPlacement: NativeLayoutSiderPosition = NativeLayoutSiderPosition.Left,
	embedded: Boolean = false,
	inverted: Boolean = false,
	position: NativeLayoutPosition = NativeLayoutPosition.Static,
	bordered: Boolean = false,
	rounded: Dp = 0.dp,
	scrollable: Boolean = false,
	scrollbarMode: NativeLayoutScrollbarMode = NativeLayoutScrollbarMode.Native,
	onScroll: ((Int) -> Unit)? = null,
	controller: NativeLayoutScrollController? = null,
	state: NativeLayoutState? = null,
	stateKey: String? = "layout",
	content: @Composable BoxScope.() -> Unit,
) {
	// The colors are for the root layer and vary with the embedded and inverted flags.
	val layerColors = layoutLayerColors(
		NativeLayoutLayer.Root,
		embedded,
		inverted,
	)
	val rootShape = RoundedCornerShape(rounded)
	val scrollState = rememberScrollState()
	val positionedModifier = modifier.layoutRootPositionModifier(position)
	// This holds the measured width in pixels. It stays 0 until the first size change is reported.
	val containerWidthPx = remember { mutableIntStateOf(0) }

	// Both binders receive the same scrollState that the content scrolls with. Saved positions,
	// onScroll and controller commands therefore act on the visible scroll.
	BindNativeLayoutScrollState(
		scrollState = scrollState,
		scrollable = scrollable,
		state = state,
		stateKey = stateKey,
		onScroll = onScroll,
	)
	BindNativeLayoutScrollController(
		controller = controller,
		scrollable = scrollable,
		scrollState = scrollState,
	)
	// The background and border use the same rootShape, so their corners match. clipToBounds comes
	// last and clips content to the box's rectangular bounds.
	Box(
		modifier = positionedModifier
			.onSizeChanged { containerWidthPx.value = it.width }
			.background(
				color = layerColors.background,
				shape = rootShape,
			)
			.then(
				if (bordered) {
					Modifier.border(
						width = 1.dp,
						color = layerColors.border,
						shape = rootShape,
					)
				} else {
					Modifier
				},
			)
			.clipToBounds(),
	) {
		// The state is read inside the box's content, so a reported size change recomposes this
		// part and publishes the new width.
		val actualContainerWidthPx = containerWidthPx.value
		// A width of 0 is published as null, so descendants see null rather than 0 before the
		// first measurement.
		CompositionLocalProvider(
			LocalContentColor provides layerColors.text,
			LocalNativeLayoutContainerWidthPx provides actualContainerWidthPx.takeIf { it > 0 },
		) {
			NativeLayoutScrollableBoxFill(
				scrollable = scrollable,
				scrollbarMode = scrollbarMode,
				scrollState = scrollState,
				inverted = inverted,
				content = content,
			)
		}
	}
}
