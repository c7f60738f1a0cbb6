/*
 * Installs a bundled twemoji asset tree into a per-user cache directory and points NativeTwemoji
 * at it, reporting each phase through a progress callback. ensureInstalled moves the work to the
 * IO dispatcher and holds a lock around installBlocking. installBlocking first prefers a project
 * resources tree found above the working directory. Otherwise it reuses the cache when its version
 * file matches the bundled properties and a manifest exists. If neither applies, it extracts the
 * zip resource into a temporary sibling directory, writes the version file, deletes the old root
 * and moves the new tree into its place.
 */
package xyz.valmevex.compose.nativetwemoji

import java.io.BufferedInputStream
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import java.util.Comparator
import java.util.Properties
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object NativeTwemojiBootstrap {
    private const val BundleArchivePath = "twemoji-bundle.zip"
    private const val BundleMetadataPath = "twemoji-bundle.properties"
    private const val InstallVersionFileName = ".twemoji.version"

    private data class BundleMetadata(
        val version: String,
        val archive: String,
        val entryCount: Int
    )

    /**
     * A JVM monitor held across blocking file I/O. It serializes concurrent installs so two
     * callers never delete or move the same directories at once.
     */
    private val lock = Any()

    /**
     * A caller that waits on the lock usually finds the version already written when it gets in,
     * so it returns with installedNow = false.
     */
    suspend fun ensureInstalled(
        appName: String = "NativeUI Desktop",
        onProgress: (NativeTwemojiBootstrapProgress) -> Unit = {}
    ): NativeTwemojiInstallResult = withContext(Dispatchers.IO) {
        synchronized(lock) {
            installBlocking(appName, onProgress)
        }
    }

    private fun installBlocking(
        appName: String,
        onProgress: (NativeTwemojiBootstrapProgress) -> Unit
    ): NativeTwemojiInstallResult {
        onProgress(NativeTwemojiBootstrapProgress("Checking twemoji library", "Checking local cache..."))
        // The asset count is the line count of manifest.tsv, and 0 if the file is unreadable as a
        // regular file. This result skips all version checks and reports version "dev".
        detectDevelopmentInstallRoot()?.let { developmentInstallRoot ->
            val manifestCount = developmentInstallRoot.resolve("twemoji/manifest.tsv")
                .takeIf(Files::isRegularFile)
                ?.let { Files.newBufferedReader(it) }
                ?.useLines { lines -> lines.count() }
                ?: 0
            NativeTwemoji.configureInstallRoot(developmentInstallRoot)
            onProgress(
                NativeTwemojiBootstrapProgress(
                    phase = "Using development twemoji library",
                    detail = "Loaded $manifestCount twemoji assets directly from project resources.",
                    progress = 1f
                )
            )
            return NativeTwemojiInstallResult(
                installRoot = developmentInstallRoot,
                version = "dev",
                entryCount = manifestCount,
                installedNow = false
            )
        }

        val bundleMetadata = loadBundleMetadata()
        val installRoot = resolveInstallRoot(appName)
        Files.createDirectories(installRoot)

        val versionFile = installRoot.resolve(InstallVersionFileName)
        val manifestFile = installRoot.resolve("twemoji/manifest.tsv")
        // Trimming lets a version file that ends in a newline still compare equal. A missing file
        // yields null, which forces extraction.
        val installedVersion = if (Files.isRegularFile(versionFile)) {
            Files.readString(versionFile).trim()
        } else {
            null
        }

        // Both checks are needed: a matching version with a deleted manifest still falls through
        // to re-extraction.
        if (installedVersion == bundleMetadata.version && Files.isRegularFile(manifestFile)) {
            NativeTwemoji.configureInstallRoot(installRoot)
            onProgress(
                NativeTwemojiBootstrapProgress(
                    phase = "Twemoji library ready",
                    detail = "Loaded ${bundleMetadata.entryCount} assets.",
                    progress = 1f
                )
            )
            return NativeTwemojiInstallResult(
                installRoot = installRoot,
                version = bundleMetadata.version,
                entryCount = bundleMetadata.entryCount,
                installedNow = false
            )
        }

        // Only the wording of the progress message depends on this flag; both cases run the same
        // extraction.
        val firstInstall = !Files.isRegularFile(manifestFile)
        onProgress(
            NativeTwemojiBootstrapProgress(
                phase = if (firstInstall) "Preparing twemoji library" else "Updating twemoji library",
                detail = if (firstInstall) {
                    "First launch requires extracting twemoji assets."
                } else {
                    "Detected twemoji library version change. Updating local assets."
                },
                progress = 0f
            )
        )

        // The temporary directory is a sibling of installRoot, for example
        // "nativeTwemoji.tmp-12345", so the final move happens within the same parent directory.
        val tempRoot = installRoot.parent.resolve("${installRoot.fileName}.tmp-${System.currentTimeMillis()}")
        deleteRecursively(tempRoot)
        Files.createDirectories(tempRoot)

        // The resource name comes from the metadata's archive key. If the resource is absent,
        // error throws an IllegalStateException.
        val archiveStream = NativeTwemojiBootstrap::class.java.classLoader.getResourceAsStream(bundleMetadata.archive)
            ?: error("Missing bundled twemoji archive: ${bundleMetadata.archive}")

        archiveStream.use { input ->
            extractBundle(
                input = input,
                targetRoot = tempRoot,
                totalEntries = bundleMetadata.entryCount,
                onProgress = onProgress
            )
        }

        // The version file is written only after every entry has been extracted. A tree that was
        // only partly extracted therefore never carries a version.
        Files.writeString(tempRoot.resolve(InstallVersionFileName), bundleMetadata.version)

        // The old root is removed first because REPLACE_EXISTING cannot replace a non-empty
        // directory.
        deleteRecursively(installRoot)
        Files.move(tempRoot, installRoot, StandardCopyOption.REPLACE_EXISTING)

        NativeTwemoji.configureInstallRoot(installRoot)
        onProgress(
            NativeTwemojiBootstrapProgress(
                phase = "Twemoji library ready",
                detail = "Loaded ${bundleMetadata.entryCount} assets.",
                progress = 1f
            )
        )
        return NativeTwemojiInstallResult(
            installRoot = installRoot,
            version = bundleMetadata.version,
            entryCount = bundleMetadata.entryCount,
            installedNow = true
        )
    }

    /**
     * Missing keys fall back as follows: version becomes empty, archive becomes BundleArchivePath,
     * and a missing or non-numeric entryCount becomes 0.
     */
    private fun loadBundleMetadata(): BundleMetadata {
        val resourceStream = NativeTwemojiBootstrap::class.java.classLoader.getResourceAsStream(BundleMetadataPath)
            ?: error("Missing bundled twemoji metadata: $BundleMetadataPath")

        val properties = Properties()
        resourceStream.use(properties::load)

        return BundleMetadata(
            version = properties.getProperty("version").orEmpty(),
            archive = properties.getProperty("archive").orEmpty().ifBlank { BundleArchivePath },
            entryCount = properties.getProperty("entryCount").orEmpty().toIntOrNull() ?: 0
        )
    }

    private fun extractBundle(
        input: InputStream,
        targetRoot: Path,
        totalEntries: Int,
        onProgress: (NativeTwemojiBootstrapProgress) -> Unit
    ) {
        // Only file entries are counted. With totalEntries = 450, progress fires at files 1, 200,
        // 400 and 450. With totalEntries = 0, fraction is null and the >= test passes for every
        // file, so each file reports.
        var processedEntries = 0
        ZipInputStream(BufferedInputStream(input)).use { zipInput ->
            generateSequence { zipInput.nextEntry }
                .forEach { entry ->
                    extractEntry(zipInput, entry, targetRoot)
                    if (!entry.isDirectory) {
                        processedEntries++
                        val fraction = if (totalEntries > 0) {
                            processedEntries.toFloat() / totalEntries.toFloat()
                        } else {
                            null
                        }
                        if (processedEntries == 1 || processedEntries % 200 == 0 || processedEntries >= totalEntries) {
                            onProgress(
                                NativeTwemojiBootstrapProgress(
                                    phase = "Extracting twemoji library",
                                    detail = "Processed $processedEntries / $totalEntries files",
                                    progress = fraction
                                )
                            )
                        }
                    }
                    // Finishes the current entry so that the next call to nextEntry starts reading
                    // at the following entry.
                    zipInput.closeEntry()
                }
        }
    }

    private fun extractEntry(zipInput: ZipInputStream, entry: ZipEntry, targetRoot: Path) {
        // Normalizing before the startsWith check catches names such as "../x" that resolve
        // outside targetRoot. The require call then throws an IllegalArgumentException.
        val destination = targetRoot.resolve(entry.name).normalize()
        require(destination.startsWith(targetRoot)) {
            "Zip entry escapes target directory: ${entry.name}"
        }

        if (entry.isDirectory) {
            Files.createDirectories(destination)
            return
        }

        // Parent directories are created here because an archive may list files without separate
        // directory entries.
        destination.parent?.let(Files::createDirectories)
        Files.newOutputStream(destination).use { output ->
            zipInput.copyTo(output)
        }
    }

    /**
     * Resolves the cache location in this order: LOCALAPPDATA when it is set and non-blank, then
     * the macOS Caches folder, then ~/.cache. With the default name this gives, for example,
     * LOCALAPPDATA/NativeUI Desktop/cache/nativeTwemoji. Every result has a parent directory,
     * which the temporary-directory step relies on.
     */
    private fun resolveInstallRoot(appName: String): Path {
        val localAppData = System.getenv("LOCALAPPDATA")?.takeIf { it.isNotBlank() }?.let(Path::of)
        if (localAppData != null) {
            return localAppData.resolve(appName).resolve("cache").resolve("nativeTwemoji")
        }

        val osName = System.getProperty("os.name")
        return if (osName.contains("Mac", ignoreCase = true)) {
            Path.of(System.getProperty("user.home"), "Library", "Caches", appName, "nativeTwemoji")
        } else {
            Path.of(System.getProperty("user.home"), ".cache", appName, "nativeTwemoji")
        }
    }

    /**
     * Checks the working directory and up to seven ancestors and returns the first one whose
     * desktopMain resources contain twemoji/manifest.tsv. If user.dir cannot be turned into a
     * path, runCatching returns null.
     */
    private fun detectDevelopmentInstallRoot(): Path? {
        val currentDirectory = runCatching { Paths.get(System.getProperty("user.dir")).toAbsolutePath().normalize() }
            .getOrElse { return null }
        return generateSequence(currentDirectory) { it.parent }
            .take(8)
            .map { it.resolve("nativeTwemoji/src/desktopMain/resources") }
            .firstOrNull { candidate ->
                Files.isRegularFile(candidate.resolve("twemoji/manifest.tsv"))
            }
    }

    /**
     * Sorting paths in reverse order places children before their parents, so each directory is
     * already empty when it is deleted.
     */
    private fun deleteRecursively(path: Path) {
        if (!Files.exists(path)) return
        Files.walk(path).use { stream ->
            stream.sorted(Comparator.reverseOrder()).forEach { candidate ->
                Files.deleteIfExists(candidate)
            }
        }
    }
}
