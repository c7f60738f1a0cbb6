/*
 * Turns base theme values plus layered overrides into one resolved configuration. The
 * applyOverrides functions copy a palette, metrics, motion or semantic token set, keeping each
 * field unless the override supplies one. The merge functions join two layers of the same kind:
 * the second layer's non-null fields win, and component theme transforms are chained so the first
 * layer's runs before the second's. resolveNativeConfig applies the palette, metrics and motion
 * overrides, builds semantic tokens from the overridden palette, then runs the component
 * transforms over them. NativeResolvedConfig.merge layers a runtime NativeConfig onto an existing
 * result by merging both layers and resolving again.
 */
package xyz.valmevex.compose.nativeui.theme

import xyz.valmevex.compose.nativeui.components.NativeCodeHighlighter

/**
 * A null overrides object returns this same instance. Otherwise each non-null override field
 * replaces its colour and each null keeps the base. An override that sets only primary yields a
 * copy that differs from this palette in primary alone.
 */
fun NativePalette.applyOverrides(overrides: NativePaletteOverrides?): NativePalette {
    if (overrides == null) return this
    return copy(
        body = overrides.body ?: body,
        card = overrides.card ?: card,
        cardAlt = overrides.cardAlt ?: cardAlt,
        cardPressed = overrides.cardPressed ?: cardPressed,
        border = overrides.border ?: border,
        borderHover = overrides.borderHover ?: borderHover,
        text = overrides.text ?: text,
        textMuted = overrides.textMuted ?: textMuted,
        textDisabled = overrides.textDisabled ?: textDisabled,
        primary = overrides.primary ?: primary,
        primaryHover = overrides.primaryHover ?: primaryHover,
        primaryPressed = overrides.primaryPressed ?: primaryPressed,
        primarySuppl = overrides.primarySuppl ?: primarySuppl,
        info = overrides.info ?: info,
        success = overrides.success ?: success,
        warning = overrides.warning ?: warning,
        error = overrides.error ?: error,
        shadow = overrides.shadow ?: shadow,
    )
}

/**
 * Same rule as the palette: each null field keeps the base radius or height, so a partial override
 * changes only the sizes it names.
 */
fun NativeMetrics.applyOverrides(overrides: NativeMetricsOverrides?): NativeMetrics {
    if (overrides == null) return this
    return copy(
        radiusTiny = overrides.radiusTiny ?: radiusTiny,
        radiusSmall = overrides.radiusSmall ?: radiusSmall,
        radiusMedium = overrides.radiusMedium ?: radiusMedium,
        radiusLarge = overrides.radiusLarge ?: radiusLarge,
        heightTiny = overrides.heightTiny ?: heightTiny,
        heightSmall = overrides.heightSmall ?: heightSmall,
        heightMedium = overrides.heightMedium ?: heightMedium,
        heightLarge = overrides.heightLarge ?: heightLarge,
    )
}

/**
 * Same field-by-field rule for the three durations; a null overrides object returns this
 * unchanged.
 */
fun NativeMotion.applyOverrides(overrides: NativeMotionOverrides?): NativeMotion {
    if (overrides == null) return this
    return copy(
        durationFast = overrides.durationFast ?: durationFast,
        durationMid = overrides.durationMid ?: durationMid,
        durationSlow = overrides.durationSlow ?: durationSlow,
    )
}

// 两者都存在时先应用 parent，再把结果交给 child。
private fun <T> chainOverrides(parent: ((T) -> T)?, child: ((T) -> T)?): ((T) -> T)? =
    if (parent == null) child else if (child == null) parent else { { value: T -> child(parent(value)) } }

/**
 * Each slot goes through chainOverrides with this as parent and other as child. When both exist,
 * other's transform receives the output of this one's and has the last word on any field both set.
 * Unlike the value merges below, a transform in this is not dropped when other has one too: both
 * run. A slot that is null on one side keeps the other side's transform as is.
 */
