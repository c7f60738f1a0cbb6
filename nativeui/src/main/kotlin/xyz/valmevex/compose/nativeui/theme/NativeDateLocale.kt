/*
 * Supplies date and time picker labels, format patterns and week settings for one locale by
 * looking up fixed keys in the wrapped i18n bundle, each with a built-in default (Chinese text for
 * labels) passed as the fallback. Nothing is cached, so every getter goes through translate on
 * each read. Companion factories wrap the bundled zhCN or enUS sets, or a bundle parsed from JSON.
 * Boolean and integer settings are parsed from strings and clamped, so malformed bundle values
 * still give a usable result.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import xyz.valmevex.compose.nativeui.i18n.NativeI18nBundle
import xyz.valmevex.compose.nativeui.i18n.NativeI18nBundles
import kotlin.ranges.coerceIn

/**
 * Data class equality compares only the bundle, so instances built from equal bundles are
 * interchangeable.
 */
@Immutable
public data class NativeDateLocale(
    public val bundle: NativeI18nBundle = NativeI18nBundles.zhCN,
) {
    public companion object {
        public fun zhCN(): NativeDateLocale = NativeDateLocale(NativeI18nBundles.zhCN)

        public fun enUS(): NativeDateLocale = NativeDateLocale(NativeI18nBundles.enUS)

        /**
         * The tag is handed to the bundle parser; localeTag is then read from the parsed bundle
         * and drives the locale-dependent defaults below.
         */
        public fun fromJson(localeTag: String, json: String): NativeDateLocale {
            return NativeDateLocale(bundle = NativeI18nBundle.fromJson(localeTag = localeTag, json = json))
        }
    }

    public val localeTag: String
        get() = bundle.localeTag

    public val datePlaceholder: String
        get() = translate("datePicker.datePlaceholder", "选择日期")

    public val datetimePlaceholder: String
        get() = translate("datePicker.datetimePlaceholder", "选择日期时间")

    public val dateRangeStartPlaceholder: String
        get() = translate("datePicker.dateRangeStartPlaceholder", "开始日期")

    public val dateRangeEndPlaceholder: String
        get() = translate("datePicker.dateRangeEndPlaceholder", "结束日期")

    public val datetimeRangeStartPlaceholder: String
        get() = translate("datePicker.datetimeRangeStartPlaceholder", "开始日期时间")

    public val datetimeRangeEndPlaceholder: String
        get() = translate("datePicker.datetimeRangeEndPlaceholder", "结束日期时间")

    public val monthPlaceholder: String
        get() = translate("datePicker.monthPlaceholder", "选择月份")

    public val monthRangeStartPlaceholder: String
        get() = translate("datePicker.monthRangeStartPlaceholder", "开始月份")

    public val monthRangeEndPlaceholder: String
        get() = translate("datePicker.monthRangeEndPlaceholder", "结束月份")

    public val yearPlaceholder: String
        get() = translate("datePicker.yearPlaceholder", "选择年份")

    public val yearRangeStartPlaceholder: String
        get() = translate("datePicker.yearRangeStartPlaceholder", "开始年份")

    public val yearRangeEndPlaceholder: String
        get() = translate("datePicker.yearRangeEndPlaceholder", "结束年份")

    public val quarterPlaceholder: String
        get() = translate("datePicker.quarterPlaceholder", "选择季度")

    public val quarterRangeStartPlaceholder: String
        get() = translate("datePicker.quarterRangeStartPlaceholder", "开始季度")

    public val quarterRangeEndPlaceholder: String
        get() = translate("datePicker.quarterRangeEndPlaceholder", "结束季度")

    public val weekPlaceholder: String
        get() = translate("datePicker.weekPlaceholder", "选择周")

    public val timePlaceholder: String
        get() = translate("timePicker.placeholder", "请选择时间")

    public val clearText: String
        get() = translate("datePicker.clear", "清除")

    public val nowText: String
        get() = translate("datePicker.now", "此刻")

    public val todayText: String
        get() = translate("datePicker.today", "今天")

    public val confirmText: String
        get() = translate("datePicker.confirm", "确认")

    public val dateFormat: String
        get() = translate("datePicker.dateFormat", "yyyy-MM-dd")

    /**
     * Tags starting with "zh", or exactly "ja-JP" or "ko-KR", default to "yyyy年"; any other tag,
     * such as "en-GB", gets "yyyy". monthBeforeYear repeats this same check.
     */
    public val yearFormat: String
        get() = translate("datePicker.yearFormat", if (localeTag.startsWith("zh") || localeTag == "ja-JP" || localeTag == "ko-KR") "yyyy年" else "yyyy")

    public val monthFormat: String
        get() = translate("datePicker.monthFormat", "MMM")

    public val dayFormat: String
        get() = translate("datePicker.dayFormat", "eeeeee")

    /**
     * toBooleanStrictOrNull accepts only an exact "true" or "false", so a bundle value like "TRUE"
     * or "yes" becomes null and falls to false.
     */
    public val monthBeforeYear: Boolean
        get() = translate("datePicker.monthBeforeYear", if (localeTag.startsWith("zh") || localeTag == "ja-JP" || localeTag == "ko-KR") "false" else "true")
            .toBooleanStrictOrNull() ?: false

    /**
     * Only "en-US" defaults to 6. A bundle value "9" is clamped to 6, "-1" to 0, and non-numeric
     * text becomes 0, keeping the result within 0..6.
     */
    public val firstDayOfWeek: Int
        get() = translate("datePicker.firstDayOfWeek", if (localeTag == "en-US") "6" else "0")
            .toIntOrNull()
            ?.coerceIn(0, 6)
            ?: 0

    /**
     * Every getter above resolves through this one call, which pairs each key with its default.
     */
    private fun translate(
        key: String,
        fallback: String,
    ): String = bundle.message(key = key, fallback = fallback)
}
