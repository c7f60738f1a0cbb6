/*
 * Renders source code as an inline span or as a selectable block in Compose, and by default
 * colours it with a regex-based highlighter driven by per-language profiles. NativeCode resolves
 * the text style and the text, picks a highlighter and caches the AnnotatedString that highlighter
 * returns; a null result means the text is shown without colouring. The built-in highlighter
 * normalizes the language name through an alias table, looks up a profile and runs its passes in a
 * fixed order: strings (found on a copy with comments blanked), then comments, then sections,
 * numbers, word sets and pattern lists. Strings and comments become protected ranges, and later
 * passes skip any match that starts inside them. Within one pass, collectRanges drops any match
 * that overlaps one it has already kept.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.net.URLDecoder
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * 主题感知的代码块：支持可选高亮器，未指定时使用内置轻量语法高亮。
 */
@Composable
fun NativeCode(
    code: String,
    modifier: Modifier = Modifier,
    language: String? = null,
    trim: Boolean = true,
    highlighter: NativeCodeHighlighter? = null,
    hljs: NativeCodeHighlighter? = null,
    uri: Boolean = false,
    inline: Boolean = false,
    wordWrap: Boolean = false,
    showLineNumbers: Boolean = false,
    internalFontSize: Int? = null,
    internalNoHighlight: Boolean = false,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    style: TextStyle = TextStyle.Default
) {
    // The semantic code tokens supply every fallback: text colour, font size, line-number colour
    // and the strong font weight used by the gutter.
    val tokens = NativeThemeDefaults.semantic.code
    // Only an Unspecified colour falls back to the token colour; any explicit colour, including a
    // transparent one, is kept.
    val resolvedColor = color.takeUnless { it == Color.Unspecified } ?: tokens.textColor
    // internalFontSize is read as sp and wins over fontSize. For example, internalFontSize = 12
    // with fontSize = 16.sp gives 12.sp, and with neither set the token size is used.
    val resolvedFontSize = internalFontSize?.sp ?: fontSize.takeUnless { it == TextUnit.Unspecified } ?: tokens.fontSize
    // Weight precedence is the explicit argument, then the caller's style, then Normal, so the
    // ambient text style's weight never applies.
    val resolvedFontWeight = fontWeight ?: style.fontWeight ?: FontWeight.Normal
    val resolvedFontFamily = style.fontFamily ?: FontFamily.Monospace
    // The resolved fields are copied into the caller's style before the merge, so they override
    // both that style and the ambient LocalTextStyle. The caller's other non-default fields still
    // override the ambient ones, because merge keeps the argument's specified values.
    val resolvedStyle = LocalTextStyle.current.merge(
        style.copy(
            color = resolvedColor,
            fontSize = resolvedFontSize,
            fontWeight = resolvedFontWeight,
            fontFamily = resolvedFontFamily
        )
    )
    // URLDecoder also turns '+' into a space, so percent-encoded input and plain code can decode
    // differently.
    val resolvedCode = if (uri) {
        // A malformed escape such as "%zz" makes decode throw; runCatching then falls back to
        // showing the raw, undecoded string.
        runCatching { URLDecoder.decode(code, Charsets.UTF_8) }.getOrDefault(code)
    } else {
        code
    }
    // The first match wins: internalNoHighlight disables colouring entirely, even the built-in
    // highlighter, then come the two call arguments, then the theme-wide highlighter, and only
    // then the built-in default.
    val resolvedHighlighter = when {
        internalNoHighlight -> null
        highlighter != null -> highlighter
        hljs != null -> hljs
        NativeThemeDefaults.config.codeHighlighter != null -> NativeThemeDefaults.config.codeHighlighter
        else -> defaultNativeCodeHighlighter
    }
    val highlightColors = tokens.toHighlightColors()
    // Highlighting reruns only when one of these keys changes. The colours object is a key as
    // well, so it is compared with equals on each recomposition.
    val highlightedCode = remember(resolvedCode, language, resolvedHighlighter, trim, highlightColors) {
        // trim applies only to the text sent to the highlighter; leading and trailing blank lines
        // are stripped there and nowhere else.
        resolvedHighlighter?.highlight(
            code = if (trim) resolvedCode.trim() else resolvedCode,
            language = language,
            colors = highlightColors
        )
    }
    // When the highlighter returns null (no language, a plaintext profile, or highlighting
    // disabled), the untrimmed resolved text is displayed, so trim has no effect on that path.
    val displayCode = if (highlightedCode != null) null else resolvedCode
    // This gives a single AnnotatedString for both paths, so the Text call below does not need to
    // branch.
    val codeText = highlightedCode ?: AnnotatedString(displayCode.orEmpty())
    // The same lambda serves the inline, gutter and plain layouts. With wordWrap the Text fills
    // the available width and breaks lines; without it the Text keeps its natural width inside the
    // horizontal scroll.
    val codeTextView: @Composable () -> Unit = {
        Text(
            text = codeText,
            modifier = if (wordWrap) Modifier.fillMaxWidth() else Modifier,
            style = resolvedStyle
        )
    }
    // The inline form has no scroll, no line numbers and no SelectionContainer, and it returns
    // early, so none of the block layout below applies to it.
    if (inline) {
        // wrapContentWidth lets the span take only as much width as its text needs within the
        // incoming constraints.
        Box(modifier = modifier.wrapContentWidth()) {
            // The content colour and text style are provided for descendants as well, although the
            // Text inside already receives resolvedStyle directly.
            CompositionLocalProvider(LocalContentColor provides resolvedColor) {
                ProvideTextStyle(resolvedStyle) {
                    codeTextView()
                }
            }
        }
        // The early return skips the block layout below.
        return
    }
    // Horizontal scrolling is added only for unwrapped text; wrapped text is laid out to the
    // container width and does not need it.
    val scrollModifier = if (wordWrap) {
        modifier
    } else {
        modifier.horizontalScroll(rememberScrollState())
    }
    Column(modifier = scrollModifier) {
        // The gutter is shown only for unwrapped text, because it prints one number per source
        // line, and a wrapped line would take several visual rows and push the numbers out of
        // step.
        if (showLineNumbers && !wordWrap) {
            Row(verticalAlignment = Alignment.Top) {
                // The gutter sits outside the SelectionContainer, so selecting and copying code
                // never picks up the numbers. It counts lines from the same text that is
                // displayed, trimmed or not.
                Text(
                    text = makeLineNumbers((displayCode ?: codeText.text).toString()),
                    modifier = Modifier.padding(end = 12.dp),
                    style = resolvedStyle.copy(
                        color = tokens.lineNumberTextColor,
                        fontWeight = tokens.fontWeightStrong.toFontWeight()
                    )
                )
                // The code column takes the remaining width of the Row after the padded gutter.
                Box(modifier = Modifier.fillMaxWidth()) {
                    CompositionLocalProvider(LocalContentColor provides resolvedColor) {
                        ProvideTextStyle(resolvedStyle) {
                            // Selection is scoped to the code text alone.
                            SelectionContainer {
                                codeTextView()
                            }
                        }
                    }
                }
            }
        } else {
            // Without a gutter, the text is wrapped for selection directly inside the Column.
            CompositionLocalProvider(LocalContentColor provides resolvedColor) {
                ProvideTextStyle(resolvedStyle) {
                    SelectionContainer {
                        codeTextView()
                    }
                }
            }
        }
    }
}