fun NativeComponentThemeOverrides.merge(other: NativeComponentThemeOverrides?): NativeComponentThemeOverrides {
    if (other == null) return this
    return copy(
        button = chainOverrides(button, other.button),
        input = chainOverrides(input, other.input),
        select = chainOverrides(select, other.select),
        tag = chainOverrides(tag, other.tag),
        dropdown = chainOverrides(dropdown, other.dropdown),
        menu = chainOverrides(menu, other.menu),
        switch = chainOverrides(switch, other.switch),
        slider = chainOverrides(slider, other.slider),
        checkbox = chainOverrides(checkbox, other.checkbox),
        radio = chainOverrides(radio, other.radio),
        rate = chainOverrides(rate, other.rate),
        tabs = chainOverrides(tabs, other.tabs),
        message = chainOverrides(message, other.message),
        notification = chainOverrides(notification, other.notification),
        dialog = chainOverrides(dialog, other.dialog),
        modal = chainOverrides(modal, other.modal),
        drawer = chainOverrides(drawer, other.drawer),
        popover = chainOverrides(popover, other.popover),
        tooltip = chainOverrides(tooltip, other.tooltip),
        popconfirm = chainOverrides(popconfirm, other.popconfirm),
        split = chainOverrides(split, other.split),
        tree = chainOverrides(tree, other.tree),
        transfer = chainOverrides(transfer, other.transfer),
        upload = chainOverrides(upload, other.upload),
        scrollbar = chainOverrides(scrollbar, other.scrollbar),
        card = chainOverrides(card, other.card),
        skeleton = chainOverrides(skeleton, other.skeleton),
        carousel = chainOverrides(carousel, other.carousel),
        gradientText = chainOverrides(gradientText, other.gradientText),
        highlight = chainOverrides(highlight, other.highlight),
        pageHeader = chainOverrides(pageHeader, other.pageHeader),
        watermark = chainOverrides(watermark, other.watermark),
        backTop = chainOverrides(backTop, other.backTop),
        floatButton = chainOverrides(floatButton, other.floatButton),
        breadcrumb = chainOverrides(breadcrumb, other.breadcrumb),
        anchor = chainOverrides(anchor, other.anchor),
        avatar = chainOverrides(avatar, other.avatar),
        divider = chainOverrides(divider, other.divider),
        thing = chainOverrides(thing, other.thing),
        descriptions = chainOverrides(descriptions, other.descriptions),
        statistic = chainOverrides(statistic, other.statistic),
        timeline = chainOverrides(timeline, other.timeline),
        steps = chainOverrides(steps, other.steps),
        loadingBar = chainOverrides(loadingBar, other.loadingBar),
        code = chainOverrides(code, other.code),
        log = chainOverrides(log, other.log),
        qrCode = chainOverrides(qrCode, other.qrCode),
        calendar = chainOverrides(calendar, other.calendar),
        pagination = chainOverrides(pagination, other.pagination),
        table = chainOverrides(table, other.table),
        dataTable = chainOverrides(dataTable, other.dataTable),
        collapse = chainOverrides(collapse, other.collapse),
        list = chainOverrides(list, other.list),
        badge = chainOverrides(badge, other.badge),
        result = chainOverrides(result, other.result),
        progress = chainOverrides(progress, other.progress),
        alert = chainOverrides(alert, other.alert),
        typography = chainOverrides(typography, other.typography),
        heatmap = chainOverrides(heatmap, other.heatmap),
    )
}

/**
 * Builds a new object instead of copying. Where this has no group, a default-constructed one takes
 * its place, so all four groups in the result are non-null even when neither side had one. Each
 * group then merges with other's group, and other wins.
 */
fun NativeThemeOverrides.merge(other: NativeThemeOverrides?): NativeThemeOverrides {
    if (other == null) return this
    return NativeThemeOverrides(
        paletteOverrides = (paletteOverrides ?: NativePaletteOverrides()).merge(other.paletteOverrides),
        metricsOverrides = (metricsOverrides ?: NativeMetricsOverrides()).merge(other.metricsOverrides),
        motionOverrides = (motionOverrides ?: NativeMotionOverrides()).merge(other.motionOverrides),
        componentThemeOverrides = (componentThemeOverrides ?: NativeComponentThemeOverrides())
            .merge(other.componentThemeOverrides),
    )
}

/**
 * The later layer wins: other's non-null colours replace this one's, and other's nulls keep this
 * one's value. A field is null in the result only when it is null in both.
 */
private fun NativePaletteOverrides.merge(other: NativePaletteOverrides?): NativePaletteOverrides {
    if (other == null) return this
    return copy(
        body = other.body ?: body,
        card = other.card ?: card,
        cardAlt = other.cardAlt ?: cardAlt,
        cardPressed = other.cardPressed ?: cardPressed,
        border = other.border ?: border,
        borderHover = other.borderHover ?: borderHover,
        text = other.text ?: text,
        textMuted = other.textMuted ?: textMuted,
        textDisabled = other.textDisabled ?: textDisabled,
        primary = other.primary ?: primary,
        primaryHover = other.primaryHover ?: primaryHover,
        primaryPressed = other.primaryPressed ?: primaryPressed,
        primarySuppl = other.primarySuppl ?: primarySuppl,
        info = other.info ?: info,
        success = other.success ?: success,
        warning = other.warning ?: warning,
        error = other.error ?: error,
        shadow = other.shadow ?: shadow,
    )
}

