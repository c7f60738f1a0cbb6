/*
 * Opens a URL in an external browser by trying platform command lines first and falling back to
 * the AWT Desktop browse action. Windows tries cmd start and then rundll32, and macOS uses open.
 * Other systems get an ordered list of candidates: the xdg default browser's desktop entry, the
 * BROWSER variable, known browser binaries and then generic openers. Candidates are launched one
 * at a time until one counts as a success, and splitCommand turns Exec lines and BROWSER entries
 * into argument lists.
 */
package xyz.valmevex.compose.nativeui.core

import java.io.File
import java.net.URI
import java.util.Locale
import java.util.concurrent.TimeUnit

object NativeDesktopLinks {

    /**
     * The short-circuit means the Desktop API is tried only when no command counted as a success.
     */
    fun openExternalLink(url: String): Boolean =
        openByCommand(url) || openByDesktop(url)

    /**
     * Any exception, such as a malformed URI or a headless environment, becomes false.
     */
    private fun openByDesktop(url: String): Boolean = runCatching {
        if (!java.awt.Desktop.isDesktopSupported()) return@runCatching false
        val desktop = java.awt.Desktop.getDesktop()
        if (!desktop.isSupported(java.awt.Desktop.Action.BROWSE)) return@runCatching false
        desktop.browse(URI(url))
        true
    }.getOrDefault(false)

    private fun openByCommand(url: String): Boolean {
        val os = System.getProperty("os.name").orEmpty().lowercase(Locale.ROOT)
        val commands = when {
            os.contains("win") -> listOf(
                // cmd metacharacters are caret-escaped so the URL is passed to start as one argument
                listOf("cmd", "/c", "start", "", url.replace(Regex("[&|<>^()%]"), "^\$0")),
                listOf("rundll32", "url.dll,FileProtocolHandler", url),
            )
            os.contains("mac") -> listOf(listOf("open", url))
            else -> linuxCommands(url)
        }

        // distinct drops repeated argument lists, for example a desktop Exec line that resolves to
        // the same "firefox url" as the hard-coded entry. any stops at the first launch that
        // succeeds.
        return commands.distinct().any(::openCommand)
    }

    /**
     * Order sets priority: the user's configured default, then BROWSER, then specific browsers,
     * and the generic openers last.
     */
    private fun linuxCommands(url: String): List<List<String>> = buildList {
        addAll(defaultDesktopCommands(url))
        addAll(browserEnvironmentCommands(url))
        addAll(
            listOf(
                listOf("google-chrome-stable", url),
                listOf("google-chrome", url),
                listOf("chromium", url),
                listOf("chromium-browser", url),
                listOf("microsoft-edge-stable", url),
                listOf("microsoft-edge", url),
                listOf("brave-browser", url),
                listOf("vivaldi", url),
                listOf("opera", url),
                listOf("firefox", url),
            ),
        )
        addAll(
            listOf(
                listOf("sensible-browser", url),
                listOf("x-www-browser", url),
                listOf("xdg-open", url),
                listOf("gio", "open", url),
                listOf("kde-open5", url),
                listOf("kde-open", url),
                listOf("gnome-open", url),
            ),
        )
    }

    private fun defaultDesktopCommands(url: String): List<List<String>> {
        // Only a first non-blank output line ending in ".desktop" is used. Anything else,
        // including a failed or slow query, yields no commands.
        val desktopFile = readCommand(listOf("xdg-settings", "get", "default-web-browser"))
            ?.trim()
            ?.takeIf { it.endsWith(".desktop") }
            ?: return emptyList()

        val home = System.getProperty("user.home").orEmpty()
        // Every existing file among these locations contributes. Every Exec= line in it becomes a
        // candidate, including lines from additional action sections.
        return listOf(
            "$home/.local/share/applications/$desktopFile",
            "/usr/local/share/applications/$desktopFile",
            "/usr/share/applications/$desktopFile",
            "/var/lib/snapd/desktop/applications/$desktopFile",
        ).asSequence()
            .map(::File)
            .filter(File::isFile)
            .flatMap { file ->
                runCatching { file.readLines() }
                    .getOrDefault(emptyList())
                    .asSequence()
                    .filter { it.startsWith("Exec=") }
                    .mapNotNull { desktopExecCommand(it.removePrefix("Exec="), url) }
            }
            .toList()
    }

