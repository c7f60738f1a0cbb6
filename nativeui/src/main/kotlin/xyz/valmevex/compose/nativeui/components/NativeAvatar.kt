/*
 * Draws avatars that show an image, fitted text or custom content inside a shape clipped to a
 * round or cornered outline, and groups that line such avatars up in a row or column. Each
 * NativeAvatar resolves its size, roundness and border from its own arguments first. It then falls
 * back to a group context, then a tag roundness local, then theme defaults. NativeAvatarGroup
 * supplies its size through LocalNativeAvatarGroupContext, so every avatar inside takes that size
 * and a round shape. The gap between children animates to zero while the pointer hovers if
 * expandOnHover is set. NativeAvatarText measures its string once and shrinks it with a graphics
 * layer to fit the avatar.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Null unless a provider sets it. When non-null it becomes the default roundness and makes an
 * avatar without an explicit size or group fill its parent instead of taking a fixed size.
 */
public val LocalNativeAvatarTagRound: ProvidableCompositionLocal<Boolean?> = compositionLocalOf { null }

/**
 * Non-null only beneath the NativeAvatarGroup overloads below, which provide it with the group's
 * resolved size.
 */
private val LocalNativeAvatarGroupContext = compositionLocalOf<NativeAvatarGroupContext?> { null }

/**
 * Text overload: passes no src, so the delegate always takes the content branch and renders
 * NativeAvatarText with the inherited text color and style.
 */
@Composable
public fun NativeAvatar(
    text: String,
    modifier: Modifier = Modifier,
    size: NativeSize? = null,
    customSize: Dp? = null,
    round: Boolean? = null,
    circle: Boolean? = null,
    bordered: Boolean? = null,
    color: Color? = null,
    textColor: Color? = null,
) {
    NativeAvatar(
        modifier = modifier,
        size = size,
        customSize = customSize,
        round = round,
        circle = circle,
        bordered = bordered,
        color = color,
        textColor = textColor,
    ) {
        NativeAvatarText(text = text)
    }
}

/**
 * Shows the image when src is not blank; otherwise it shows content. The box is filled with the
 * background color and optionally bordered in either case.
 */
@Composable
public fun NativeAvatar(
    modifier: Modifier = Modifier,
    size: NativeSize? = null,
    customSize: Dp? = null,
    src: String? = null,
    fallbackSrc: String? = null,
    objectFit: NativeAvatarObjectFit? = NativeAvatarObjectFit.Fill,
    lazy: Boolean = false,
    round: Boolean? = null,
    circle: Boolean? = null,
    bordered: Boolean? = null,
    color: Color? = null,
    textColor: Color? = null,
    onLoad: (() -> Unit)? = null,
    onError: (() -> Unit)? = null,
    placeholder: (@Composable () -> Unit)? = null,
    fallback: (@Composable () -> Unit)? = null,
    content: (@Composable () -> Unit)? = null,
) {
    val avatar = NativeThemeDefaults.semantic.avatar
    val defaults = NativeThemeDefaults.componentDefaults.avatar
    val groupContext = LocalNativeAvatarGroupContext.current
    val tagRound = LocalNativeAvatarTagRound.current
    // Precedence is customSize, then group size, then size or the theme default mapped through
    // nativeAvatarSize. For example, size = Large inside a 32dp group still yields 32dp.
    val resolvedSize =
        customSize
            ?: groupContext?.size
            ?: nativeAvatarSize(size ?: defaults?.size, avatar.heightMedium)
    // Any group forces a round shape. Otherwise an explicit true for round or circle wins. If both
    // are null it falls back to tagRound, then defaults, then false. For example, round = false
    // with circle = null gives a cornered shape even when tagRound is true.
    val resolvedRound =
        groupContext != null ||
            if (round == null && circle == null) {
                tagRound ?: defaults?.round ?: false
            } else {
                round == true || circle == true
            }
    val resolvedBordered = bordered ?: groupContext?.bordered ?: defaults?.bordered ?: false
    val shape = nativeAvatarShape(round = resolvedRound, radius = avatar.borderRadius)
    val backgroundColor = color ?: avatar.color
    val resolvedTextColor = textColor ?: avatar.textColor
    // True only when a tag roundness is provided, no size or customSize is passed, and no group
    // encloses the avatar. In that case the box fills its parent rather than using resolvedSize.
    val inheritTagSize = tagRound != null && customSize == null && size == null && groupContext == null
    // Last laid-out pixel size. It is null until the first layout pass, so the first image request
    // gets no raster size.
    var avatarPixelSize by remember { mutableStateOf<IntSize?>(null) }
    // Remembered so the same callback instance is passed to onSizeChanged on every recomposition.
    val onSize = remember { { value: IntSize -> avatarPixelSize = value } }

    // Size comes before onSizeChanged so the reported size is the resolved one. Clip comes before
    // background so the fill follows the shape, and the border reuses that shape.
    Box(
        modifier = modifier
            .then(if (inheritTagSize) Modifier.fillMaxSize() else Modifier.requiredSize(resolvedSize))
            .onSizeChanged(onSize)
            .clip(shape)
            .background(backgroundColor)
            .then(
                if (resolvedBordered) {
                    Modifier.border(avatar.borderWidth, avatar.borderColor, shape)
                } else {
                    Modifier
                },
            ),
        contentAlignment = Alignment.Center,
    ) {
        // A null, empty or whitespace-only src falls through to the content branch. The fallback
        // slot is passed as the image's error content.
        if (!src.isNullOrBlank()) {
            NativeImageRasterized(
                src = src,
                modifier = Modifier.fillMaxSize(),
                fallbackSrc = fallbackSrc,
                objectFit = toNativeImageObjectFit(objectFit ?: NativeAvatarObjectFit.Fill),
                lazy = lazy,
                // The avatar image is not an interactive picture: no preview opens from it.
                previewDisabled = true,
                rasterSize = avatarPixelSize?.nativeAvatarRasterSize(),
                onLoad = onLoad,
                onError = onError,
                placeholder = placeholder,
                error = fallback,
            )
        } else {
            // Content sees the text color both as LocalContentColor and in the merged text style.
            // A null content leaves just the colored shape.
            CompositionLocalProvider(LocalContentColor provides resolvedTextColor) {
                ProvideTextStyle(
                    LocalTextStyle.current.merge(
                        TextStyle(
                            color = resolvedTextColor,
                            fontSize = avatar.fontSize,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center,
                        ),
                    ),
                ) {
                    content?.invoke()
                }
            }
        }
    }
}

