/*
 * Counts loaded items and collects error texts; success means no errors, and + merges two results.
 */
package xyz.valmevex.compose.nativeui.i18n

import androidx.compose.runtime.Immutable

@Immutable
data class NativeI18nLoadResult(
    val loaded: Int,
    val errors: List<String> = emptyList(),
) {
    val successful: Boolean get() = errors.isEmpty()

    /**
     * Adds the counts and joins the error lists, this result's errors first.
     */
    operator fun plus(other: NativeI18nLoadResult): NativeI18nLoadResult {
        return NativeI18nLoadResult(
            loaded = loaded + other.loaded,
            errors = errors + other.errors,
        )
    }
}
