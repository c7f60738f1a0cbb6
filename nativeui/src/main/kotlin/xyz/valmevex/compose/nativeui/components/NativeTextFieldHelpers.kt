/*
 * Groups private helpers behind the text field, text area and pair input composables: clearing a
 * field, password visibility, positional parameter forwarding, getter/setter pairs over Compose
 * state holders, and pair input focus, hover, focus ring and value handling. No helper keeps state
 * of its own. Each reads or writes the caller-owned `State`/`MutableState` passed to it, so the
 * caller holds all focus, hover and value flags and stays their owner. Value changes pass through
 * fixed gates, first disabled/read-only and then `allowInput`, before any callback runs. The focus
 * ring draws from an animated alpha state, so it appears only while that alpha is above zero.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeFieldSlots
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus
import xyz.valmevex.compose.nativeui.theme.NativeMetrics

// Private helpers of the text field, text area and pair input composables: clearing the field,
// password visibility, parameter forwarding, state access and focus ring drawing.
object NativeTextFieldKt {

  /** 清空字符串值并通知输入/变更钩子。 */
  private fun nativeTextFieldClear(
    onClear: (() -> Unit)?,
    onValueChange: (String) -> Unit,
    formFieldState: NativeFormFieldState,
    fieldValue: MutableState<TextFieldValue>
  ) {
    // 先同步清空内部输入框状态。
    setNativeTextFieldFieldValue(fieldValue, TextFieldValue(""))
    // The internal field value is already empty at this point, so callbacks see a field that
    // matches the cleared string. `onClear` fires first, and then the parent receives "" through
    // `onValueChange`.
    onClear?.invoke()
    onValueChange("")
    // Form hooks run after the value callbacks, input before change, so form validation sees the
    // already-cleared value.
    formFieldState.triggerInput()
    formFieldState.triggerChange()
  }

  /** 按按压状态设置密码可见性。 */
  private fun nativeTextFieldPasswordToggle(passwordVisible: MutableState<Boolean>, pressed: Boolean) {
    // Visibility follows the press state directly: true shows the password and false hides it
    // again. A press-and-hold toggle can therefore call this on both press and release.
    setNativeTextFieldPasswordVisible(passwordVisible, pressed)
  }

  /** 转发参数到文本入口。 */
  @Composable
  private fun nativeTextFieldContent(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier,
    placeholder: String,
    type: NativeInputType,
    password: Boolean,
    size: NativeSize,
    status: NativeStatus,
    disabled: Boolean?,
    readOnly: Boolean,
    round: Boolean,
    bordered: Boolean?,
    clearable: Boolean?,
    loading: Boolean?,
    showCount: Boolean,
    maxLength: Int?,
    countGraphemes: (String) -> Int,
    allowInput: ((String) -> Boolean)?,
    countFormatter: (Int, Int?) -> String,
    textDecoration: TextDecoration?,
    textAlign: TextAlign,
    contentHorizontalPadding: Dp,
    singleLine: Boolean,
    rows: Int,
    autosize: Boolean,
    resizable: Boolean,
    minRows: Int,
    maxRows: Int?,
    onEnter: () -> Unit,
    onFocus: () -> Unit,
    onBlur: () -> Unit,
    onChange: (String) -> Unit,
    onClear: (() -> Unit)?,
    onKeyDown: ((Key) -> Boolean)?,
    onFocusChange: (Boolean) -> Unit,
    previewState: NativeInputPreviewState,
    slots: NativeFieldSlots,
    showPasswordToggle: Boolean,
    showPasswordOn: NativePasswordShowOn,
    passwordVisibleIcon: @Composable () -> Unit,
    passwordInvisibleIcon: @Composable () -> Unit,
    controller: NativeInputController?,
    passivelyActivated: Boolean,
    onKeyUp: ((Key) -> Boolean)?,
    loadingBeforeSuffix: Boolean
  ) {
    // Arguments are passed by position, so this list must keep `NativeTextField`'s exact parameter
    // order. Many neighbours share a type (several `Boolean`s, `Int`s, lambdas), and a reordered
    // pair would still compile while silently swapping meanings.
    NativeTextField(
      value,
      onValueChange,
      modifier,
      placeholder,
      type,
      password,
      size,
      status,
      disabled,
      readOnly,
      round,
      bordered,
      clearable,
      loading,
      showCount,
      maxLength,
      countGraphemes,
      allowInput,
      countFormatter,
      textDecoration,
      textAlign,
      contentHorizontalPadding,
      singleLine,
      rows,
      autosize,
      resizable,
      minRows,
      maxRows,
      onEnter,
      onFocus,
      onBlur,
      onChange,
      onClear,
      onKeyDown,
      onFocusChange,
      previewState,
      slots,
      showPasswordToggle,
      showPasswordOn,
      passwordVisibleIcon,
      passwordInvisibleIcon,
      controller,
      passivelyActivated,
      onKeyUp,
      loadingBeforeSuffix
    )
  }

  /** 转发参数到多行文本入口（仅消费多行文本域相关参数）。 */
  @Composable
  private fun nativeTextAreaContent(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier,
    placeholder: String,
    size: NativeSize,
    status: NativeStatus,
    disabled: Boolean?,
    readOnly: Boolean,
    round: Boolean,
    bordered: Boolean?,
    clearable: Boolean?,
    loading: Boolean?,
    showCount: Boolean,
    maxLength: Int?,
    countGraphemes: (String) -> Int,
    allowInput: ((String) -> Boolean)?,
    countFormatter: (Int, Int?) -> String,
    textDecoration: TextDecoration?,
    rows: Int,
    autosize: Boolean,
    resizable: Boolean,
    minRows: Int,
    maxRows: Int?,
    onEnter: () -> Unit,
    onFocus: () -> Unit,
    onBlur: () -> Unit,
    onChange: (String) -> Unit,
    onClear: (() -> Unit)?,
    onKeyDown: ((Key) -> Boolean)?,
    onFocusChange: (Boolean) -> Unit,
    previewState: NativeInputPreviewState,
    slots: NativeFieldSlots,
    controller: NativeInputController?,
    passivelyActivated: Boolean,
    onKeyUp: ((Key) -> Boolean)?
  ) {
    // Positional forwarding as above, in `NativeTextArea`'s order. Input type, password,
    // alignment, padding, single-line and password-toggle parameters are not part of this list.
    NativeTextArea(
      value,
      onValueChange,
      modifier,
      placeholder,
      size,
      status,
      disabled,
      readOnly,
      round,
      bordered,
      clearable,
      loading,
      showCount,
      maxLength,
      countGraphemes,
      allowInput,
      countFormatter,
      textDecoration,
      rows,
      autosize,
      resizable,
      minRows,
      maxRows,
      onEnter,
      onFocus,
      onBlur,
      onChange,
      onClear,
      onKeyDown,
      onFocusChange,
      previewState,
      slots,
      controller,
      passivelyActivated,
      onKeyUp
    )
  }

  /**
   * Each getter only returns `.value`. Reading through it inside composition or a draw scope still
   * registers the read with Compose, so later writes trigger recomposition or redraw.
   */
  private fun getFocusedStart(focusedStart: State<Boolean>): Boolean = focusedStart.value

  private fun getFocusedEnd(focusedEnd: State<Boolean>): Boolean = focusedEnd.value

  private fun getPointerHovered(pointerHovered: MutableState<Boolean>): Boolean = pointerHovered.value

  private fun setPointerHovered(pointerHovered: MutableState<Boolean>, hovered: Boolean) {
    pointerHovered.value = hovered
  }

  private fun getWrapperFocused(wrapperFocused: MutableState<Boolean>): Boolean = wrapperFocused.value

  private fun setWrapperFocused(wrapperFocused: MutableState<Boolean>, focused: Boolean) {
    wrapperFocused.value = focused
  }

  private fun getPendingStartFocus(pendingStartFocus: MutableState<Boolean>): Boolean = pendingStartFocus.value

  private fun setPendingStartFocus(pendingStartFocus: MutableState<Boolean>, pending: Boolean) {
    pendingStartFocus.value = pending
  }

  /**
   * The state is nullable, so a caller can keep `null` as a third value besides true and false.
   */
  private fun getLastFocusState(lastFocusState: MutableState<Boolean?>): Boolean? = lastFocusState.value

  private fun setLastFocusState(lastFocusState: MutableState<Boolean?>, focused: Boolean?) {
    lastFocusState.value = focused
  }

  private fun getLastStartFocusState(lastStartFocusState: MutableState<Boolean?>): Boolean? =
    lastStartFocusState.value

  private fun setLastStartFocusState(lastStartFocusState: MutableState<Boolean?>, focused: Boolean?) {
    lastStartFocusState.value = focused
  }

  private fun getLastEndFocusState(lastEndFocusState: MutableState<Boolean?>): Boolean? = lastEndFocusState.value

  private fun setLastEndFocusState(lastEndFocusState: MutableState<Boolean?>, focused: Boolean?) {
    lastEndFocusState.value = focused
  }

  /**
   * The start and end focus values are plain strings held in caller state. These setters overwrite
   * them with no comparison or validation.
   */
  private fun getStartFocusValue(startFocusValue: MutableState<String>): String = startFocusValue.value

  private fun setStartFocusValue(startFocusValue: MutableState<String>, value: String) {
    startFocusValue.value = value
  }

  private fun getEndFocusValue(endFocusValue: MutableState<String>): String = endFocusValue.value

  private fun setEndFocusValue(endFocusValue: MutableState<String>, value: String) {
    endFocusValue.value = value
  }

  private fun getPassivelyActivatedState(passivelyActivatedState: MutableState<Boolean>): Boolean =
    passivelyActivatedState.value

  private fun setPassivelyActivatedState(passivelyActivatedState: MutableState<Boolean>, activated: Boolean) {
    passivelyActivatedState.value = activated
  }

  private fun getBorderColor(borderColor: State<Color>): Color = borderColor.value

  private fun getBackgroundColor(backgroundColor: State<Color>): Color = backgroundColor.value

  private fun getFocusAlpha(focusAlpha: State<Float>): Float = focusAlpha.value

  /** 记录外层容器的焦点状态。 */
  private fun nativePairInputWrapperFocusChanged(wrapperFocused: MutableState<Boolean>, it: FocusState) {
    // `isFocused` is true only when the wrapper node itself holds focus. While focus sits on an
    // inner child, this flag is false.
    setWrapperFocused(wrapperFocused, it.isFocused)
  }

  /** 指针进入时标记悬停。 */
  private fun AwaitPointerEventScope.nativePairInputPointerEnter(
    pointerHovered: MutableState<Boolean>,
    event: PointerEvent
  ) {
    // Hover is a boolean flag with no counter. Every enter sets it to true, and the matching exit
    // below sets it to false.
    setPointerHovered(pointerHovered, true)
  }

  /** 指针离开时取消悬停。 */
  private fun AwaitPointerEventScope.nativePairInputPointerExit(
    pointerHovered: MutableState<Boolean>,
    event: PointerEvent
  ) {
    setPointerHovered(pointerHovered, false)
  }

  /** 被动激活模式下，未激活且未禁用时点击会让外层容器获取焦点。 */
  private fun AwaitPointerEventScope.nativePairInputPointerPress(
    passivelyActivated: Boolean,
    inputActivated: Boolean,
    resolvedDisabled: Boolean,
    wrapperFocusRequester: FocusRequester,
    event: PointerEvent
  ) {
    // Only a passively activated, not yet activated and enabled input moves focus to the wrapper.
    // For example (true, false, false) requests focus, while an already activated input leaves
    // focus where it is.
    if (passivelyActivated && !inputActivated && !resolvedDisabled) {
      wrapperFocusRequester.requestFocus()
    }
  }

  /** 绘制内容后，在有边框且聚焦动画进行时于外侧绘制聚焦光环。 */
  private fun ContentDrawScope.nativePairInputDrawFocusRing(
    round: Boolean,
    metrics: NativeMetrics,
    resolvedBordered: Boolean,
    activeBorderColor: Color,
    focusAlpha: State<Float>
  ) {
    // Content is drawn first, so the ring is painted on top of it.
    drawContent()
    // A round field uses half its height as the radius, giving pill ends: a 40px-high field gets a
    // 20px radius. Otherwise the theme's small radius is used.
    val baseRadius = if (round) size.height / 2f else metrics.radiusSmall.toPx()
    // Nothing is drawn when the animation alpha is 0 or the field has no border.
    if (getFocusAlpha(focusAlpha) > 0f && resolvedBordered) {
      val ringStroke = 2.dp.toPx()
      // Ring opacity scales with the animation: a `focusAlpha` of 0.5 yields alpha 0.2 × 0.5 = 0.1
      // on the active border colour.
      val ringColor = activeBorderColor.copy(alpha = 0.2f * getFocusAlpha(focusAlpha))
      // 负内边距：光环向外扩展半个描边宽度。
      val inset = -ringStroke / 2f
      // A stroke is centred on its path. With a 2dp ring at density 2 (4px), the inset is -2, the
      // rect spans from -2 to width+2, and the stroke covers -4..0. The ring therefore lies
      // entirely outside the content bounds. The corner radius grows by the same 2px so the outer
      // curve stays concentric with the field's corners, and it is clamped at 0.
      drawRoundRect(
        color = ringColor,
        topLeft = Offset(inset, inset),
        size = Size(size.width + ringStroke, size.height + ringStroke),
        cornerRadius = CornerRadius(
          (baseRadius - inset).coerceAtLeast(0f),
          (baseRadius - inset).coerceAtLeast(0f)
        ),
        style = Stroke(ringStroke)
      )
    }
  }

  /** 仅在输入已激活时允许获取焦点。 */
  private fun FocusProperties.nativePairInputFocusProperties(inputActivated: Boolean) {
    // Until the input is activated, `canFocus` is false, which keeps it out of focus requests and
    // traversal. In passive mode the wrapper takes focus instead.
    canFocus = inputActivated
  }

  /** 起始输入框的值变更：禁用或只读时忽略，且需通过 allowInput 校验。 */
  private fun nativePairInputStartValueChange(
    resolvedDisabled: Boolean,
    readOnly: Boolean,
    allowInput: ((String) -> Boolean)?,
    onStartValueChange: (String) -> Unit,
    onValueChange: ((String, String, NativePairInputMeta) -> Unit)?,
    endValue: String,
    next: String
  ) {
    // A disabled or read-only input drops the edit before any callback, so the caller's stored
    // value stays as it was.
    if (resolvedDisabled || readOnly) return
    // When `allowInput` is null every edit is accepted. A rejected string returns before either
    // callback runs.
    if (allowInput != null && !allowInput(next)) return
    // The start-specific callback runs first. The combined callback then receives the new start
    // text, the unchanged `endValue`, and a meta tagged with `Start` so listeners can tell which
    // side changed.
    onStartValueChange(next)
    onValueChange?.invoke(next, endValue, NativePairInputMeta(NativePairInputSource.Start))
  }

}
