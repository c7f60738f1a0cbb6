package xyz.valmevex.compose.nativeui.components

/** Image group callbacks — [register] adds an image by ID and source, [open] opens the group at an ID. */
internal data class NativeImageGroupContext(
  val register: (id: String, src: String) -> () -> Unit,
  val open: (id: String) -> Unit,
)
