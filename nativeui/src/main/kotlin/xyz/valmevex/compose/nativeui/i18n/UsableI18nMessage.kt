/*
 * Treats blank text, or the word null in any case, as unusable.
 */
@file:JvmName("NativeI18nKt")

package xyz.valmevex.compose.nativeui.i18n

internal fun String.isUsableI18nMessage(): Boolean {
    val value = trim()
    return value.isNotEmpty() && !value.equals("null", ignoreCase = true)
}
