/*
 * Draws a horizontal row of rating items and turns pointer hover, press and tap into a rating
 * value. The shown value is picked from a clearing flag, a hover preview, the committed model
 * value and 0, in that order. The model value comes from `value` in controlled mode, or from
 * internal state seeded by `defaultValue` otherwise. Commits go through commitDerived and
 * updateValue, which can clear the rating, notify callbacks and trigger the enclosing form item.
 * Each item stacks an inactive icon, a fading full active icon and a left-half-clipped active
 * icon.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import org.jetbrains.compose.resources.painterResource
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.generated.resources.Res
import xyz.valmevex.compose.nativeui.generated.resources.rate_star
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * 评分组件。
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun NativeRate(
    modifier: Modifier = Modifier,
    allowHalf: Boolean = false,
    count: Int = 5,
    value: Float? = null,
    controlled: Boolean = false,
    defaultValue: Float? = null,
    readonly: Boolean = false,
    size: NativeRateSize? = null,
    clearable: Boolean = false,
    color: Color? = null,
    onClear: (() -> Unit)? = null,
    onUpdateValue: ((Float?) -> Unit)? = null,
    icon: (@Composable (Int) -> Unit)? = null
) {
    val motion = NativeThemeDefaults.motion
    val tokens = NativeThemeDefaults.semantic.rate
    val density = LocalDensity.current
    val formItemState = LocalNativeFormItemState.current
    val latestOnClear by rememberUpdatedState(onClear)
    val latestOnUpdateValue by rememberUpdatedState(onUpdateValue)

    val rateDefaults = NativeThemeDefaults.componentDefaults.rate

    // Any non-null `value` turns on controlled mode even when `controlled` is false. Controlled
    // mode with a null `value` shows 0 stars.
    val isControlledResolved = controlled || value != null
    // The size is resolved in this order: the explicit argument, then the enclosing form item's
    // size, then the theme's rate default, then Medium.
    val effectiveSize = size
        ?: formItemState?.size?.toRateSize()
        ?: rateDefaults?.size?.toRateSize()
        ?: NativeRateSize.Medium
    val itemSize = remember(effectiveSize, tokens) {
        when (effectiveSize) {
            NativeRateSize.Small -> tokens.itemSizeSmall
            NativeRateSize.Medium -> tokens.itemSizeMedium
            NativeRateSize.Large -> tokens.itemSizeLarge
            is NativeRateSize.Custom -> effectiveSize.size
        }
    }
    // The item width in pixels is what deriveValue splits in half, so it must use the current
    // density.
    val itemPx = with(density) { itemSize.toPx() }
    // A negative count renders no items. It is also the upper bound when currentValue is clamped.
    val safeCount = count.coerceAtLeast(0)
    val inactiveColor = tokens.itemColor
    val activeColor = color ?: tokens.itemColorActive

    // `remember` has no key, so `defaultValue` is read only on first composition and later changes
    // to it are ignored.
    var uncontrolledValue by remember { mutableStateOf(defaultValue) }
    // A non-null `value` already forces controlled mode, so in practice the uncontrolled branch
    // reads uncontrolledValue.
    val mergedModelValue = if (isControlledResolved) value else (value ?: uncontrolledValue)
    var hoverValue by remember { mutableStateOf<Float?>(null) }
    // An index of -1 means no item is hovered or pressed. The Exit handler and the clear path
    // reset to it.
    var hoverIndex by remember { mutableIntStateOf(-1) }
    var pressedIndex by remember { mutableIntStateOf(-1) }
    // 标记本次交互是否触发了零值清空，阻止 hover 恢复显示旧值
    var isClearing by remember { mutableStateOf(false) }
    // 追踪最新已提交的值，用于 onTap 中判断是否清空（避免读取已被重置的 hoverValue）
    var lastCommittedValue by remember { mutableStateOf(mergedModelValue) }

    // Keeps lastCommittedValue in step when the model value changes from outside, for example when
    // a parent pushes a new controlled value.
    LaunchedEffect(mergedModelValue) {
        lastCommittedValue = mergedModelValue
    }

    // Example: count 5 with a model value of 7 and no hover shows 5. When isClearing is set, the
    // display is 0 even if a hover value remains.
    val currentValue = (if (isClearing) 0f else hoverValue ?: mergedModelValue ?: 0f).coerceIn(0f, safeCount.toFloat())

    // 根据指针横坐标推算值：允许半星时，左半边为半星，右半边为整星
    fun deriveValue(index: Int, pointerX: Float): Float {
        // Without half steps, any point on item index 2 gives 3.
        if (!allowHalf) {
            return index + 1f
        }
        // Example: itemPx 20 on index 2. x = 9 gives 2.5, and x = 10 gives 3.
        return if (pointerX >= itemPx / 2f) index + 1f else index + 0.5f
    }

    // 生成并提交值。用于 pointerInput 闭包内部（交互回调上下文）。
    fun updateValue(next: Float?) {
        // In controlled mode nothing is stored here; the new value appears only if the caller
        // feeds it back through `value`.
        if (!isControlledResolved) {
            uncontrolledValue = next
        }
        // Set at once so a quick second tap compares against the new value before the
        // LaunchedEffect has run.
        lastCommittedValue = next
        latestOnUpdateValue?.invoke(next)
        // Every commit, clears included, fires the form item's change trigger and then its input
        // trigger.
        formItemState?.triggerChange()
        formItemState?.triggerInput()
    }

    // 公共 tap 逻辑：判断是否点在已选区域 → 清空或提交
    fun commitDerived(idx: Int, derived: Float) {
        // Compares against the last commit, not hoverValue, because onPress has already set
        // hoverValue to this same derived value.
        val currentDisplayed = lastCommittedValue
        // The 0.01 tolerance absorbs float error. Example: clearable, committed 3, tapping the
        // full third star derives 3, so the rating clears. Without `clearable` the same tap
        // commits 3 again.
        val shouldClear = clearable && currentDisplayed != null && abs(derived - currentDisplayed) < 0.01f
        hoverIndex = idx
        hoverValue = derived
        if (shouldClear) {
            // isClearing pins the display to 0 and makes Move events ignored until an Enter or a
            // new press resets it.
            isClearing = true
            latestOnClear?.invoke()
            updateValue(null)
            // 清除 hover，避免点击后依然显示旧值
            hoverValue = null
            hoverIndex = -1
        } else {
            isClearing = false
            updateValue(derived)
        }
    }

    Row(
        modifier = modifier
            .onPointerEvent(PointerEventType.Exit) {
                hoverValue = null
                hoverIndex = -1
                pressedIndex = -1
            },
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        for (i in 0 until safeCount) {
            // The 0.001 margin allows for float error. Example: currentValue 2.5 at i = 2 is not
            // full (2.5 < 2.999) but is half active (2.5 ≥ 2.499).
            val fullActive = currentValue >= i + 1 - 0.001f
            val halfActive = !fullActive && allowHalf && currentValue >= i + 0.5f - 0.001f
            val isHovered = i == hoverIndex
            val isPressed = i == pressedIndex

            // Each item animates its own alpha, and the index in each label keeps the animations
            // apart.
            val fullActiveAlpha by animateFloatAsState(
                targetValue = if (fullActive) 1f else 0f,
                animationSpec = tween(durationMillis = motion.durationMid),
                label = "nativeRateFullActiveAlpha$i"
            )
            val halfActiveAlpha by animateFloatAsState(
                targetValue = if (halfActive) 1f else 0f,
                animationSpec = tween(durationMillis = motion.durationMid),
                label = "nativeRateHalfActiveAlpha$i"
            )

            // Press takes priority over hover. Readonly items never scale.
            val targetScale = when {
                readonly -> 1f
                isPressed -> 0.96f
                isHovered -> 1.05f
                else -> 1f
            }
            val animatedScale by animateFloatAsState(
                targetValue = targetScale,
                animationSpec = tween(durationMillis = motion.durationFast),
                label = "nativeRateScale$i"
            )

            // Whole-item tap detection is used only without half steps. With allowHalf, the two
            // half boxes inside the item handle taps instead.
            val tapHandled = !readonly && !allowHalf
            val baseItemModifier = Modifier
                .size(itemSize)
                .graphicsLayer {
                    scaleX = animatedScale
                    scaleY = animatedScale
                }
                .then(if (readonly) Modifier else Modifier.pointerHoverIcon(PointerIcon.Hand))
                .onPointerEvent(PointerEventType.Enter) {
                    if (readonly) return@onPointerEvent
                    isClearing = false
                    hoverIndex = i
                }
                .onPointerEvent(PointerEventType.Move) { event ->
                    if (readonly || isClearing) return@onPointerEvent
                    hoverIndex = i
                    // If the event has no pointer change, x falls back to itemPx, which
                    // deriveValue reads as the right half and so a full star.
                    val x = event.changes.firstOrNull()?.position?.x ?: itemPx
                    hoverValue = deriveValue(i, x)
                }
                .then(
                    if (!tapHandled) Modifier
                    else Modifier.pointerInput(i, clearable, mergedModelValue) {
                        detectTapGestures(
                            onPress = { offset ->
                                isClearing = false
                                pressedIndex = i
                                hoverIndex = i
                                hoverValue = deriveValue(i, offset.x)
                                tryAwaitRelease()
                                if (pressedIndex == i) {
                                    pressedIndex = -1
                                }
                            },
                            onTap = {
                                commitDerived(i, (i + 1).toFloat())
                            }
                        )
                    }
                )

            Box(
                modifier = baseItemModifier,
                contentAlignment = Alignment.Center
            ) {
                val outerTapHandled = !readonly && allowHalf
                if (outerTapHandled) {
                    // Two equal-weight halves fill the item. The left half previews and commits i
                    // + 0.5, and the right half does the same with i + 1.
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .pointerInput(i, clearable, mergedModelValue) {
                                    detectTapGestures(
                                        onPress = {
                                            isClearing = false
                                            pressedIndex = i
                                            hoverIndex = i
                                            hoverValue = i + 0.5f
                                            tryAwaitRelease()
                                            if (pressedIndex == i) {
                                                pressedIndex = -1
                                            }
                                        },
                                        onTap = {
                                            commitDerived(i, i + 0.5f)
                                        }
                                    )
                                }
                        )
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .pointerInput(i, clearable, mergedModelValue) {
                                    detectTapGestures(
                                        onPress = {
                                            isClearing = false
                                            pressedIndex = i
                                            hoverIndex = i
                                            hoverValue = i + 1f
                                            tryAwaitRelease()
                                            if (pressedIndex == i) {
                                                pressedIndex = -1
                                            }
                                        },
                                        onTap = {
                                            commitDerived(i, (i + 1).toFloat())
                                        }
                                    )
                                }
                        )
                    }
                }

                // The inactive icon is always drawn as the base layer, and the active layers are
                // drawn over it.
                CompositionLocalProvider(LocalContentColor provides inactiveColor) {
                    NativeRateItemIcon(index = i, icon = icon)
                }

                // The layer stays composed while its alpha fades out after the item stops being
                // full.
                if (fullActive || fullActiveAlpha > 0.001f) {
                    CompositionLocalProvider(LocalContentColor provides activeColor) {
                        Box(modifier = Modifier.alpha(fullActiveAlpha)) {
                            NativeRateItemIcon(index = i, icon = icon)
                        }
                    }
                }

                if (halfActive || halfActiveAlpha > 0.001f) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .alpha(halfActiveAlpha)
                            .drawWithContent {
                                // Clips drawing to the left half of the item, so only that half
                                // shows the active colour.
                                val halfWidth = this.size.width / 2f
                                val maskHeight = this.size.height
                                clipRect(left = 0f, top = 0f, right = halfWidth, bottom = maskHeight) {
                                    this@drawWithContent.drawContent()
                                }
                            },
                        contentAlignment = Alignment.TopStart
                    ) {
                        // requiredSize keeps the icon at full item size inside the clipped box, so
                        // the clip cuts the icon instead of shrinking it.
                        Box(
                            modifier = Modifier.requiredSize(itemSize),
                            contentAlignment = Alignment.Center
                        ) {
                            CompositionLocalProvider(LocalContentColor provides activeColor) {
                                NativeRateItemIcon(index = i, icon = icon)
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun NativeRateItemIcon(
    index: Int,
    icon: (@Composable (Int) -> Unit)?
) {
    // A custom icon gets the item index and shows the inactive or active colour only if it reads
    // LocalContentColor. The default star is tinted with LocalContentColor.
    if (icon != null) {
        icon(index)
    } else {
        Icon(
            painter = painterResource(Res.drawable.rate_star),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            tint = LocalContentColor.current
        )
    }
}

/**
 * Form sizes map onto the three rate sizes, with Tiny mapping to Small.
 */
private fun NativeSize.toRateSize(): NativeRateSize {
    return when (this) {
        NativeSize.Tiny -> NativeRateSize.Small
        NativeSize.Small -> NativeRateSize.Small
        NativeSize.Medium -> NativeRateSize.Medium
        NativeSize.Large -> NativeRateSize.Large
    }
}
