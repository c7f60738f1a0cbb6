package xyz.valmevex.compose.nativeui.core

object NativePlatformRuntime {
    /**
     * Fixed desktop flags: mouse hover, pointer icons and the local file system are available.
     */
    val info =
        NativePlatformInfo(
            family = NativePlatformFamily.Desktop,
            capabilities =
                NativePlatformCapabilities(
                    supportsMouseHover = true,
                    supportsPointerIcon = true,
                    supportsExternalUri = true,
                    supportsSystemNotification = true,
                    supportsLocalFileSystem = true,
                ),
        )
}
