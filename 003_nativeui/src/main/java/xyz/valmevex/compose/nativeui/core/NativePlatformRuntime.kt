package xyz.valmevex.compose.nativeui.core

object NativePlatformRuntime {
    /**
     * Fixed Android flags: no hover or pointer icon, no local file system.
     */
    val info =
        NativePlatformInfo(
            family = NativePlatformFamily.Android,
            capabilities =
                NativePlatformCapabilities(
                    supportsMouseHover = false,
                    supportsPointerIcon = false,
                    supportsExternalUri = true,
                    supportsSystemNotification = true,
                    supportsLocalFileSystem = false,
                ),
        )
}
