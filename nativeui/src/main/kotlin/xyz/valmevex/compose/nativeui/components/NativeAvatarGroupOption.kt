package xyz.valmevex.compose.nativeui.components

/** A single avatar option of an avatar group; [key] defaults to [label], then [src], then "". */
data class NativeAvatarGroupOption(
    val src: String? = null,
    val label: String? = null,
    val key: Any = label ?: src ?: "",
)
