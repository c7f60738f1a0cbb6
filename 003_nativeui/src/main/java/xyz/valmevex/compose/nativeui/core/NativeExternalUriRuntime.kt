package xyz.valmevex.compose.nativeui.core

object NativeExternalUriRuntime {
    val defaultHandler: NativeExternalUriHandler =
        object : NativeExternalUriHandler {
            // Fallback that reports every URI as unopenable until a handler is provided.
            override suspend fun open(uri: String): Boolean = false
        }
}
