/*
 * Builds a form container that resolves its settings against theme defaults and hands them, with
 * registration callbacks, to its content through a composition local. Items add and remove
 * themselves through the context and report label widths under a key of their own; the widest
 * reported width becomes the automatic label width passed back to them. An optional controller
 * receives validate, restore and label-width actions that act on whatever items are registered
 * when they run. On disposal, each action is detached only if the controller still holds that same
 * action.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Resolves the optional parameters against the theme's form defaults, keeps the registered
// items and their label widths, installs the validation actions on the controller and
// provides a NativeFormContext to the content.
@Composable
fun NativeForm(
    modifier: Modifier = Modifier,
    inline: Boolean? = null,
    labelWidth: NativeFormLabelWidth? = null,
    labelAlign: NativeFormLabelAlign? = null,
    labelPlacement: NativeFormLabelPlacement? = NativeFormLabelPlacement.Top,
    model: Any? = null,
    rules: Map<String, Any>? = emptyMap(),
    validateMessages: NativeFormValidateMessages? = NativeFormValidateMessages(),
    showFeedback: Boolean? = null,
    showLabel: Boolean? = null,
    showRequireMark: Boolean? = null,
    requireMarkPlacement: NativeFormRequireMarkPlacement? = NativeFormRequireMarkPlacement.Right,
    disabled: Boolean? = null,
    size: NativeSize? = null,
    controller: NativeFormController? = null,
    content: @Composable () -> Unit,
) {
    val defaults = NativeThemeDefaults.componentDefaults.form
    // Each setting falls back from the argument to the theme's form default and then to a fixed
    // value, so inline = null with no theme form defaults gives false.
    val resolvedInline = inline ?: defaults?.inline ?: false
    val resolvedSize = size ?: defaults?.size ?: NativeSize.Medium
    val resolvedDisabled = disabled ?: defaults?.disabled ?: false
    val resolvedShowFeedback = showFeedback ?: defaults?.showFeedback ?: true
    val resolvedShowLabel = showLabel ?: defaults?.showLabel ?: true
    // There is no final fallback here, so the context's showRequireMark can still be null.
    val resolvedShowRequireMark = showRequireMark ?: defaults?.showRequireMark
    val registeredItems = remember { mutableStateListOf<NativeRegisteredFormItem>() }
    val itemLabelWidths = remember { mutableStateMapOf<Any, Int>() }
    val density = LocalDensity.current
    // Takes the widest reported pixel width and converts it with the current density, so reported
    // widths of 120 and 96 at density 2 give 60.dp, and no reports give 0.dp.
    val autoLabelWidth = with(density) {
        itemLabelWidths.values
            .maxOrNull()
            ?.toDp()
            ?: 0.dp
    }
    // Remembering per controller keeps the lambda's identity stable across recompositions, which
    // the identity checks on disposal depend on.
    val installedValidateAction = remember(controller) {
        // The list is copied before iteration so that items registering or leaving mid-validation
        // don't disturb it; items without a path are skipped, and a null filter applies every
        // rule.
        val validateAction: suspend (((NativeFormRule) -> Boolean)?) -> NativeFormValidationResult? =
            { shouldRuleBeApplied ->
                validateNativeFormItemsConcurrently(
                    registeredItems
                        .toList()
                        .filter { it.path != null }
                        .map { item -> suspend { item.validateAction(shouldRuleBeApplied ?: { true }) } },
                )
            }
        validateAction
    }
    val installedRestoreValidationAction = remember(controller) {
        val restoreValidationAction: () -> Unit =
            { registeredItems.toList().forEach { item -> item.restoreAction() } }
        restoreValidationAction
    }
    val installedInvalidateLabelWidthAction = remember(controller) {
        // The cached widths are cleared before items are asked to re-measure, so a stale larger
        // width cannot keep holding the maximum.
        val invalidateLabelWidthAction: () -> Unit = {
            itemLabelWidths.clear()
            registeredItems.toList().forEach { item -> item.invalidateLabelWidthAction() }
        }
        invalidateLabelWidthAction
    }
    // These assignments run on every composition, not once, so the controller keeps pointing at
    // this form's current actions.
    controller?.validateAction = installedValidateAction
    controller?.restoreValidationAction = installedRestoreValidationAction
    controller?.invalidateLabelWidthAction = installedInvalidateLabelWidthAction
    DisposableEffect(controller) {
        onDispose {
            // The identity check prevents this form's disposal from removing actions that another
            // form later installed on the same controller.
            if (controller?.validateAction === installedValidateAction) {
                controller.validateAction = null
            }
            if (controller?.restoreValidationAction === installedRestoreValidationAction) {
                controller.restoreValidationAction = null
            }
            if (controller?.invalidateLabelWidthAction === installedInvalidateLabelWidthAction) {
                controller.invalidateLabelWidthAction = null
            }
        }
    }
    // A new context object is built whenever any key changes, including the automatic label width
    // when a reported width moves the maximum.
    val formContext = remember(
        resolvedInline,
        labelPlacement,
        labelAlign,
        labelWidth,
        resolvedSize,
        resolvedDisabled,
        resolvedShowFeedback,
        resolvedShowLabel,
        resolvedShowRequireMark,
        requireMarkPlacement,
        model,
        rules,
        validateMessages,
        autoLabelWidth,
    ) {
        // The nullable parameters fall back again here because callers may pass null explicitly
        // even where the parameter has a non-null default.
        NativeFormContext(
            inline = resolvedInline,
            labelPlacement = labelPlacement ?: NativeFormLabelPlacement.Top,
            labelAlign = labelAlign,
            labelWidth = labelWidth,
            size = resolvedSize,
            disabled = resolvedDisabled,
            showFeedback = resolvedShowFeedback,
            showLabel = resolvedShowLabel,
            showRequireMark = resolvedShowRequireMark,
            requireMarkPlacement = requireMarkPlacement ?: NativeFormRequireMarkPlacement.Right,
            model = model,
            rules = rules ?: emptyMap(),
            validateMessages = validateMessages ?: NativeFormValidateMessages(),
            registerItem = { item -> registeredItems += item },
            unregisterItem = { item -> registeredItems -= item },
            reportLabelWidth = { key, width -> itemLabelWidths[key] = width },
            clearLabelWidths = { itemLabelWidths.clear() },
            resolvedAutoLabelWidth = autoLabelWidth,
        )
    }
    CompositionLocalProvider(LocalNativeFormContext provides formContext) {
        // Inline forms wrap their items in a flow row; otherwise items stack in a column.
        NativeFormLayout(resolvedInline, modifier, content)
    }
}