/**
 * Produces one number per line, joined with newlines, so the gutter lines up row for row with the
 * code Text when both use the same style.
 */
private fun makeLineNumbers(text: String): String {
    if (text.isEmpty()) {
        // Empty text still shows a single line, so the gutter gets one row.
        return "1"
    }
    // A trailing newline does not start a numbered line.
    val lineCount = text.count { char -> char == '\n' } + if (text.endsWith('\n')) 0 else 1
    // For example, "a\nb" has 1 newline plus 1, giving "1\n2"; "a\nb\n" has 2 newlines plus 0,
    // also giving "1\n2".
    return (1..lineCount).joinToString("\n")
}

/**
 * Turns a numeric weight token into a FontWeight clamped to 100..900. For example, 950 becomes 900
 * and 50 becomes 100, which keeps the value inside the range FontWeight accepts.
 */
private fun Int.toFontWeight(): FontWeight {
    return FontWeight(weight = coerceIn(100, 900))
}

/**
 * This wrapper is used only when neither the call nor the theme config supplies a highlighter.
 */
private val defaultNativeCodeHighlighter = NativeCodeHighlighter { code, language, colors ->
    highlightCode(code = code, language = language, colors = colors)
}

/**
 * Returns null, meaning "show as plain text", when there is no usable language or when the profile
 * is plaintext. Any other language, even an unknown one, is coloured with at least the generic
 * profile.
 */
private fun highlightCode(
    code: String,
    language: String?,
    colors: NativeCodeHighlightColors
): AnnotatedString? {
    // A null or blank language stops highlighting before the text is even checked.
    val normalizedLanguage = normalizeCodeLanguage(language) ?: return null
    // Empty code yields an empty AnnotatedString rather than null, so the caller still treats it
    // as highlighted output.
    if (code.isEmpty()) {
        return AnnotatedString("")
    }
    // Names missing from the profile map fall back to the generic profile, which uses C-like
    // comments and a key-before-colon-or-equals section rule.
    val profile = nativeCodeLanguageProfiles[normalizedLanguage] ?: genericCodeLanguageProfile
    if (profile.plainText) {
        return null
    }
    // Every pass adds styles by index into this builder's text. Each pattern must therefore run
    // over text of identical length, which is why the masked copy keeps every character position.
    val builder = AnnotatedString.Builder(code)
    // Strings are found on the comment-masked copy, so an apostrophe in a comment like "// it's"
    // cannot open a string that runs on into the following code.
    val stringRanges = builder.applyStringRanges(
        code = code.maskComments(profile.commentPatterns),
        color = colors.string
    )
    val commentRanges = builder.applyCommentRanges(
        code = code,
        patterns = profile.commentPatterns,
        stringRanges = stringRanges,
        color = colors.comment
    )
    // Later passes check only whether a match starts inside one of these ranges, not whether it
    // ends inside one.
    val protectedRanges = stringRanges + commentRanges
    // Keywords and literals together form the exclusion list for the builtIn and title pattern
    // passes below.
    val keywordSet = profile.keywords + profile.literals
    // Section patterns run first among the remaining passes; for the JSON profiles they
    // deliberately run over protected string ranges.
    builder.applyPatternRanges(
        code = code,
        patterns = profile.sectionPatterns,
        color = colors.section,
        protectedRanges = protectedRanges
    )
    // Numbers follow sections; each match is styled independently of the section ranges already
    // added.
    builder.applyNumberRanges(
        code = code,
        color = colors.number,
        protectedRanges = protectedRanges
    )
    // Keywords, literals and builtIns all go through applyKeywordRanges, so all three word sets
    // are drawn semi-bold as well as coloured.
    builder.applyKeywordRanges(
        code = code,
        keywords = profile.keywords,
        color = colors.keyword,
        protectedRanges = protectedRanges,
        ignoreCase = profile.ignoreCase
    )
    // Literal words share the keyword rules: whole words only, case-insensitive only when the
    // profile says so.
    builder.applyKeywordRanges(
        code = code,
        keywords = profile.literals,
        color = colors.literal,
        protectedRanges = protectedRanges,
        ignoreCase = profile.ignoreCase
    )
    // Built-in names, such as println or console, are matched the same way.
    builder.applyKeywordRanges(
        code = code,
        keywords = profile.builtIns,
        color = colors.builtIn,
        protectedRanges = protectedRanges,
        ignoreCase = profile.ignoreCase
    )
    // Profile-specific literal patterns, such as CSS selectors or YAML document markers, add to
    // the literal word pass.
    builder.applyPatternRanges(
        code = code,
        patterns = profile.literalPatterns,
        color = colors.literal,
        protectedRanges = protectedRanges
    )
    // Built-in pattern matches whose trimmed, lowercased text equals a keyword or literal are
    // skipped.
    builder.applyPatternRanges(
        code = code,
        patterns = profile.builtInPatterns,
        color = colors.builtIn,
        protectedRanges = protectedRanges,
        excludedWords = keywordSet
    )
    // Title patterns run last and use the same keyword and literal exclusion.
    builder.applyPatternRanges(
        code = code,
        patterns = profile.titlePatterns,
        color = colors.title,
        protectedRanges = protectedRanges,
        excludedWords = keywordSet
    )
    return builder.toAnnotatedString()
}

