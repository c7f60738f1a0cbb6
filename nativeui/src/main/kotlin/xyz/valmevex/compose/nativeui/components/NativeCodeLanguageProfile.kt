/*
 * Bundles per-language highlighting settings: word sets, comment regexes and pattern lists,
 * several of them defaulting to shared values.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * Only keywords is required; section, built-in and literal patterns default to empty, and
 * plainText and ignoreCase default to false.
 */
internal data class NativeCodeLanguageProfile(
    val keywords: Set<String>,
    val literals: Set<String> = commonCodeLiterals,
    val builtIns: Set<String> = commonCodeBuiltIns,
    val ignoreCase: Boolean = false,
    val commentPatterns: List<Regex> = cLikeCodeCommentPatterns,
    val sectionPatterns: List<NativeCodeRegex> = emptyList(),
    val titlePatterns: List<NativeCodeRegex> = declarationTitlePatterns,
    val builtInPatterns: List<NativeCodeRegex> = emptyList(),
    val literalPatterns: List<NativeCodeRegex> = emptyList(),
    val plainText: Boolean = false,
)