/**
 * Lays the string out on one line without wrapping. It then draws it at its natural size, scaled
 * down around its center so it fits inside the available box.
 */
@Composable
public fun NativeAvatarText(text: String, modifier: Modifier = Modifier) {
    val avatar = NativeThemeDefaults.semantic.avatar
    val textMeasurer = rememberTextMeasurer()

    BoxWithConstraints(
        modifier = modifier.fillMaxSize(),
        propagateMinConstraints = false,
        contentAlignment = Alignment.Center,
    ) {
        val density = LocalDensity.current
        val currentTextStyle = LocalTextStyle.current.merge(
            TextStyle(
                color = LocalContentColor.current,
                fontSize = avatar.fontSize,
                textAlign = TextAlign.Center,
                lineHeight = avatar.fontSize * 1.25f,
            ),
        )
        // Empty text is measured as a single space so the measurement still has line height. The
        // rendered Text keeps the original string. Remeasures only when text, style or density
        // change.
        val measuredText = remember(text, currentTextStyle, density) {
            textMeasurer.measure(
                text = AnnotatedString(text.ifEmpty { " " }),
                style = currentTextStyle,
                softWrap = false,
                overflow = TextOverflow.Clip,
                maxLines = 1,
            )
        }
        val availableWidth = maxWidth
        val availableHeight = maxHeight
        // Shrink the text to fit 90% of the avatar, never scaling it up.
        val textScale = remember(availableWidth, availableHeight, measuredText, density) {
            // Example at density 2 with a 32dp avatar (64px) and text measuring 100x30px: the
            // width ratio is 64/100 × 0.9 = 0.576 and the height ratio is 64/30 × 0.9 = 1.92, so
            // the scale is 0.576. Zero sizes are lifted to 1 to avoid dividing by zero.
            val contentWidth = with(density) { availableWidth.toPx() }.coerceAtLeast(1f)
            val contentHeight = with(density) { availableHeight.toPx() }.coerceAtLeast(1f)
            val scale = (contentWidth / measuredText.size.width.coerceAtLeast(1).toFloat()) * 0.9f
            minOf(scale, (contentHeight / measuredText.size.height.coerceAtLeast(1).toFloat()) * 0.9f, 1f)
        }
        // Required sizes equal the unscaled measurement, so the Text lays out at full size
        // regardless of the avatar's constraints. Only the graphics layer shrinks it visually.
        val scaledWidth = with(density) { measuredText.size.width.coerceAtLeast(1).toDp() }
        val scaledHeight = with(density) { measuredText.size.height.coerceAtLeast(1).toDp() }
        Text(
            text = text,
            modifier = Modifier
                .requiredWidth(scaledWidth)
                .requiredHeight(scaledHeight)
                .graphicsLayer(scaleX = textScale, scaleY = textScale),
            style = currentTextStyle,
            softWrap = false,
            overflow = TextOverflow.Clip,
            maxLines = 1,
        )
    }
}