    /**
     * Standalone file and icon field codes are removed and %u or %U is replaced by the URL. If no
     * argument equals the URL it is appended, so "firefox %u" and "app %F" both end with the URL.
     * A code embedded in a longer token, as in "--url=%u", is not replaced.
     */
    private fun desktopExecCommand(exec: String, url: String): List<String>? {
        val command = splitCommand(exec)
            .filterNot { it in setOf("%f", "%F", "%i", "%c", "%k") }
            .map { if (it == "%u" || it == "%U") url else it }

        if (command.isEmpty()) return null
        return if (command.any { it == url }) command else command + url
    }

    private fun browserEnvironmentCommands(url: String): List<List<String>> {
        val browser = System.getenv("BROWSER").orEmpty()
        if (browser.isBlank()) return emptyList()
        // Entries are colon-separated. An entry containing %s gets the URL substituted everywhere
        // it appears, and any other entry gets the URL appended. For example, "firefox:chromium
        // --new-window" yields two commands.
        return browser.split(':').mapNotNull { entry ->
            val command = splitCommand(entry.trim())
            if (command.isEmpty()) {
                null
            } else if (command.any { "%s" in it }) {
                command.map { it.replace("%s", url) }
            } else {
                command + url
            }
        }
    }

    /**
     * Shell-like splitting: a backslash takes the next character literally, even inside quotes,
     * and matching single or double quotes group characters. Whitespace outside quotes separates
     * tokens, so a "b c" d\ e gives [a, b c, d e]. Empty tokens such as "" are dropped.
     */
    private fun splitCommand(command: String): List<String> {
        val result = mutableListOf<String>()
        val current = StringBuilder()
        var quoteCharacter: Char? = null
        var escaped = false

        command.forEach { character ->
            when {
                escaped -> {
                    current.append(character)
                    escaped = false
                }
                character == '\\' -> escaped = true
                quoteCharacter != null && character == quoteCharacter -> quoteCharacter = null
                quoteCharacter != null -> current.append(character)
                character == '"' || character == '\'' -> quoteCharacter = character
                character.isWhitespace() -> {
                    if (current.isNotEmpty()) {
                        result += current.toString()
                        current.clear()
                    }
                }
                else -> current.append(character)
            }
        }

        // A trailing lone backslash is kept literally.
        if (escaped) current.append('\\')
        if (current.isNotEmpty()) result += current.toString()
        return result
    }

    private fun readCommand(command: List<String>): String? = runCatching {
        val process = ProcessBuilder(command)
            .redirectError(ProcessBuilder.Redirect.DISCARD)
            .start()

        // A process that takes longer than 700 ms or exits non-zero is killed and treated as
        // having no output.
        if (!process.waitFor(700, TimeUnit.MILLISECONDS) || process.exitValue() != 0) {
            process.destroyForcibly()
            return@runCatching null
        }

        process.inputStream.bufferedReader(Charsets.UTF_8).use { reader ->
            reader.readText()
        }.lineSequence().firstOrNull { it.isNotBlank() }
    }.getOrNull()

    private fun openCommand(command: List<String>): Boolean = runCatching {
        val process = ProcessBuilder(command)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .redirectError(ProcessBuilder.Redirect.DISCARD)
            .start()

        // A process still running after 1.5 s counts as a success, since a browser may keep
        // running. One that exits in time succeeds only with code 0, and a command that cannot
        // start throws and yields false.
        if (process.waitFor(1500, TimeUnit.MILLISECONDS)) process.exitValue() == 0 else true
    }.getOrDefault(false)
}