/**
 * Maps a user-supplied tag to a profile key. For example, " Language-TS " is trimmed, lowercased,
 * stripped of "language-" to "ts", and then aliased to "typescript".
 */
private fun normalizeCodeLanguage(language: String?): String? {
    // Lowercasing comes before prefix removal, so "Language-" and "LANGUAGE-" are stripped as
    // well; underscores become hyphens before the alias lookup.
    val normalized = language
        ?.trim()
        ?.lowercase()
        ?.removePrefix("language-")
        ?.replace('_', '-')
        ?.takeIf(String::isNotBlank)
        ?: return null
    // Names that are not aliases pass through unchanged and may still miss the profile map, which
    // leads to the generic profile.
    return nativeCodeLanguageAliases[normalized] ?: normalized
}

/**
 * Styles comments in the given colour and in italics, and returns their ranges so later passes can
 * protect them.
 */
private fun AnnotatedString.Builder.applyCommentRanges(
    code: String,
    patterns: List<Regex>,
    stringRanges: List<IntRange>,
    color: Color
): List<IntRange> {
    // The plain comment regexes are wrapped so they can go through the shared collector; the
    // include test rejects a comment whose first character lies inside a string.
    val ranges = code.collectRanges(
        patterns = patterns.map { pattern -> NativeCodeRegex(pattern) },
        shouldInclude = { _, range -> !stringRanges.containsIndex(range.first) }
    )
    // addStyle takes an exclusive end, hence range.last + 1 for these inclusive IntRanges.
    ranges.forEach { range ->
        addStyle(
            SpanStyle(color = color, fontStyle = FontStyle.Italic),
            range.first,
            range.last + 1
        )
    }
    // The returned ranges are sorted by start, since collectRanges sorts its result.
    return ranges
}

/**
 * Every string match is kept, except where it overlaps a string already taken by an earlier
 * pattern in nativeCodeStringPatterns.
 */
private fun AnnotatedString.Builder.applyStringRanges(
    code: String,
    color: Color
): List<IntRange> {
    // The code passed in here is the masked copy; the offsets still line up with the builder
    // because masking keeps length.
    val ranges = code.collectRanges(
        patterns = nativeCodeStringPatterns,
        shouldInclude = { _, _ -> true }
    )
    ranges.forEach { range ->
        addStyle(SpanStyle(color = color), range.first, range.last + 1)
    }
    return ranges
}

/**
 * Scans left to right and blanks out comments that do not start inside a string. Length and
 * indices are kept, so quote characters inside a comment cannot open a string.
 */
private fun String.maskComments(patterns: List<Regex>): String {
    // The copy starts identical to the input, and only comment characters are overwritten.
    val masked = StringBuilder(this)
    var index = 0
    while (index < length) {
        // The earliest string starting at or after index, across all three string patterns.
        val string = nativeCodeStringPatterns.mapNotNull { it.regex.find(this, index) }.minByOrNull { it.range.first }
        // When no comment remains, the rest of the text is left as it is.
        val comment = patterns.mapNotNull { it.find(this, index) }.minByOrNull { it.range.first } ?: break
        // If a string starts first, the whole string is skipped, so comment markers inside it
        // survive. For example, in x = "a//b" the "//" is not blanked.
        if (string != null && string.range.first < comment.range.first) {
            // maxOf with index + 1 guarantees the scan always advances, even if a match were
            // empty.
            index = maxOf(string.range.last + 1, index + 1)
            continue
        }
        // Spaces replace every character, newlines inside block comments included, so the length
        // and all indices stay the same.
        for (i in comment.range) masked.setCharAt(i, ' ')
        // Scanning resumes after the comment, so a quote inside it is never taken as the start of
        // a string.
        index = maxOf(comment.range.last + 1, index + 1)
    }
    return masked.toString()
}

/**
 * Colours numeric literals whose first character is not protected; a leading minus sign is not
 * part of the match.
 */
private fun AnnotatedString.Builder.applyNumberRanges(
    code: String,
    color: Color,
    protectedRanges: List<IntRange>
) {
    // \b boundaries keep digits inside identifiers out: "v2" has no boundary between 'v' and '2',
    // so it is not matched.
    numberPattern.findAll(code).forEach { match ->
        if (!protectedRanges.containsIndex(match.range.first)) {
            addStyle(SpanStyle(color = color), match.range.first, match.range.last + 1)
        }
    }
}

/**
 * Builds one alternation regex from the word set and styles each unprotected whole-word match in
 * the colour, semi-bold.
 */
