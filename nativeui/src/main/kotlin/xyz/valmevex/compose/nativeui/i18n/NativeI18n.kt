/*
 * Holds message bundles keyed by locale tag and picks one per request. It tries the requested tag
 * first, then the default tag in the map, then the registry's built-in bundle for the default tag.
 */
package xyz.valmevex.compose.nativeui.i18n

import androidx.compose.runtime.Immutable

@Immutable
data class NativeI18n(
    val bundles: Map<String, NativeI18nBundle>,
    val defaultLocaleTag: String = "zh-CN",
) {
    fun bundle(localeTag: String): NativeI18nBundle =
        bundles[localeTag] ?: bundles[defaultLocaleTag] ?: NativeI18nBundles.forLocaleTag(defaultLocaleTag)

    companion object {
        /**
         * 聚合 SDK 内置语言包。
         *
         * 遍历 [NativeI18nRegistry] 暴露的 locale tag，为每个 tag 读取对应语言包。
         */
        fun default(): NativeI18n =
            NativeI18n(NativeI18nRegistry.availableLocaleTags().associateWith(NativeI18nBundles::forLocaleTag))
    }
}
