package xyz.valmevex.compose.nativeui.components

/** 时间选择器某一单位的可选值规格：step，或显式取值列表。 */
public sealed interface NativeTimePickerUnitSpec {
    /** 按固定步长生成候选值。 */
    public data class Step(val value: Int) : NativeTimePickerUnitSpec

    /** 显式给出候选值列表。 */
    public data class Values(val values: List<Int>) : NativeTimePickerUnitSpec
}