/**
 * List overload: splits options by max into shown avatars plus one rest slot, calling the avatar
 * scope once per shown option.
 */
@Composable
public fun NativeAvatarGroup(
    options: List<NativeAvatarGroupOption>,
    modifier: Modifier = Modifier,
    max: Int? = null,
    size: NativeSize? = null,
    customSize: Dp? = null,
    vertical: Boolean = false,
    expandOnHover: Boolean = false,
    avatar: @Composable NativeAvatarGroupAvatarScope.() -> Unit = { NativeAvatarGroupAvatarDefault() },
    rest: @Composable NativeAvatarGroupRestScope.() -> Unit = { NativeAvatarGroupRestDefault() },
) {
    val avatarTokens = NativeThemeDefaults.semantic.avatar
    val resolvedSize = customSize ?: nativeAvatarSize(size, avatarTokens.heightMedium)
    // Example with 5 options and max = 3: two avatars are shown and the rest slot receives the
    // remaining three. With exactly 3 options all are shown and the rest slot is skipped.
    val displayedOptions = options.nativeAvatarGroupDisplayedOptions(max)
    val restOptions = options.nativeAvatarGroupRestOptions(max)
    // Changes only through the pointer enter and exit handlers, which are attached only when
    // expandOnHover is true.
    var isHovered by remember { mutableStateOf(false) }
    val gap by animateDpAsState(
        targetValue = if (expandOnHover && isHovered) 0.dp else avatarTokens.groupGap,
        label = "NativeAvatarGroupGap",
    )

    // The context carries only the size. Each NativeAvatar inside reads it and overrides its own
    // size and shape with this size and a round shape.
    CompositionLocalProvider(LocalNativeAvatarGroupContext provides NativeAvatarGroupContext(size = resolvedSize)) {
        NativeAvatarGroupLayout(
            modifier = modifier
                .then(
                    if (expandOnHover) {
                        Modifier
                            .onPointerEvent(PointerEventType.Enter) { isHovered = true }
                            .onPointerEvent(PointerEventType.Exit) { isHovered = false }
                    } else {
                        Modifier
                    },
                ),
            vertical = vertical,
            gap = gap,
        ) {
            displayedOptions.forEach { option ->
                NativeAvatarGroupAvatarScope(option = option).avatar()
            }
            if (restOptions.isNotEmpty()) {
                // rest always equals the size of options.
                NativeAvatarGroupRestScope(options = restOptions, rest = restOptions.size).rest()
            }
        }
    }
}

/**
 * Slot overload: same sizing, hover gap and layout as the list version, but the caller supplies
 * the children and no max split happens.
 */
@Composable
public fun NativeAvatarGroup(
    modifier: Modifier = Modifier,
    size: NativeSize? = null,
    customSize: Dp? = null,
    vertical: Boolean = false,
    expandOnHover: Boolean = false,
    content: @Composable () -> Unit,
) {
    val avatarTokens = NativeThemeDefaults.semantic.avatar
    val resolvedSize = customSize ?: nativeAvatarSize(size, avatarTokens.heightMedium)
    var isHovered by remember { mutableStateOf(false) }
    val gap by animateDpAsState(
        targetValue = if (expandOnHover && isHovered) 0.dp else avatarTokens.groupGap,
        label = "NativeAvatarGroupSlotGap",
    )

    CompositionLocalProvider(LocalNativeAvatarGroupContext provides NativeAvatarGroupContext(size = resolvedSize)) {
        NativeAvatarGroupLayout(
            modifier = modifier
                .then(
                    if (expandOnHover) {
                        Modifier
                            .onPointerEvent(PointerEventType.Enter) { isHovered = true }
                            .onPointerEvent(PointerEventType.Exit) { isHovered = false }
                    } else {
                        Modifier
                    },
                ),
            vertical = vertical,
            gap = gap,
        ) {
            content()
        }
    }
}

/**
 * Places children in composition order along one axis, centered on the cross axis. Each child's
 * zIndex equals its index, so later children draw above earlier ones where they overlap.
 */
