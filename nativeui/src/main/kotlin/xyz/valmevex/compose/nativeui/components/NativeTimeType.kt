/*
 * A plain enum of picker kinds, in ordinal order Relative, Date, Datetime.
 */
package xyz.valmevex.compose.nativeui.components

/** 时间选择器类型。 */
public enum class NativeTimeType {
    Relative,
    Date,
    Datetime,
}