private fun AnnotatedString.Builder.applyKeywordRanges(
    code: String,
    keywords: Set<String>,
    color: Color,
    protectedRanges: List<IntRange>,
    ignoreCase: Boolean
) {
    // An empty set would build the pattern \b(?:)\b, which matches empty strings at word
    // boundaries.
    if (keywords.isEmpty()) {
        return
    }
    // Only the sql profile sets ignoreCase, so "SELECT" and "select" both match there.
    val options = if (ignoreCase) {
        setOf(RegexOption.IGNORE_CASE)
    } else {
        emptySet()
    }
    // Words are regex-escaped, so entries such as "linear-gradient" match literally, and they are
    // ordered longest first, so longer alternatives such as "include_once" are tried before
    // "include". The regex is rebuilt on every call.
    val keywordPattern = Regex(
        pattern = "\\b(?:${keywords.sortedByDescending { it.length }.joinToString("|") { Regex.escape(it) }})\\b",
        options = options
    )
    // Only the match start is checked against protected ranges.
    keywordPattern.findAll(code).forEach { match ->
        if (!protectedRanges.containsIndex(match.range.first)) {
            addStyle(
                SpanStyle(color = color, fontWeight = FontWeight.SemiBold),
                match.range.first,
                match.range.last + 1
            )
        }
    }
}

/**
 * Runs a list of profile patterns through the collector and colours the kept ranges. It is used
 * for sections, literal patterns, builtIn patterns and titles.
 */
private fun AnnotatedString.Builder.applyPatternRanges(
    code: String,
    patterns: List<NativeCodeRegex>,
    color: Color,
    protectedRanges: List<IntRange>,
    excludedWords: Set<String> = emptySet()
) {
    // Exclusion is case-insensitive whatever the profile's ignoreCase says; both sides are
    // lowercased.
    val excludedLowercase = excludedWords.mapTo(mutableSetOf()) { word ->
        word.lowercase()
    }
    // A match is dropped if its trimmed text is an excluded word. A match that starts in a
    // protected range is dropped only when its pattern's skipProtected is true; JSON keys pass
    // because their pattern sets it to false.
    val ranges = code.collectRanges(
        patterns = patterns,
        shouldInclude = { pattern, range ->
            val matched = code.substring(range.first, range.last + 1)
            val lowercase = matched.trim().lowercase()
            val excluded = lowercase in excludedLowercase
            !excluded && (!protectedRanges.containsIndex(range.first) || !pattern.skipProtected)
        }
    )
    ranges.forEach { range ->
        addStyle(SpanStyle(color = color), range.first, range.last + 1)
    }
}

/**
 * Collects non-overlapping match ranges from the patterns in list order. Earlier patterns take
 * precedence, because a later range is kept only if it overlaps nothing already kept.
 */
private fun String.collectRanges(
    patterns: List<NativeCodeRegex>,
    shouldInclude: (NativeCodeRegex, IntRange) -> Boolean
): List<IntRange> {
    // Ranges are kept as inclusive IntRanges and converted to exclusive ends only when styles are
    // added.
    val collected = mutableListOf<IntRange>()
    // For example, with the string patterns, '"""a"""' is taken whole by the first pattern; the
    // later quote pattern's '""' and '"a"' matches overlap it and are dropped.
    patterns.forEach { codePattern ->
        codePattern.regex.findAll(this).forEach { match ->
            val range = when (codePattern.group) {
                // Group 0 is the whole match. Otherwise only the capture group is kept, and a
                // match where that group did not take part is skipped.
                0 -> match.range
                else -> match.groups[codePattern.group]?.range ?: return@forEach
            }
            // An empty range (first > last) cannot be styled and is skipped before the include
            // test.
            if (range.first > range.last || !shouldInclude(codePattern, range)) {
                return@forEach
            }
            // Each candidate is compared with every range already kept, so the work grows with the
            // number of kept ranges.
            if (collected.none { existing -> existing.overlaps(range) }) {
                collected += range
            }
        }
    }
    // Sorting by start makes the output independent of pattern order.
    return collected.sortedBy { range -> range.first }
}

/**
 * Both ends are inclusive: 2..4 and 4..6 overlap because they share index 4, while 2..4 and 5..6
 * do not.
 */
private fun IntRange.overlaps(other: IntRange): Boolean {
    return this.first <= other.last && other.first <= this.last
}

/**
 * True when any range contains the index; an empty list never does.
 */
private fun List<IntRange>.containsIndex(index: Int): Boolean {
    return any { range -> index in range }
}

/**
 * Matches hexadecimal with underscores (0x1F, 0xFF_FF), integers with underscores (1_000),
 * decimals and exponents. For example, "2.5e-3" matches as "2", ".5" and "e-3" in one run.
 */
private val numberPattern = Regex("""\b(?:0[xX][0-9A-Fa-f_]+|\d[\d_]*(?:\.\d[\d_]*)?(?:[eE][+-]?\d+)?)\b""")

/**
 * A line comment runs to the end of its line, excluding the line break.
 */
private val slashLineCommentPattern = Regex("""(?m)//[^\r\n]*""")
private val slashBlockCommentPattern = Regex("""(?s)/\*.*?\*/""")
/**
 * The hash form is used by the python, ruby, shell, yaml and php profiles.
 */
private val hashLineCommentPattern = Regex("""(?m)#[^\r\n]*""")
/**
 * Used only by the sql profile, together with block comments.
 */
private val sqlLineCommentPattern = Regex("""(?m)--[^\r\n]*""")
/**
 * Covers HTML, XML and markdown comments, across lines and ending at the first "-->".
 */
private val htmlCommentPattern = Regex("""(?s)<!--.*?-->""")

/**
 * The two C-style forms shared by the generic, jsonc and php profiles.
 */
internal val cLikeCodeCommentPatterns = listOf(
    slashLineCommentPattern,
    slashBlockCommentPattern
)

private val hashCodeCommentPatterns = listOf(
    hashLineCommentPattern
)

/**
 * With no comment patterns, maskComments stops at once and no comment ranges are produced.
 */
private val emptyCodeCommentPatterns = emptyList<Regex>()

/**
 * Order matters: triple-quoted strings come before single quotes so they are kept whole. Backtick
 * and quoted strings honour backslash escapes, and their character classes exclude only the quote
 * and the backslash, so they can run across lines.
 */
