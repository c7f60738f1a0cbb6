package xyz.valmevex.compose.nativeui.i18n

/**
 * SDK 内置语言包读取入口，按 locale tag 从 [NativeI18nRegistry] 读取语言包。
 *
 * 语言包 JSON 的格式：
 *
 * ```json
 * {
 *   "name": "ja-JP",
 *   "common": {
 *     "cancel": "キャンセル"
 *   }
 * }
 * ```
 */
object NativeI18nBundles {
    /**
     * Reads from the registry on every access, because nothing is cached here.
     */
    val zhCN: NativeI18nBundle
        get() = NativeI18nRegistry.bundle("zh-CN")

    val enUS: NativeI18nBundle
        get() = NativeI18nRegistry.bundle("en-US")

    fun forLocaleTag(localeTag: String): NativeI18nBundle = NativeI18nRegistry.bundle(localeTag)
}