@Composable
private fun NativeAvatarGroupLayout(
    modifier: Modifier,
    vertical: Boolean,
    gap: Dp,
    content: @Composable () -> Unit,
) {
    val density = LocalDensity.current
    val measurePolicy = remember(density, gap, vertical) {
        // Minimum constraints are cleared so each child keeps its own size. Maximum constraints
        // still bound every child.
        MeasurePolicy { measurables, constraints ->
            val placeables: List<Placeable> = measurables.map { measurable ->
                measurable.measure(constraints.copy(minWidth = 0, minHeight = 0))
            }
            val gapPx = with(density) { gap.roundToPx() }
            val mainSizes = placeables.map { placeable -> if (vertical) placeable.height else placeable.width }
            val crossSize = placeables.maxOfOrNull { placeable -> if (vertical) placeable.width else placeable.height } ?: 0
            val mainContentSize =
                if (placeables.isEmpty()) {
                    0
                } else {
                    // Sum of all child sizes plus one gap between each neighbor. For example,
                    // three 32px avatars with an 8px gap give 32 + 8 + 32 + 8 + 32 = 112px.
                    mainSizes.dropLast(1).sum() + gapPx * (placeables.lastIndex) + mainSizes.last()
                }
            // Clamped at zero so a gap large enough to be negative cannot produce a negative size.
            val totalWidth = (if (vertical) crossSize else mainContentSize).coerceAtLeast(0)
            val totalHeight = (if (vertical) mainContentSize else crossSize).coerceAtLeast(0)

            // The reported size is clamped to the constraints, but centering uses the unclamped
            // totals, so children can extend past a smaller layout.
            layout(
                width = totalWidth.coerceIn(constraints.minWidth, constraints.maxWidth),
                height = totalHeight.coerceIn(constraints.minHeight, constraints.maxHeight),
            ) {
                // Advances by each child's main-axis size plus the gap, matching the sum used for
                // mainContentSize.
                var cursor = 0
                placeables.forEachIndexed { index, placeable ->
                    if (vertical) {
                        placeable.placeRelative(
                            x = (totalWidth - placeable.width) / 2,
                            y = cursor,
                            zIndex = index.toFloat(),
                        )
                        cursor += placeable.height + gapPx
                    } else {
                        placeable.placeRelative(
                            x = cursor,
                            y = (totalHeight - placeable.height) / 2,
                            zIndex = index.toFloat(),
                        )
                        cursor += placeable.width + gapPx
                    }
                }
            }
        }
    }

    Layout(
        content = content,
        modifier = modifier,
        measurePolicy = measurePolicy,
    )
}

/**
 * Null and Medium both use the theme's medium height. Tiny and Small both map to 28dp, and Large
 * maps to 40dp.
 */
private fun nativeAvatarSize(size: NativeSize?, mediumSize: Dp): Dp =
    when (size) {
        null, NativeSize.Medium -> mediumSize
        NativeSize.Tiny -> 28.dp
        NativeSize.Small -> 28.dp
        NativeSize.Large -> 40.dp
    }

/**
 * A 50 percent corner radius makes a square avatar a circle; otherwise the theme radius is used in
 * dp.
 */
private fun nativeAvatarShape(round: Boolean, radius: Dp): Shape =
    if (round) RoundedCornerShape(50) else RoundedCornerShape(radius)

// Requests a raster at twice the laid-out pixel size, capped at 4096 per side.
private fun IntSize.nativeAvatarRasterSize(): IntSize =
    IntSize(
        width = (width * 2).coerceAtLeast(width).coerceAtMost(4096),
        height = (height * 2).coerceAtLeast(height).coerceAtMost(4096),
    )

/**
 * Maps each avatar fit to the image fit of the same name. Because the when is used as an
 * expression over the enum, a new constant fails compilation until it is mapped here.
 */
private fun toNativeImageObjectFit(objectFit: NativeAvatarObjectFit): NativeImageObjectFit =
    when (objectFit) {
        NativeAvatarObjectFit.Fill -> NativeImageObjectFit.Fill
        NativeAvatarObjectFit.Contain -> NativeImageObjectFit.Contain
        NativeAvatarObjectFit.Cover -> NativeImageObjectFit.Cover
        NativeAvatarObjectFit.None -> NativeImageObjectFit.None
        NativeAvatarObjectFit.ScaleDown -> NativeImageObjectFit.ScaleDown
    }

/**
 * A null, zero or negative max shows every option.
 */
private fun List<NativeAvatarGroupOption>.nativeAvatarGroupDisplayedOptions(max: Int?): List<NativeAvatarGroupOption> {
    val limit = max?.takeIf { it > 0 } ?: return this
    return when {
        // One slot is kept for the rest indicator. With max = 1 and 3 options nothing is shown and
        // all three go to rest.
        size > limit -> take((limit - 1).coerceAtLeast(0))
        // At exactly the limit no rest indicator is needed, so every option fits.
        size == limit -> take(limit)
        else -> this
    }
}

/**
 * Drops exactly as many as the displayed list takes, so the displayed and rest lists together
 * always cover every option without overlap.
 */
private fun List<NativeAvatarGroupOption>.nativeAvatarGroupRestOptions(max: Int?): List<NativeAvatarGroupOption> {
    val limit = max?.takeIf { it > 0 } ?: return emptyList()
    return if (size > limit) drop((limit - 1).coerceAtLeast(0)) else emptyList()
}