/**
 * Same later-wins rule for radii and heights.
 */
private fun NativeMetricsOverrides.merge(other: NativeMetricsOverrides?): NativeMetricsOverrides {
    if (other == null) return this
    return copy(
        radiusTiny = other.radiusTiny ?: radiusTiny,
        radiusSmall = other.radiusSmall ?: radiusSmall,
        radiusMedium = other.radiusMedium ?: radiusMedium,
        radiusLarge = other.radiusLarge ?: radiusLarge,
        heightTiny = other.heightTiny ?: heightTiny,
        heightSmall = other.heightSmall ?: heightSmall,
        heightMedium = other.heightMedium ?: heightMedium,
        heightLarge = other.heightLarge ?: heightLarge,
    )
}

/**
 * Same later-wins rule for the three durations.
 */
private fun NativeMotionOverrides.merge(other: NativeMotionOverrides?): NativeMotionOverrides {
    if (other == null) return this
    return copy(
        durationFast = other.durationFast ?: durationFast,
        durationMid = other.durationMid ?: durationMid,
        durationSlow = other.durationSlow ?: durationSlow,
    )
}

/**
 * Builds a new NativeComponentDefaults from each slot's own merge, so every listed slot is
 * combined field by field rather than replaced whole. The nullable-receiver merges below let
 * either side's slot be null.
 */
fun NativeComponentDefaults.merge(other: NativeComponentDefaults?): NativeComponentDefaults {
    if (other == null) return this
    return NativeComponentDefaults(
        button = button.merge(other.button),
        input = input.merge(other.input),
        autoComplete = autoComplete.merge(other.autoComplete),
        select = select.merge(other.select),
        tag = tag.merge(other.tag),
        tabs = tabs.merge(other.tabs),
        dialog = dialog.merge(other.dialog),
        message = message.merge(other.message),
        notification = notification.merge(other.notification),
        menu = menu.merge(other.menu),
        transfer = transfer.merge(other.transfer),
        dropdown = dropdown.merge(other.dropdown),
        form = form.merge(other.form),
        checkbox = checkbox.merge(other.checkbox),
        radio = radio.merge(other.radio),
        switch = switch.merge(other.switch),
        slider = slider.merge(other.slider),
        dynamicInput = dynamicInput.merge(other.dynamicInput),
        dynamicTags = dynamicTags.merge(other.dynamicTags),
        inputOtp = inputOtp.merge(other.inputOtp),
        colorPicker = colorPicker.merge(other.colorPicker),
        rate = rate.merge(other.rate),
        descriptions = descriptions.merge(other.descriptions),
        card = card.merge(other.card),
        skeleton = skeleton.merge(other.skeleton),
        avatar = avatar.merge(other.avatar),
    )
}

/**
 * If either side is null, the other side is returned unchanged, and null if both are null. With
 * both present, other's non-null fields win. For example, this with size S and bordered true
 * merged with other with size null and bordered false gives size S and bordered false.
 */
private fun NativeButtonDefaults?.merge(other: NativeButtonDefaults?): NativeButtonDefaults? {
    if (this == null) return other
    if (other == null) return this
    return copy(
        size = other.size ?: size,
        bordered = other.bordered ?: bordered,
        strong = other.strong ?: strong,
    )
}

/**
 * A single field, with the same null handling; a null buttonSize in the later layer keeps the
 * earlier one.
 */
private fun NativeDynamicInputDefaults?.merge(other: NativeDynamicInputDefaults?): NativeDynamicInputDefaults? {
    if (this == null) return other
    if (other == null) return this
    return copy(
        buttonSize = other.buttonSize ?: buttonSize,
    )
}

/**
 * Input defaults follow the same null and later-wins rules.
 */
private fun NativeInputDefaults?.merge(other: NativeInputDefaults?): NativeInputDefaults? {
    if (this == null) return other
    if (other == null) return this
    return copy(
        size = other.size ?: size,
        bordered = other.bordered ?: bordered,
        clearable = other.clearable ?: clearable,
    )
}

