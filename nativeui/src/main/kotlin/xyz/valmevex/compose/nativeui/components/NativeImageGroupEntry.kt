package xyz.valmevex.compose.nativeui.components

/** One registered image — its [id] and preview [src]. */
internal data class NativeImageGroupEntry(val id: String, val src: String)