private val nativeCodeStringPatterns = listOf(
    NativeCodeRegex(Regex("(?s)\"\"\".*?\"\"\"|'''.*?'''")),
    NativeCodeRegex(Regex("""(?s)`(?:\\.|[^`\\])*`""")),
    NativeCodeRegex(Regex("\"(?:\\\\.|[^\"\\\\])*\"|'(?:\\\\.|[^'\\\\])*'"))
)

/**
 * Group 1 captures the name after a declaration keyword, the name after Go's func with an optional
 * receiver, or a name after a dot that is followed by "(". For example, "obj.run (" yields "run".
 */
internal val declarationTitlePatterns = listOf(
    NativeCodeRegex(
        Regex("""\b(?:class|interface|struct|enum|trait|type|record|object|function|def|fun|fn)\s+([A-Za-z_$][A-Za-z0-9_$]*)"""),
        group = 1
    ),
    NativeCodeRegex(Regex("""\bfunc\s+(?:\([^)]*\)\s*)?([A-Za-z_][A-Za-z0-9_]*)\s*(?=\()"""), group = 1),
    NativeCodeRegex(Regex("""\.\s*([A-Za-z_$][A-Za-z0-9_$]*)\s*(?=\()"""), group = 1)
)

/**
 * A shared baseline of keywords for the generic profile, extended by the javascript, typescript,
 * kotlin, java, csharp, swift, dart, php and scala profiles.
 */
private val genericCodeKeywords = setOf(
    "as",
    "async",
    "await",
    "break",
    "case",
    "catch",
    "class",
    "const",
    "continue",
    "def",
    "do",
    "else",
    "enum",
    "export",
    "extends",
    "finally",
    "for",
    "from",
    "fun",
    "function",
    "if",
    "import",
    "in",
    "interface",
    "let",
    "new",
    "return",
    "static",
    "struct",
    "switch",
    "throw",
    "try",
    "type",
    "val",
    "var",
    "while"
)

/**
 * Matched as whole, case-sensitive words unless the profile sets ignoreCase; "none" here is
 * lowercase, so Python defines its own literal set.
 */
internal val commonCodeLiterals = setOf(
    "true",
    "false",
    "null",
    "undefined",
    "nil",
    "none"
)

/**
 * Built-in names shared by most profiles; several profiles add to this set rather than replacing
 * it.
 */
internal val commonCodeBuiltIns = setOf(
    "Array",
    "Boolean",
    "Date",
    "Double",
    "Float",
    "Int",
    "Integer",
    "JSON",
    "List",
    "Map",
    "Math",
    "Number",
    "Promise",
    "Set",
    "String",
    "System",
    "console",
    "print",
    "printf",
    "println"
)

/**
 * Keys are looked up after normalization, so they must be lowercase and use hyphens rather than
 * underscores; every target named here has an entry in the profile map.
 */
private val nativeCodeLanguageAliases = mapOf(
    "c++" to "cpp",
    "cc" to "cpp",
    "cxx" to "cpp",
    "hpp" to "cpp",
    "c#" to "csharp",
    "cs" to "csharp",
    "golang" to "go",
    "kt" to "kotlin",
    "kts" to "kotlin",
    "js" to "javascript",
    "jsx" to "javascript",
    "mjs" to "javascript",
    "cjs" to "javascript",
    "node" to "javascript",
    "nodejs" to "javascript",
    "ts" to "typescript",
    "tsx" to "typescript",
    "py" to "python",
    "rb" to "ruby",
    "rs" to "rust",
    "sh" to "shell",
    "bash" to "shell",
    "zsh" to "shell",
    "fish" to "shell",
    "yml" to "yaml",
    "htm" to "html",
    "xhtml" to "html",
    "vue" to "html",
    "svelte" to "html",
    "scss" to "css",
    "sass" to "css",
    "less" to "css",
    "md" to "markdown",
    "postgres" to "sql",
    "postgresql" to "sql",
    "mysql" to "sql",
    "sqlite" to "sql",
    "text" to "plaintext",
    "txt" to "plaintext",
    "plain" to "plaintext"
)

/**
 * The fallback for any normalized language that has no profile. Its section pattern colours a key
 * at the start of a line that comes before ":" or "=", such as "port" in "port: 8080", leaving the
 * indentation out through group 2.
 */
private val genericCodeLanguageProfile = NativeCodeLanguageProfile(
    keywords = genericCodeKeywords,
    commentPatterns = cLikeCodeCommentPatterns,
    sectionPatterns = listOf(
        NativeCodeRegex(Regex("""(?m)^(\s*)([A-Za-z_][A-Za-z0-9_.-]*)\s*(?=[:=])"""), group = 2)
    )
)

/**
 * Profiles keyed by normalized language name. The json and jsonc key patterns set skipProtected to
 * false so quoted keys get the section colour despite lying in string ranges; sql matches its word
 * sets ignoring case; plaintext makes highlightCode return null so the caller shows unstyled text.
 */