/**
 * Same rules. The three fields mirror NativeAutoCompleteDefaults, so a field added there also
 * needs a line here; otherwise copy keeps this layer's value and other's is lost.
 */
private fun NativeAutoCompleteDefaults?.merge(other: NativeAutoCompleteDefaults?): NativeAutoCompleteDefaults? {
    if (this == null) return other
    if (other == null) return this
    return copy(
        size = other.size ?: size,
        bordered = other.bordered ?: bordered,
        clearable = other.clearable ?: clearable,
    )
}

/**
 * Select merges four fields. A later layer that sets consistentMenuWidth or clearable to false
 * still beats an earlier true, because only null falls back.
 */
private fun NativeSelectDefaults?.merge(other: NativeSelectDefaults?): NativeSelectDefaults? {
    if (this == null) return other
    if (other == null) return this
    return copy(
        size = other.size ?: size,
        clearable = other.clearable ?: clearable,
        consistentMenuWidth = other.consistentMenuWidth ?: consistentMenuWidth,
        bordered = other.bordered ?: bordered,
    )
}

private fun NativeTagDefaults?.merge(other: NativeTagDefaults?): NativeTagDefaults? {
    if (this == null) return other
    if (other == null) return this
    return copy(
        size = other.size ?: size,
        bordered = other.bordered ?: bordered,
    )
}

/**
 * Tabs size, type and trigger each fall back to this layer's value when other leaves them null.
 */
private fun NativeTabsDefaults?.merge(other: NativeTabsDefaults?): NativeTabsDefaults? {
    if (this == null) return other
    if (other == null) return this
    return copy(
        size = other.size ?: size,
        type = other.type ?: type,
        trigger = other.trigger ?: trigger,
    )
}

private fun NativeDialogDefaults?.merge(other: NativeDialogDefaults?): NativeDialogDefaults? {
    if (this == null) return other
    if (other == null) return this
    return copy(
        closable = other.closable ?: closable,
        closeOnEsc = other.closeOnEsc ?: closeOnEsc,
        closeOnClickOutside = other.closeOnClickOutside ?: closeOnClickOutside,
    )
}

/**
 * Values are copied without validation, so durationMillis and max pass through from the later
 * layer exactly as set.
 */
private fun NativeMessageDefaults?.merge(other: NativeMessageDefaults?): NativeMessageDefaults? {
    if (this == null) return other
    if (other == null) return this
    return copy(
        closable = other.closable ?: closable,
        durationMillis = other.durationMillis ?: durationMillis,
        keepAliveOnHover = other.keepAliveOnHover ?: keepAliveOnHover,
        max = other.max ?: max,
    )
}

/**
 * Only closable and keepAliveOnHover are merged for notifications.
 */
private fun NativeNotificationDefaults?.merge(other: NativeNotificationDefaults?): NativeNotificationDefaults? {
    if (this == null) return other
    if (other == null) return this
    return copy(
        closable = other.closable ?: closable,
        keepAliveOnHover = other.keepAliveOnHover ?: keepAliveOnHover,
    )
}

private fun NativeMenuDefaults?.merge(other: NativeMenuDefaults?): NativeMenuDefaults? {
    if (this == null) return other
    if (other == null) return this
    return copy(
        inverted = other.inverted ?: inverted,
    )
}

private fun NativeTransferDefaults?.merge(other: NativeTransferDefaults?): NativeTransferDefaults? {
    if (this == null) return other
    if (other == null) return this
    return copy(
        size = other.size ?: size,
    )
}

private fun NativeDropdownDefaults?.merge(other: NativeDropdownDefaults?): NativeDropdownDefaults? {
    if (this == null) return other
    if (other == null) return this
    return copy(
        inverted = other.inverted ?: inverted,
    )
}

/**
 * All six form fields merge with the same rule. A later layer that sets disabled to false
 * overrides an earlier true.
 */
private fun NativeFormDefaults?.merge(other: NativeFormDefaults?): NativeFormDefaults? {
    if (this == null) return other
    if (other == null) return this
    return copy(
        inline = other.inline ?: inline,
        size = other.size ?: size,
        disabled = other.disabled ?: disabled,
        showFeedback = other.showFeedback ?: showFeedback,
        showLabel = other.showLabel ?: showLabel,
        showRequireMark = other.showRequireMark ?: showRequireMark,
    )
}

/**
 * Size-only defaults, with the same nullable-receiver rule.
 */
