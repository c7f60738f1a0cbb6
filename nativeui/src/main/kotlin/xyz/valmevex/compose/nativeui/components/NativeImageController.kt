package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

/**
 * Programmatic control over an image's preview state.
 */
@Stable
class NativeImageController {
  /**
   * Stays null until assigned within the module; while null, showPreview and click do nothing.
   */
  internal var showPreviewAction: (() -> Unit)? = null

  /** Opens the preview of this image programmatically; returns null if no preview action is set. */
  fun showPreview() = showPreviewAction?.invoke()

  /** Alias for [showPreview]. */
  fun click() = showPreview()
}
