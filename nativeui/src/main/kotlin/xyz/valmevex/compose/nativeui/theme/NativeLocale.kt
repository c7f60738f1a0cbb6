/*
 * Wraps one i18n bundle and turns it into the text that components show. Each text property looks
 * up a fixed key through t on every read, and passes a Chinese fallback string along with the key.
 * Parameterized texts also pass an argument map and build their fallback by string interpolation.
 * The companion factories create instances from the predefined bundles, from a locale tag, or from
 * JSON.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import xyz.valmevex.compose.nativeui.i18n.NativeI18nBundle
import xyz.valmevex.compose.nativeui.i18n.NativeI18nBundles

/**
 * Being a data class, equality and hashing follow the bundle, so two instances wrapping equal
 * bundles compare equal.
 */
@Immutable
data class NativeLocale(
    val bundle: NativeI18nBundle = NativeI18nBundles.zhCN,
) {
    /**
     * Every lookup goes through here, and the key, argument map and fallback reach bundle.message
     * unchanged.
     */
    fun t(
        key: String,
        args: Map<String, Any> = emptyMap(),
        fallback: String? = null,
    ): String = bundle.message(key, args, fallback)

    val localeTag: String
        get() = bundle.localeTag

    /**
     * These getters call t again on each read and cache nothing, so the text always reflects the
     * current bundle.
     */
    val inputPlaceholder: String
        get() = t("input.placeholder", fallback = "请输入")

    val inputNumberPlaceholder: String
        get() = t("inputNumber.placeholder", fallback = "请输入")

    val selectPlaceholder: String
        get() = t("select.placeholder", fallback = "请选择")

    val cascaderPlaceholder: String
        get() = t("cascader.placeholder", fallback = "请选择")

    val emptyDescription: String
        get() = t("empty.description", fallback = "无数据")

    val notFoundText: String
        get() = t("select.notFound", fallback = "暂无匹配")

    val loadingText: String
        get() = t("global.loading", fallback = "加载中")

    val dialogConfirmText: String
        get() = t("dialog.confirm", fallback = "确认")

    val dialogCancelText: String
        get() = t("dialog.cancel", fallback = "取消")

    val colorPickerConfirmText: String
        get() = t("colorPicker.confirm", fallback = "确认")

    val colorPickerClearText: String
        get() = t("colorPicker.clear", fallback = "清除")

    val colorPickerNativeChooserTitle: String
        get() = t("colorPicker.nativeChooserTitle", fallback = "选择颜色")

    val timePickerPlaceholderText: String
        get() = t("timePicker.placeholder", fallback = "请选择时间")

    val timePickerClearText: String
        get() = t("timePicker.clear", fallback = "清除")

    val timePickerNowText: String
        get() = t("timePicker.now", fallback = "此刻")

    val timePickerConfirmText: String
        get() = t("timePicker.confirm", fallback = "确认")

    val dataTableFilterConfirmText: String
        get() = t("dataTable.filterConfirm", fallback = "确认")

    val dataTableFilterResetText: String
        get() = t("dataTable.filterReset", fallback = "重置")

    val paginationGotoText: String
        get() = t("pagination.goto", fallback = "跳至")

    val paginationSelectionSuffixText: String
        get() = t("pagination.selectionSuffix", fallback = "页")

    val backTopLabelText: String
        get() = t("backTop.label", fallback = "回到顶部")

    val transferSelectAllText: String
        get() = t("transfer.selectAll", fallback = "全选")

    val transferUnselectAllText: String
        get() = t("transfer.unselectAll", fallback = "取消全选")

    val transferClearAllText: String
        get() = t("transfer.clearAll", fallback = "清除")

    val uploadButtonText: String
        get() = t("upload.buttonText", fallback = "上传文件")

    val uploadFileDialogTitle: String
        get() = t("upload.fileDialogTitle", fallback = "选择文件")

    val dynamicInputCreateText: String
        get() = t("dynamicInput.create", fallback = "添加")

    /**
     * The map key "value" is handed to the bundle, while the fallback is built directly; for
     * example, "abc" gives "创建选项：abc".
     */
    fun createOptionLabel(value: String): String =
        t("select.createOption", mapOf("value" to value), "创建选项：$value")

    /**
     * The count is boxed into the Any-typed map; for a count of 3 the fallback is "共 3 项".
     */
    fun transferTotalText(count: Int): String =
        t("transfer.total", mapOf("count" to count), "共 $count 项")

    fun transferSelectedText(count: Int): String =
        t("transfer.selected", mapOf("count" to count), "已选 $count 项")

    /**
     * Each read creates a new NativeDateLocale over the same bundle.
     */
    val date: NativeDateLocale
        get() = NativeDateLocale(bundle)

    companion object {
        // This gives the same result as the no-argument constructor, because zhCN is also the
        // default bundle.
        fun zhCN(): NativeLocale = NativeLocale(NativeI18nBundles.zhCN)

        fun enUS(): NativeLocale = NativeLocale(NativeI18nBundles.enUS)

        // NativeI18nBundles.forLocaleTag decides how the tag maps to a bundle.
        fun forLocaleTag(localeTag: String): NativeLocale =
            NativeLocale(NativeI18nBundles.forLocaleTag(localeTag))

        // Parsing, and what happens on malformed JSON, are left to NativeI18nBundle.fromJson.
        fun fromJson(localeTag: String, json: String): NativeLocale =
            NativeLocale(NativeI18nBundle.fromJson(localeTag, json))
    }
}