private val nativeCodeLanguageProfiles = mapOf(
    "javascript" to NativeCodeLanguageProfile(
        keywords = genericCodeKeywords + setOf(
            "delete",
            "get",
            "implements",
            "instanceof",
            "of",
            "private",
            "protected",
            "public",
            "set",
            "this",
            "typeof",
            "void",
            "with",
            "yield"
        ),
        literals = commonCodeLiterals + setOf("NaN", "Infinity"),
        builtIns = commonCodeBuiltIns + setOf(
            "document",
            "window",
            "setTimeout",
            "setInterval",
            "clearTimeout",
            "fetch",
            "require"
        ),
        builtInPatterns = listOf(NativeCodeRegex(Regex("""@\w+""")))
    ),
    "typescript" to NativeCodeLanguageProfile(
        keywords = genericCodeKeywords + setOf(
            "abstract",
            "declare",
            "implements",
            "infer",
            "keyof",
            "module",
            "namespace",
            "private",
            "protected",
            "public",
            "readonly",
            "satisfies",
            "this",
            "typeof",
            "with"
        ),
        literals = commonCodeLiterals + setOf("NaN", "Infinity"),
        builtIns = commonCodeBuiltIns + setOf(
            "Record",
            "Partial",
            "Readonly",
            "Pick",
            "Omit",
            "Promise",
            "unknown",
            "never",
            "any"
        ),
        builtInPatterns = listOf(NativeCodeRegex(Regex("""@\w+""")))
    ),
    "kotlin" to NativeCodeLanguageProfile(
        keywords = genericCodeKeywords + setOf(
            "actual",
            "annotation",
            "by",
            "companion",
            "constructor",
            "crossinline",
            "data",
            "expect",
            "field",
            "file",
            "get",
            "init",
            "inline",
            "inner",
            "internal",
            "is",
            "lateinit",
            "noinline",
            "object",
            "operator",
            "out",
            "override",
            "package",
            "param",
            "private",
            "property",
            "protected",
            "public",
            "reified",
            "sealed",
            "set",
            "suspend",
            "tailrec",
            "this",
            "value",
            "vararg",
            "when",
            "where"
        ),
        literals = commonCodeLiterals + setOf("Unit"),
        builtIns = commonCodeBuiltIns + setOf("Any", "Composable", "MutableList", "MutableMap", "Result"),
        builtInPatterns = listOf(NativeCodeRegex(Regex("""@\w+""")))
    ),
    "java" to NativeCodeLanguageProfile(
        keywords = genericCodeKeywords + setOf(
            "abstract",
            "assert",
            "boolean",
            "byte",
            "char",
            "double",
            "final",
            "float",
            "implements",
            "int",
            "long",
            "native",
            "package",
            "private",
            "protected",
            "public",
            "short",
            "strictfp",
            "super",
            "synchronized",
            "this",
            "throws",
            "transient",
            "void",
            "volatile"
        ),
        literals = commonCodeLiterals,
        builtIns = commonCodeBuiltIns + setOf("Exception", "Object", "Optional", "Runnable", "Thread"),
        builtInPatterns = listOf(NativeCodeRegex(Regex("""@\w+""")))
    ),
    "python" to NativeCodeLanguageProfile(
        keywords = setOf(
            "and",
            "as",
            "assert",
            "async",
            "await",
            "break",
            "class",
            "continue",
            "def",
            "del",
            "elif",
            "else",
            "except",
            "finally",
            "for",
            "from",
            "global",
            "if",
            "import",
            "in",
            "is",
            "lambda",
            "nonlocal",
            "not",
            "or",
            "pass",
            "raise",
            "return",
            "try",
            "while",
            "with",
            "yield"
        ),
        literals = setOf("True", "False", "None", "Ellipsis"),
        builtIns = commonCodeBuiltIns + setOf("dict", "enumerate", "int", "len", "list", "open", "range", "set", "str", "tuple"),
        commentPatterns = hashCodeCommentPatterns,
        builtInPatterns = listOf(NativeCodeRegex(Regex("""@\w+""")))
    ),
    "c" to NativeCodeLanguageProfile(
        keywords = setOf(
            "auto",
            "break",
            "case",
            "char",
            "const",
            "continue",
            "default",
            "do",
            "double",
            "else",
            "enum",
            "extern",
            "float",
            "for",
            "goto",
            "if",
            "inline",
            "int",
            "long",
            "register",
            "restrict",
            "return",
            "short",
            "signed",
            "sizeof",
            "static",
            "struct",
            "switch",
            "typedef",
            "union",
            "unsigned",
            "void",
            "volatile",
            "while"
        ),
        literals = commonCodeLiterals + setOf("NULL"),
        builtIns = commonCodeBuiltIns + setOf("FILE", "malloc", "free", "size_t", "std"),
        sectionPatterns = listOf(NativeCodeRegex(Regex("""(?m)^\s*#\s*(include|define|ifdef|ifndef|endif|pragma)\b"""), group = 1))
    ),
    "cpp" to NativeCodeLanguageProfile(
        keywords = setOf(
            "alignas",
            "auto",
            "bool",
            "break",
            "case",
            "catch",
            "char",
            "class",
            "concept",
            "const",
            "constexpr",
            "continue",
            "decltype",
            "default",
            "delete",
            "do",
            "double",
            "else",
            "enum",
            "explicit",
            "export",
            "extern",
            "float",
            "for",
            "friend",
            "if",
            "inline",
            "int",
            "long",
            "mutable",
            "namespace",
            "new",
            "noexcept",
            "operator",
            "private",
            "protected",
            "public",
            "return",
            "short",
            "signed",
            "sizeof",
            "static",
            "struct",
            "switch",
            "template",
            "this",
            "throw",
            "typename",
            "union",
            "unsigned",
            "using",
            "virtual",
            "void",
            "volatile",
            "while"
        ),
        literals = commonCodeLiterals + setOf("nullptr", "NULL"),
        builtIns = commonCodeBuiltIns + setOf("cin", "cout", "endl", "size_t", "std", "string", "vector"),
        sectionPatterns = listOf(NativeCodeRegex(Regex("""(?m)^\s*#\s*(include|define|ifdef|ifndef|endif|pragma)\b"""), group = 1))
    ),
    "csharp" to NativeCodeLanguageProfile(
        keywords = genericCodeKeywords + setOf(
            "abstract",
            "base",
            "bool",
            "decimal",
            "delegate",
            "event",
            "explicit",
            "extern",
            "fixed",
            "foreach",
            "implicit",
            "internal",
            "is",
            "lock",
            "namespace",
            "operator",
            "out",
            "override",
            "params",
            "private",
            "protected",
            "public",
            "readonly",
            "ref",
            "sealed",
            "sizeof",
            "stackalloc",
            "this",
            "typeof",
            "unchecked",
            "unsafe",
            "using",
            "virtual",
            "void"
        ),
        literals = commonCodeLiterals,
        builtIns = commonCodeBuiltIns + setOf("Console", "IEnumerable", "Task", "var"),
        builtInPatterns = listOf(NativeCodeRegex(Regex("""\[[A-Za-z_][A-Za-z0-9_]*(?:Attribute)?]""")))
    ),
    "go" to NativeCodeLanguageProfile(
        keywords = setOf(
            "break",
            "case",
            "chan",
            "const",
            "continue",
            "defer",
            "default",
            "else",
            "fallthrough",
            "for",
            "func",
            "go",
            "goto",
            "if",
            "import",
            "interface",
            "map",
            "package",
            "range",
            "return",
            "select",
            "struct",
            "switch",
            "type",
            "var"
        ),
        literals = commonCodeLiterals + setOf("iota"),
        builtIns = commonCodeBuiltIns + setOf(
            "append",
            "cap",
            "close",
            "complex",
            "copy",
            "delete",
            "fmt",
            "imag",
            "len",
            "make",
            "new",
            "panic",
            "real",
            "recover"
        )
    ),
    "rust" to NativeCodeLanguageProfile(
        keywords = setOf(
            "as",
            "async",
            "await",
            "break",
            "const",
            "continue",
            "crate",
            "dyn",
            "else",
            "enum",
            "extern",
            "fn",
            "for",
            "if",
            "impl",
            "in",
            "let",
            "loop",
            "match",
            "mod",
            "move",
            "mut",
            "pub",
            "ref",
            "return",
            "self",
            "Self",
            "static",
            "struct",
            "super",
            "trait",
            "type",
            "unsafe",
            "use",
            "where",
            "while"
        ),
        literals = commonCodeLiterals + setOf("Some", "None", "Ok", "Err"),
        builtIns = commonCodeBuiltIns + setOf("Box", "Option", "Result", "String", "Vec", "println"),
        builtInPatterns = listOf(NativeCodeRegex(Regex("""#\[[^\]]+]""")))
    ),
    "swift" to NativeCodeLanguageProfile(
        keywords = genericCodeKeywords + setOf(
            "actor",
            "associatedtype",
            "convenience",
            "defer",
            "didSet",
            "extension",
            "fileprivate",
            "guard",
            "inout",
            "mutating",
            "nonmutating",
            "open",
            "optional",
            "private",
            "protocol",
            "required",
            "self",
            "Self",
            "subscript",
            "throws",
            "where",
            "willSet"
        ),
        literals = commonCodeLiterals + setOf("nil"),
        builtIns = commonCodeBuiltIns + setOf("Array", "Dictionary", "Double", "Int", "Optional", "String"),
        builtInPatterns = listOf(NativeCodeRegex(Regex("""@\w+""")))
    ),
    "dart" to NativeCodeLanguageProfile(
        keywords = genericCodeKeywords + setOf(
            "abstract",
            "base",
            "covariant",
            "deferred",
            "dynamic",
            "extension",
            "external",
            "factory",
            "final",
            "implements",
            "library",
            "late",
            "mixin",
            "on",
            "operator",
            "part",
            "required",
            "sealed",
            "typedef",
            "with"
        ),
        builtIns = commonCodeBuiltIns + setOf("BuildContext", "Future", "List", "Map", "Stream", "Widget"),
        builtInPatterns = listOf(NativeCodeRegex(Regex("""@\w+""")))
    ),
    "php" to NativeCodeLanguageProfile(
        keywords = genericCodeKeywords + setOf(
            "abstract",
            "array",
            "clone",
            "declare",
            "echo",
            "enddeclare",
            "endfor",
            "endforeach",
            "endif",
            "endswitch",
            "extends",
            "final",
            "foreach",
            "global",
            "implements",
            "include",
            "include_once",
            "instanceof",
            "namespace",
            "private",
            "protected",
            "public",
            "require",
            "require_once",
            "trait",
            "use"
        ),
        literals = commonCodeLiterals + setOf("TRUE", "FALSE", "NULL"),
        commentPatterns = cLikeCodeCommentPatterns + hashCodeCommentPatterns,
        builtInPatterns = listOf(NativeCodeRegex(Regex("""\$\w+""")))
    ),
    "ruby" to NativeCodeLanguageProfile(
        keywords = setOf(
            "alias",
            "and",
            "begin",
            "break",
            "case",
            "class",
            "def",
            "defined",
            "do",
            "else",
            "elsif",
            "end",
            "ensure",
            "for",
            "if",
            "in",
            "module",
            "next",
            "not",
            "or",
            "redo",
            "rescue",
            "retry",
            "return",
            "self",
            "super",
            "then",
            "undef",
            "unless",
            "until",
            "when",
            "while",
            "yield"
        ),
        literals = setOf("true", "false", "nil"),
        builtIns = commonCodeBuiltIns + setOf("Array", "Hash", "Integer", "String", "puts", "require"),
        commentPatterns = hashCodeCommentPatterns,
        builtInPatterns = listOf(NativeCodeRegex(Regex("""[@$]\w+""")))
    ),
    "scala" to NativeCodeLanguageProfile(
        keywords = genericCodeKeywords + setOf(
            "abstract",
            "case",
            "catch",
            "extends",
            "final",
            "given",
            "implicit",
            "lazy",
            "match",
            "object",
            "override",
            "private",
            "protected",
            "sealed",
            "then",
            "trait",
            "using",
            "with"
        ),
        literals = commonCodeLiterals + setOf("Nil", "None", "Some"),
        builtIns = commonCodeBuiltIns + setOf("Any", "Future", "List", "Map", "Option", "Seq")
    ),
    "sql" to NativeCodeLanguageProfile(
        keywords = setOf(
            "add",
            "alter",
            "and",
            "as",
            "asc",
            "between",
            "by",
            "case",
            "create",
            "delete",
            "desc",
            "distinct",
            "drop",
            "else",
            "end",
            "exists",
            "from",
            "group",
            "having",
            "in",
            "insert",
            "into",
            "is",
            "join",
            "left",
            "like",
            "limit",
            "not",
            "null",
            "on",
            "or",
            "order",
            "outer",
            "right",
            "select",
            "set",
            "table",
            "then",
            "union",
            "update",
            "values",
            "when",
            "where"
        ),
        literals = setOf("true", "false", "null"),
        builtIns = setOf("avg", "count", "date", "max", "min", "sum", "timestamp"),
        ignoreCase = true,
        commentPatterns = listOf(sqlLineCommentPattern, slashBlockCommentPattern)
    ),
    "shell" to NativeCodeLanguageProfile(
        keywords = setOf(
            "case",
            "do",
            "done",
            "elif",
            "else",
            "esac",
            "export",
            "fi",
            "for",
            "function",
            "if",
            "in",
            "local",
            "readonly",
            "return",
            "select",
            "then",
            "until",
            "while"
        ),
        literals = setOf("true", "false"),
        builtIns = commonCodeBuiltIns + setOf("awk", "cat", "cd", "curl", "echo", "grep", "jq", "mkdir", "printf", "sed", "test"),
        commentPatterns = hashCodeCommentPatterns,
        builtInPatterns = listOf(NativeCodeRegex(Regex("""\$\{?[A-Za-z_][A-Za-z0-9_]*}?""")))
    ),
    "json" to NativeCodeLanguageProfile(
        keywords = emptySet(),
        literals = commonCodeLiterals,
        builtIns = emptySet(),
        sectionPatterns = listOf(NativeCodeRegex(Regex("\"(?:\\\\.|[^\"\\\\])*\"\\s*:"), skipProtected = false)),
        commentPatterns = emptyCodeCommentPatterns,
        literalPatterns = emptyList()
    ),
    "jsonc" to NativeCodeLanguageProfile(
        keywords = emptySet(),
        literals = commonCodeLiterals,
        builtIns = emptySet(),
        commentPatterns = cLikeCodeCommentPatterns,
        sectionPatterns = listOf(NativeCodeRegex(Regex("\"(?:\\\\.|[^\"\\\\])*\"\\s*:"), skipProtected = false)),
        literalPatterns = emptyList()
    ),
    "yaml" to NativeCodeLanguageProfile(
        keywords = emptySet(),
        literals = commonCodeLiterals + setOf("yes", "no", "on", "off"),
        builtIns = emptySet(),
        commentPatterns = hashCodeCommentPatterns,
        sectionPatterns = listOf(NativeCodeRegex(Regex("""(?m)^(\s*)([A-Za-z0-9_.-]+)\s*:"""), group = 2)),
        literalPatterns = listOf(NativeCodeRegex(Regex("""(?m)^---|\.\.\.$""")))
    ),
    "html" to NativeCodeLanguageProfile(
        keywords = emptySet(),
        literals = emptySet(),
        builtIns = emptySet(),
        commentPatterns = listOf(htmlCommentPattern),
        sectionPatterns = listOf(NativeCodeRegex(Regex("""</?\s*([A-Za-z][A-Za-z0-9:.-]*)"""), group = 1)),
        literalPatterns = emptyList(),
        builtInPatterns = listOf(NativeCodeRegex(Regex("""\s([A-Za-z_:][A-Za-z0-9_:.-]*)\s*="""), group = 1)),
        titlePatterns = listOf(NativeCodeRegex(Regex("""&[A-Za-z0-9#]+;""")))
    ),
    "xml" to NativeCodeLanguageProfile(
        keywords = emptySet(),
        literals = emptySet(),
        builtIns = emptySet(),
        commentPatterns = listOf(htmlCommentPattern),
        sectionPatterns = listOf(NativeCodeRegex(Regex("""</?\s*([A-Za-z][A-Za-z0-9:.-]*)"""), group = 1)),
        literalPatterns = emptyList(),
        builtInPatterns = listOf(NativeCodeRegex(Regex("""\s([A-Za-z_:][A-Za-z0-9_:.-]*)\s*="""), group = 1)),
        titlePatterns = listOf(NativeCodeRegex(Regex("""&[A-Za-z0-9#]+;""")))
    ),
    "css" to NativeCodeLanguageProfile(
        keywords = setOf("and", "from", "important", "not", "only", "or", "screen", "to"),
        literals = setOf("auto", "block", "flex", "grid", "inherit", "inline", "none", "relative", "solid", "transparent"),
        builtIns = setOf("calc", "clamp", "linear-gradient", "max", "min", "rgb", "rgba", "var"),
        commentPatterns = listOf(slashBlockCommentPattern),
        sectionPatterns = listOf(NativeCodeRegex(Regex("""(?m)([-A-Za-z_][-\w]*)\s*:"""), group = 1)),
        literalPatterns = listOf(NativeCodeRegex(Regex("""(?m)([.#]?[A-Za-z_][^{}\n]*)\s*\{"""), group = 1)),
        titlePatterns = listOf(NativeCodeRegex(Regex("""#[0-9A-Fa-f]{3,8}\b""")))
    ),
    "markdown" to NativeCodeLanguageProfile(
        keywords = emptySet(),
        literals = emptySet(),
        builtIns = emptySet(),
        commentPatterns = listOf(htmlCommentPattern),
        sectionPatterns = listOf(
            NativeCodeRegex(Regex("""(?m)^#{1,6}\s+.*$""")),
            NativeCodeRegex(Regex("""(?m)^\s*[-*+]\s+"""))
        ),
        literalPatterns = emptyList(),
        titlePatterns = listOf(NativeCodeRegex(Regex("""\[[^]]+]\([^)]+\)""")))
    ),
    "plaintext" to NativeCodeLanguageProfile(
        keywords = emptySet(),
        builtIns = emptySet(),
        plainText = true,
        commentPatterns = emptyCodeCommentPatterns
    )
)
