/*
 * Supplies the two built-in message tables, zh-CN and en-US, that lie beneath every merged bundle
 * the registry builds. Each table maps dotted component keys to display text, to date pattern
 * strings, or to flag values kept as text. Both tables hold the same key set, in the same order.
 * forLocaleTag is the only way to reach them, and it picks a table with an exact tag test.
 */
package xyz.valmevex.compose.nativeui.i18n

/**
 * As an object, both tables are built once on first use and then shared by every caller. Being
 * internal keeps it inside this module.
 */
internal object NativeI18nFallback {
    /**
     * Default table, returned for every tag except en-US. Texts such as select.createOption and
     * transfer.total keep their {value} and {count} tokens as raw text, because nothing here
     * substitutes them. The datePicker format, monthBeforeYear and firstDayOfWeek entries are
     * settings stored as strings rather than display text, so whoever reads them must parse them,
     * and a bad value is not caught here.
     */
    private val zhCN = NativeI18nBundle(
        localeTag = "zh-CN",
        namespace = NativeI18nNamespaces.NativeUi,
        messages = mapOf(
            "global.confirm" to "确认",
            "global.cancel" to "取消",
            "global.clear" to "清除",
            "global.undo" to "撤销",
            "global.redo" to "重做",
            "global.loading" to "加载中",
            "empty.description" to "无数据",
            "input.placeholder" to "请输入",
            "inputNumber.placeholder" to "请输入",
            "select.placeholder" to "请选择",
            "select.notFound" to "暂无匹配",
            "select.createOption" to "创建选项：{value}",
            "cascader.placeholder" to "请选择",
            "cascader.notFound" to "暂无匹配",
            "dialog.confirm" to "确认",
            "dialog.cancel" to "取消",
            "colorPicker.confirm" to "确认",
            "colorPicker.clear" to "清除",
            "colorPicker.nativeChooserTitle" to "选择颜色",
            "datePicker.datePlaceholder" to "选择日期",
            "datePicker.datetimePlaceholder" to "选择日期时间",
            "datePicker.dateRangeStartPlaceholder" to "开始日期",
            "datePicker.dateRangeEndPlaceholder" to "结束日期",
            "datePicker.datetimeRangeStartPlaceholder" to "开始日期时间",
            "datePicker.datetimeRangeEndPlaceholder" to "结束日期时间",
            "datePicker.monthPlaceholder" to "选择月份",
            "datePicker.monthRangeStartPlaceholder" to "开始月份",
            "datePicker.monthRangeEndPlaceholder" to "结束月份",
            "datePicker.yearPlaceholder" to "选择年份",
            "datePicker.yearRangeStartPlaceholder" to "开始年份",
            "datePicker.yearRangeEndPlaceholder" to "结束年份",
            "datePicker.quarterPlaceholder" to "选择季度",
            "datePicker.quarterRangeStartPlaceholder" to "开始季度",
            "datePicker.quarterRangeEndPlaceholder" to "结束季度",
            "datePicker.weekPlaceholder" to "选择周",
            "datePicker.timePlaceholder" to "请选择时间",
            "datePicker.clear" to "清除",
            "datePicker.now" to "此刻",
            "datePicker.today" to "今天",
            "datePicker.confirm" to "确认",
            "datePicker.dateFormat" to "yyyy-MM-dd",
            "datePicker.yearFormat" to "yyyy年",
            "datePicker.monthFormat" to "MMM",
            "datePicker.dayFormat" to "eeeeee",
            "datePicker.monthBeforeYear" to "false",
            "datePicker.firstDayOfWeek" to "0",
            "timePicker.placeholder" to "请选择时间",
            "timePicker.clear" to "清除",
            "timePicker.now" to "此刻",
            "timePicker.confirm" to "确认",
            "transfer.selectAll" to "全选",
            "transfer.unselectAll" to "取消全选",
            "transfer.clearAll" to "清除",
            "transfer.total" to "共 {count} 项",
            "transfer.selected" to "已选 {count} 项",
        ),
    )

    /**
     * Has the same keys as the zh-CN table and differs only in values, for example yearFormat,
     * monthBeforeYear and firstDayOfWeek. When adding a key, add it to both tables, or the key
     * will be found under one locale only.
     */
    private val enUS = NativeI18nBundle(
        localeTag = "en-US",
        namespace = NativeI18nNamespaces.NativeUi,
        messages = mapOf(
            "global.confirm" to "Confirm",
            "global.cancel" to "Cancel",
            "global.clear" to "Clear",
            "global.undo" to "Undo",
            "global.redo" to "Redo",
            "global.loading" to "Loading",
            "empty.description" to "No Data",
            "input.placeholder" to "Please Input",
            "inputNumber.placeholder" to "Please Input",
            "select.placeholder" to "Please Select",
            "select.notFound" to "No Matching Data",
            "select.createOption" to "Create {value}",
            "cascader.placeholder" to "Please Select",
            "cascader.notFound" to "No Matching Data",
            "dialog.confirm" to "Confirm",
            "dialog.cancel" to "Cancel",
            "colorPicker.confirm" to "Confirm",
            "colorPicker.clear" to "Clear",
            "colorPicker.nativeChooserTitle" to "Choose Color",
            "datePicker.datePlaceholder" to "Select Date",
            "datePicker.datetimePlaceholder" to "Select Date and Time",
            "datePicker.dateRangeStartPlaceholder" to "Start Date",
            "datePicker.dateRangeEndPlaceholder" to "End Date",
            "datePicker.datetimeRangeStartPlaceholder" to "Start Date and Time",
            "datePicker.datetimeRangeEndPlaceholder" to "End Date and Time",
            "datePicker.monthPlaceholder" to "Select Month",
            "datePicker.monthRangeStartPlaceholder" to "Start Month",
            "datePicker.monthRangeEndPlaceholder" to "End Month",
            "datePicker.yearPlaceholder" to "Select Year",
            "datePicker.yearRangeStartPlaceholder" to "Start Year",
            "datePicker.yearRangeEndPlaceholder" to "End Year",
            "datePicker.quarterPlaceholder" to "Select Quarter",
            "datePicker.quarterRangeStartPlaceholder" to "Start Quarter",
            "datePicker.quarterRangeEndPlaceholder" to "End Quarter",
            "datePicker.weekPlaceholder" to "Select Week",
            "datePicker.timePlaceholder" to "Select Time",
            "datePicker.clear" to "Clear",
            "datePicker.now" to "Now",
            "datePicker.today" to "Today",
            "datePicker.confirm" to "Confirm",
            "datePicker.dateFormat" to "yyyy-MM-dd",
            "datePicker.yearFormat" to "yyyy",
            "datePicker.monthFormat" to "MMM",
            "datePicker.dayFormat" to "eeeeee",
            "datePicker.monthBeforeYear" to "true",
            "datePicker.firstDayOfWeek" to "6",
            "timePicker.placeholder" to "Select Time",
            "timePicker.clear" to "Clear",
            "timePicker.now" to "Now",
            "timePicker.confirm" to "OK",
            "transfer.selectAll" to "Select all",
            "transfer.unselectAll" to "Unselect all",
            "transfer.clearAll" to "Clear",
            "transfer.total" to "Total {count} items",
            "transfer.selected" to "{count} items selected",
        ),
    )

    /**
     * The test uses ==, so it is exact and case-sensitive: "en-US" gets the English table, while
     * "en", "en-GB", "en-us" and "fr-FR" all get zh-CN. Some table is returned for every tag.
     */
    fun forLocaleTag(localeTag: String): NativeI18nBundle {
        return if (localeTag == "en-US") enUS else zhCN
    }
}
