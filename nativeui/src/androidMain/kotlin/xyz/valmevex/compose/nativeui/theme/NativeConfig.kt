/*
 * Resolves the library's theme by layering overrides onto a base palette, metrics, motion and
 * semantic tokens. Palette, metrics, motion and component-default overrides are merged field by
 * field, with a non-null value from the later layer replacing the earlier one. Component theme
 * overrides are functions on token objects, so merging chains them instead of replacing them.
 * resolveNativeConfig applies the value overrides first, builds semantic tokens from the resolved
 * palette, and then runs the chained component functions. NativeResolvedConfig.merge layers a
 * NativeConfig on top of a resolved config and calls resolveNativeConfig again, so tokens are
 * always rebuilt from the palette rather than carried over.
 */
package xyz.valmevex.compose.nativeui.theme

import xyz.valmevex.compose.nativeui.components.NativeCodeHighlighter

/**
 * Produces the effective palette by replacing each colour slot with the override's value where one
 * is given. resolveNativeConfig calls this before the palette is used to build semantic tokens.
 */
internal fun NativePalette.applyOverrides(overrides: NativePaletteOverrides?): NativePalette {
    // A null override set returns the same palette instance untouched, so no copy is made.
    if (overrides == null) return this
    // Each slot uses the override only when it is non-null, so null always means "keep the base
    // value". An override can therefore never clear a slot. Example: overrides with primary set
    // and everything else null give a palette that differs from the base only in primary.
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
 * Same keep-unless-non-null rule as the palette, applied to the four radius and four height slots.
 */
internal fun NativeMetrics.applyOverrides(overrides: NativeMetricsOverrides?): NativeMetrics {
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
 * Same rule for the three motion durations. A null override set returns the receiver unchanged.
 */
internal fun NativeMotion.applyOverrides(overrides: NativeMotionOverrides?): NativeMotion {
    if (overrides == null) return this
    return copy(
        durationFast = overrides.durationFast ?: durationFast,
        durationMid = overrides.durationMid ?: durationMid,
        durationSlow = overrides.durationSlow ?: durationSlow,
    )
}

// Composes two overrides so that the child runs on the parent's result.
private fun <T> chainOverrides(
    parent: ((T) -> T)?,
    child: ((T) -> T)?,
): ((T) -> T)? {
    // With no parent function, the child alone applies. When both are null, null is returned, and
    // applyOverrides on the tokens then leaves that component as it is.
    if (parent == null) return child
    // With only a parent function, the parent is reused as is and no wrapper lambda is created.
    if (child == null) return parent
    // The parent runs first and the child receives its output, so on any field both touch, the
    // child wins. The child can also read what the parent set. Example: the parent sets a button
    // radius to 4 and the child adds 2 to whatever it receives, giving 6.
    return { value -> child(parent(value)) }
}

/**
 * Combines two layers of per-component token functions, with the receiver as the earlier layer and
 * other as the later one. Every listed component goes through chainOverrides, so the later layer
 * never discards the earlier layer's function; it runs after it.
 */
fun NativeComponentThemeOverrides.merge(other: NativeComponentThemeOverrides?): NativeComponentThemeOverrides {
    // A null later layer leaves the receiver as the result.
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
 * Merges two full override sets, with other as the later layer. Each of the four parts is merged
 * by its own rule: field replacement for palette, metrics and motion, and function chaining for
 * component themes.
 */
fun NativeThemeOverrides.merge(other: NativeThemeOverrides?): NativeThemeOverrides {
    // When other is null, the receiver is returned as is, including any null parts.
    if (other == null) return this
    // A missing part on the receiver is replaced by an empty override object before merging, so
    // the result always has all four parts non-null. If both sides lack a part, the result holds
    // an empty object rather than null, and applying an empty object leaves the base values
    // unchanged.
    return NativeThemeOverrides(
        paletteOverrides = (paletteOverrides ?: NativePaletteOverrides()).merge(other.paletteOverrides),
        metricsOverrides = (metricsOverrides ?: NativeMetricsOverrides()).merge(other.metricsOverrides),
        motionOverrides = (motionOverrides ?: NativeMotionOverrides()).merge(other.motionOverrides),
        componentThemeOverrides = (componentThemeOverrides ?: NativeComponentThemeOverrides())
            .merge(other.componentThemeOverrides),
    )
}

/**
 * Field-level merge of two palette override sets, where a non-null colour in the later layer wins.
 */
private fun NativePaletteOverrides.merge(other: NativePaletteOverrides?): NativePaletteOverrides {
    if (other == null) return this
    // Example: the receiver sets text and primary, and other sets only primary. The result keeps
    // the receiver's text and takes other's primary.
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
 * Merges metrics overrides slot by slot. The later layer's non-null radius or height replaces the
 * earlier one.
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
 * Merges motion overrides. The later layer's non-null duration replaces the earlier one, and a
 * null keeps the earlier value.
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
 * Merges per-component default settings, with other as the later layer. Each field delegates to
 * the private nullable-receiver merge that matches its type.
 */
fun NativeComponentDefaults.merge(other: NativeComponentDefaults?): NativeComponentDefaults {
    if (other == null) return this
    // Builds a fresh instance from the listed fields, each combined by a merge that returns
    // whichever side is non-null, or a field-wise combination when both sides exist.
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
 * Nullable on both sides: the result is null only when both are null.
 */
private fun NativeButtonDefaults?.merge(other: NativeButtonDefaults?): NativeButtonDefaults? {
    // Without earlier button defaults, the later object is taken whole.
    if (this == null) return other
    // Without later button defaults, the earlier object is kept whole.
    if (other == null) return this
    // With both present, each setting takes the later value unless it is null. Example: earlier
    // size set and bordered true, later bordered false only, giving the earlier size with bordered
    // false.
    return copy(
        size = other.size ?: size,
        bordered = other.bordered ?: bordered,
        strong = other.strong ?: strong,
    )
}

/**
 * Same three-step rule: either side missing returns the other, otherwise the later non-null
 * buttonSize wins.
 */
private fun NativeDynamicInputDefaults?.merge(other: NativeDynamicInputDefaults?): NativeDynamicInputDefaults? {
    if (this == null) return other
    if (other == null) return this
    return copy(
        buttonSize = other.buttonSize ?: buttonSize,
    )
}

/**
 * Input defaults follow the button pattern for size, bordered and clearable.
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
 * Select defaults use the same rule, which also covers consistentMenuWidth.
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

private fun NativeTabsDefaults?.merge(other: NativeTabsDefaults?): NativeTabsDefaults? {
    if (this == null) return other
    if (other == null) return this
    return copy(
        size = other.size ?: size,
        type = other.type ?: type,
        trigger = other.trigger ?: trigger,
    )
}

/**
 * Dialog close behaviours merge one flag at a time, so a later layer can change closeOnEsc alone
 * and keep the earlier closable setting.
 */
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
 * Message settings merge per field. A later layer that gives only durationMillis keeps the earlier
 * max and keepAliveOnHover.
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
 * Form defaults merge each of the six settings independently under the later-non-null-wins rule.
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
 * Merge for defaults that carry only a size. Either side missing yields the other, and otherwise a
 * non-null later size wins.
 */
private fun NativeSizeComponentDefaults?.merge(other: NativeSizeComponentDefaults?): NativeSizeComponentDefaults? {
    if (this == null) return other
    if (other == null) return this
    return copy(
        size = other.size ?: size,
    )
}

private fun NativeCardDefaults?.merge(other: NativeCardDefaults?): NativeCardDefaults? {
    if (this == null) return other
    if (other == null) return this
    return copy(
        size = other.size ?: size,
        bordered = other.bordered ?: bordered,
    )
}

/**
 * Skeleton defaults merge size, animated and sharp independently under the same rule.
 */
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
 * Avatar defaults merge size, round and bordered independently under the same rule.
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
 * Runs each component's override function on the token object built from the palette and stores
 * what it returns. Components with no function keep their built tokens.
 */
internal fun NativeSemanticTokens.applyOverrides(overrides: NativeComponentThemeOverrides?): NativeSemanticTokens {
    // Without component overrides, the tokens built from the palette are returned unchanged.
    if (overrides == null) return this
    // The safe call skips null functions, and the elvis then falls back to the existing token for
    // that component. The function receives the already-built token, so it can adjust single
    // fields rather than rebuild the whole object.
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
 * Turns base values plus overrides into the final config. The palette, metrics and motion are
 * resolved first; then the tokens are derived from the resolved palette.
 */
internal fun resolveNativeConfig(
    palette: NativePalette,
    metrics: NativeMetrics,
    motion: NativeMotion,
    themeOverrides: NativeThemeOverrides,
    componentDefaults: NativeComponentDefaults,
    locale: NativeLocale,
    codeHighlighter: NativeCodeHighlighter? = null,
): NativeResolvedConfig {
    // The palette must be resolved before buildSemanticTokens runs, so colour overrides reach
    // every token derived from them.
    val resolvedPalette = palette.applyOverrides(themeOverrides.paletteOverrides)
    val resolvedMetrics = metrics.applyOverrides(themeOverrides.metricsOverrides)
    val resolvedMotion = motion.applyOverrides(themeOverrides.motionOverrides)
    // The unresolved themeOverrides and componentDefaults are stored alongside the results, so a
    // later merge can combine them with a child layer and resolve again.
    return NativeResolvedConfig(
        palette = resolvedPalette,
        metrics = resolvedMetrics,
        motion = resolvedMotion,
        tokens = buildSemanticTokens(resolvedPalette).applyOverrides(themeOverrides.componentThemeOverrides),
        themeOverrides = themeOverrides,
        componentDefaults = componentDefaults,
        locale = locale,
        codeHighlighter = codeHighlighter,
    )
}

/**
 * Layers a NativeConfig on top of this resolved config. Any non-null palette, metrics, motion,
 * locale or highlighter in the config replaces the current one, and overrides and defaults are
 * merged with the config as the later layer.
 */
internal fun NativeResolvedConfig.merge(config: NativeConfig): NativeResolvedConfig {
    // Everything is resolved again from the stored values. Parent palette overrides are reapplied
    // to the chosen palette. Example: the parent overrides primary, and the config supplies a new
    // palette but no palette override, so the result keeps the parent's primary on top of the new
    // palette. The tokens are rebuilt, so parent component functions run once on fresh tokens, not
    // on the parent's output.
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
