package xyz.valmevex.compose.nativetwemoji

import java.nio.file.Path

/**
 * The SVG resource cache includes this root in its key, so changing it switches the source.
 */
internal object NativeTwemojiSource {
    /** Directory to load files from, or `null` for classpath resources. */
    @Volatile
    var installRoot: Path? = null
}
