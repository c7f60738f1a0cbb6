/*
 * Forwards an optional left and top scroll position to the controller binding.
 */
package xyz.valmevex.compose.nativeui.components

private suspend fun installedScrollTo(
  controllerBinding: NativeDataTableControllerBinding,
  left: Int?,
  top: Int?,
) {
  controllerBinding.scrollTo(left, top)
}
