/*
 * Holds the install location, version and entry count, plus whether installation happened now.
 */
package xyz.valmevex.compose.nativetwemoji

import java.nio.file.Path

data class NativeTwemojiInstallResult(
    val installRoot: Path,
    val version: String,
    val entryCount: Int,
    val installedNow: Boolean,
)