private fun NativeSizeComponentDefaults?.merge(other: NativeSizeComponentDefaults?): NativeSizeComponentDefaults? {
    if (this == null) return other
    if (other == null) return this
    return copy(
        size = other.size ?: size,
    )
}

/**
 * Card size and bordered fall back to this layer independently of each other.
 */
private fun NativeCardDefaults?.merge(other: NativeCardDefaults?): NativeCardDefaults? {
    if (this == null) return other
    if (other == null) return this
    return copy(
        size = other.size ?: size,
        bordered = other.bordered ?: bordered,
    )
}

private fun NativeSkeletonDefaults?.merge(other: NativeSkeletonDefaults?): NativeSkeletonDefaults? {
    if (this == null) return other
    if (other == null) return this
    return copy(
        size = other.size ?: size,
        animated = other.animated ?: animated,
        sharp = other.sharp ?: sharp,
    )
}

/**
 * Avatar size, round and bordered merge the same way; a null bordered in other keeps this layer's
 * bordered.
 */
private fun NativeAvatarDefaults?.merge(other: NativeAvatarDefaults?): NativeAvatarDefaults? {
    if (this == null) return other
    if (other == null) return this
    return copy(
        size = other.size ?: size,
        round = other.round ?: round,
        bordered = other.bordered ?: bordered,
    )
}

/**
 * Runs each slot's transform on the token object built for that slot; a null transform leaves the
 * built tokens as they are. The transform's result replaces the slot entirely, so a transform that
 * builds a fresh object instead of copying drops the palette-derived values.
 */
fun NativeSemanticTokens.applyOverrides(overrides: NativeComponentThemeOverrides?): NativeSemanticTokens {
    if (overrides == null) return this
    return copy(
        button = overrides.button?.invoke(button) ?: button,
        input = overrides.input?.invoke(input) ?: input,
        select = overrides.select?.invoke(select) ?: select,
        tag = overrides.tag?.invoke(tag) ?: tag,
        dropdown = overrides.dropdown?.invoke(dropdown) ?: dropdown,
        menu = overrides.menu?.invoke(menu) ?: menu,
        switch = overrides.switch?.invoke(switch) ?: switch,
        slider = overrides.slider?.invoke(slider) ?: slider,
        checkbox = overrides.checkbox?.invoke(checkbox) ?: checkbox,
        radio = overrides.radio?.invoke(radio) ?: radio,
        rate = overrides.rate?.invoke(rate) ?: rate,
        tabs = overrides.tabs?.invoke(tabs) ?: tabs,
        message = overrides.message?.invoke(message) ?: message,
        notification = overrides.notification?.invoke(notification) ?: notification,
        dialog = overrides.dialog?.invoke(dialog) ?: dialog,
        modal = overrides.modal?.invoke(modal) ?: modal,
        drawer = overrides.drawer?.invoke(drawer) ?: drawer,
        popover = overrides.popover?.invoke(popover) ?: popover,
        tooltip = overrides.tooltip?.invoke(tooltip) ?: tooltip,
        popconfirm = overrides.popconfirm?.invoke(popconfirm) ?: popconfirm,
        split = overrides.split?.invoke(split) ?: split,
        tree = overrides.tree?.invoke(tree) ?: tree,
        transfer = overrides.transfer?.invoke(transfer) ?: transfer,
        upload = overrides.upload?.invoke(upload) ?: upload,
        scrollbar = overrides.scrollbar?.invoke(scrollbar) ?: scrollbar,
        card = overrides.card?.invoke(card) ?: card,
        skeleton = overrides.skeleton?.invoke(skeleton) ?: skeleton,
        carousel = overrides.carousel?.invoke(carousel) ?: carousel,
        gradientText = overrides.gradientText?.invoke(gradientText) ?: gradientText,
        highlight = overrides.highlight?.invoke(highlight) ?: highlight,
        pageHeader = overrides.pageHeader?.invoke(pageHeader) ?: pageHeader,
        watermark = overrides.watermark?.invoke(watermark) ?: watermark,
        backTop = overrides.backTop?.invoke(backTop) ?: backTop,
        floatButton = overrides.floatButton?.invoke(floatButton) ?: floatButton,
        breadcrumb = overrides.breadcrumb?.invoke(breadcrumb) ?: breadcrumb,
        anchor = overrides.anchor?.invoke(anchor) ?: anchor,
        avatar = overrides.avatar?.invoke(avatar) ?: avatar,
        divider = overrides.divider?.invoke(divider) ?: divider,
        thing = overrides.thing?.invoke(thing) ?: thing,
        descriptions = overrides.descriptions?.invoke(descriptions) ?: descriptions,
        statistic = overrides.statistic?.invoke(statistic) ?: statistic,
        timeline = overrides.timeline?.invoke(timeline) ?: timeline,
        steps = overrides.steps?.invoke(steps) ?: steps,
        loadingBar = overrides.loadingBar?.invoke(loadingBar) ?: loadingBar,
        code = overrides.code?.invoke(code) ?: code,
        log = overrides.log?.invoke(log) ?: log,
        qrCode = overrides.qrCode?.invoke(qrCode) ?: qrCode,
        calendar = overrides.calendar?.invoke(calendar) ?: calendar,
        pagination = overrides.pagination?.invoke(pagination) ?: pagination,
        table = overrides.table?.invoke(table) ?: table,
        dataTable = overrides.dataTable?.invoke(dataTable) ?: dataTable,
        collapse = overrides.collapse?.invoke(collapse) ?: collapse,
        list = overrides.list?.invoke(list) ?: list,
        badge = overrides.badge?.invoke(badge) ?: badge,
        result = overrides.result?.invoke(result) ?: result,
        progress = overrides.progress?.invoke(progress) ?: progress,
        alert = overrides.alert?.invoke(alert) ?: alert,
        typography = overrides.typography?.invoke(typography) ?: typography,
        heatmap = overrides.heatmap?.invoke(heatmap) ?: heatmap,
    )
}

