package xyz.valmevex.compose.nativeui.components

// 调用已登记项的校验动作，只应用 shouldRuleBeApplied 选中的规则。
internal suspend fun invokeInstalledValidateAction(
    item: NativeRegisteredFormItem,
    shouldRuleBeApplied: (NativeFormRule) -> Boolean
): NativeFormValidationResult =
    item.validateAction(shouldRuleBeApplied)
