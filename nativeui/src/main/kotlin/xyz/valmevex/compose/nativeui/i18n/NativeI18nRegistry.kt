/*
 * Keeps bundles registered at runtime, keyed by locale tag and then by namespace. bundle()
 * flattens them over the built-in tables into a fresh merged map on every call. A bundle's strings
 * appear only in calls made after it is registered.
 */
package xyz.valmevex.compose.nativeui.i18n

object NativeI18nRegistry {
    var defaultLocaleTag: String = "zh-CN"

    /**
     * Inner maps keep insertion order, so when a key exists in two namespaces, the namespace
     * registered later wins. Replacing a namespace keeps its original position.
     */
    private val registeredBundles = mutableMapOf<String, MutableMap<String, NativeI18nBundle>>()

    fun register(bundle: NativeI18nBundle, replace: Boolean = true): NativeI18nBundle {
        val localeBundles = registeredBundles.getOrPut(bundle.localeTag) { mutableMapOf() }
        // With replace set to false, the namespace already stored wins, yet the bundle passed in
        // is still returned.
        if (replace || bundle.namespace !in localeBundles) {
            localeBundles[bundle.namespace] = bundle
        }
        return bundle
    }

    fun registerJson(
        localeTag: String,
        json: String,
        namespace: String = NativeI18nNamespaces.Application,
        replace: Boolean = true,
    ): NativeI18nBundle {
        return register(NativeI18nBundle.fromJson(localeTag, json, namespace), replace)
    }

    fun bundle(localeTag: String): NativeI18nBundle {
        val exact = registeredBundles[localeTag]
        // Example: default zh-CN, only zh-CN registered, request fr-FR. Here exact is null, so the
        // result is tagged zh-CN and built from the zh-CN built-ins plus the zh-CN bundles.
        // Requesting the default tag itself skips the fallback.
        val fallback = registeredBundles[defaultLocaleTag].takeIf { localeTag != defaultLocaleTag }
        val effectiveLocaleTag = when {
            exact != null -> localeTag
            fallback != null -> defaultLocaleTag
            else -> localeTag
        }
        // Later sources override earlier ones: built-in fallback, then default locale, then the exact locale.
        val messages = mutableMapOf<String, String>()
        messages.putAll(NativeI18nFallback.forLocaleTag(effectiveLocaleTag).messages)
        fallback?.values?.forEach { bundle -> messages.putAll(bundle.messages) }
        exact?.values?.forEach { bundle -> messages.putAll(bundle.messages) }
        return NativeI18nBundle(
            localeTag = effectiveLocaleTag,
            namespace = "merged",
            messages = messages,
        )
    }

    /**
     * Always includes both built-in tags, even after clear().
     */
    fun availableLocaleTags(): Set<String> {
        return setOf("zh-CN", "en-US") + registeredBundles.keys
    }

    fun clear() {
        registeredBundles.clear()
    }
}