/**
 * Order matters here. Overrides are applied before buildSemanticTokens, so the tokens derive from
 * the overridden palette. The component transforms run last, so they see those derived tokens and
 * can replace them. themeOverrides and componentDefaults are stored unchanged so a later merge can
 * build on them; nothing here applies componentDefaults.
 */
fun resolveNativeConfig(
    palette: NativePalette,
    metrics: NativeMetrics,
    motion: NativeMotion,
    themeOverrides: NativeThemeOverrides,
    componentDefaults: NativeComponentDefaults,
    locale: NativeLocale,
    codeHighlighter: NativeCodeHighlighter? = null,
): NativeResolvedConfig {
    val resolvedPalette = palette.applyOverrides(themeOverrides.paletteOverrides)
    val resolvedMetrics = metrics.applyOverrides(themeOverrides.metricsOverrides)
    val resolvedMotion = motion.applyOverrides(themeOverrides.motionOverrides)
    // Transforms gathered from several merged layers run earliest layer first, because merge
    // chained them in that order.
    val semanticTokens = buildSemanticTokens(resolvedPalette)
        .applyOverrides(themeOverrides.componentThemeOverrides)
    return NativeResolvedConfig(
        palette = resolvedPalette,
        metrics = resolvedMetrics,
        motion = resolvedMotion,
        semantic = semanticTokens,
        themeOverrides = themeOverrides,
        componentDefaults = componentDefaults,
        locale = locale,
        codeHighlighter = codeHighlighter,
    )
}

/**
 * 将运行时的 [NativeConfig] 合并到当前已解析的配置上。
 *
 * 合并语义：`config` 里非 null 的字段替换当前配置的字段；null 字段被忽略
 * （保持对应字段不变）；`componentDefaults` 逐字段"非 null 覆盖"；
 * 组件主题覆盖按先当前、后 `config` 的顺序串联。
 *
 * @param config 运行时配置。
 * @return 合并后重新解析的 [NativeResolvedConfig]。
 */
fun NativeResolvedConfig.merge(config: NativeConfig): NativeResolvedConfig {
    // This config's palette, metrics and motion already carry the current overrides, and the
    // merged overrides are applied to them again. For each field that gives the new override, else
    // the current override, else the base value, so repeating the earlier override changes
    // nothing. Semantic tokens are rebuilt from scratch rather than taken from this config, so the
    // current component transforms run once, not twice. A null config field means keep, so
    // codeHighlighter cannot be cleared to null through this path.
    return resolveNativeConfig(
        palette = config.palette ?: palette,
        metrics = config.metrics ?: metrics,
        motion = config.motion ?: motion,
        themeOverrides = themeOverrides.merge(config.themeOverrides),
        componentDefaults = componentDefaults.merge(config.componentDefaults),
        locale = config.locale ?: locale,
        codeHighlighter = config.codeHighlighter ?: codeHighlighter,
    )
}
