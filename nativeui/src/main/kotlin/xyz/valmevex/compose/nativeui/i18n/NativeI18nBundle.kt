/*
 * Wraps one locale's flat map from key to pattern, formats messages by key, and builds that map
 * from nested JSON through fromJson.
 */
package xyz.valmevex.compose.nativeui.i18n

import androidx.compose.runtime.Immutable

@Immutable
data class NativeI18nBundle(
    val localeTag: String,
    val messages: Map<String, String>,
    val namespace: String = "nativeui",
) {
    fun message(
        key: String,
        args: Map<String, Any?> = emptyMap(),
        fallback: String? = null,
    ): String {
        // If the key is missing or isUsableI18nMessage rejects its pattern, the result is
        // fallback, or the key itself when no fallback is given.
        val pattern = messages[key]?.takeIf(String::isUsableI18nMessage)
        return if (pattern != null) NativeMessageFormat.format(pattern, args, localeTag) else (fallback ?: key)
    }

    /**
     * Overrides replace existing entries that have the same key.
     */
    fun withMessages(overrides: Map<String, String>): NativeI18nBundle =
        copy(messages = messages + overrides)

    companion object {
        fun fromJson(localeTag: String, json: String, namespace: String = "nativeui"): NativeI18nBundle {
            val root = NativeJsonParser(json).parseObject()
            // A top-level string "name" replaces the passed tag, and any other value keeps the
            // argument.
            val resolvedLocaleTag = root["name"] as? String ?: localeTag
            val messages = mutableMapOf<String, String>()

            // Joins nested keys with dots, so {"common":{"cancel":"X"}} gives common.cancel mapped
            // to X. Non-string keys, and values that are neither strings nor objects, are dropped.
            fun flatten(prefix: String, value: Any?) {
                when (value) {
                    is String -> {
                        // `name` 是语言包自描述字段，不应作为可渲染文案进入 messages Map。
                        if (prefix != "name") messages[prefix] = value
                    }

                    is Map<*, *> -> value.forEach { (key, child) ->
                        if (key is String) flatten(if (prefix.isEmpty()) key else "$prefix.$key", child)
                    }

                    else -> Unit
                }
            }

            flatten(prefix = "", value = root)
            return NativeI18nBundle(localeTag = resolvedLocaleTag, messages = messages, namespace = namespace)
        }
    }
}
