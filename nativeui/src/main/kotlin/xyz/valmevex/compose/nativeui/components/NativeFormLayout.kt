package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job

@Composable
private fun NativeFormIsolatedContentBody(content: @Composable () -> Unit) {
    content()
}

/**
 * Clears the actions this form installed on its controller once the form leaves
 * the composition, unless another form has replaced them in the meantime.
 */
private fun DisposableEffectScope.releaseNativeFormControllerActions(
    controller: NativeFormController?,
    installedValidateAction: Function<*>,
    installedRestoreValidationAction: () -> Unit,
    installedInvalidateLabelWidthAction: () -> Unit,
): DisposableEffectResult =
    onDispose {
        if (controller != null) {
            // Compare by identity, so disposing this form leaves alone any action another form
            // installed on the same controller since.
            if (controller.validateAction === installedValidateAction) {
                controller.validateAction = null
            }
            if (controller.restoreValidationAction === installedRestoreValidationAction) {
                controller.restoreValidationAction = null
            }
            if (controller.invalidateLabelWidthAction === installedInvalidateLabelWidthAction) {
                controller.invalidateLabelWidthAction = null
            }
        }
    }

private fun registerNativeFormItem(
    registeredItems: SnapshotStateList<NativeRegisteredFormItem>,
    item: NativeRegisteredFormItem,
) {
    // An item is registered at most once.
    if (!registeredItems.contains(item)) {
        registeredItems.add(item)
    }
}

private fun unregisterNativeFormItem(
    registeredItems: SnapshotStateList<NativeRegisteredFormItem>,
    item: NativeRegisteredFormItem,
) {
    // Removes one equal entry; since registration never adds duplicates, none remains afterwards.
    registeredItems.remove(item)
}

private fun reportNativeFormLabelWidth(
    labelWidths: SnapshotStateMap<Any, Int>,
    key: Any,
    width: Int,
) {
    // A later report for the same key overwrites the earlier width.
    labelWidths[key] = width
}

/** Lays out the form items in a wrapping row when inline, otherwise in a column. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun NativeFormLayout(
    resolvedInline: Boolean,
    modifier: Modifier,
    content: @Composable () -> Unit,
) {
    if (resolvedInline) {
        FlowRow(
            modifier = modifier,
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            content()
        }
    } else {
        Column(modifier = modifier) {
            content()
        }
    }
}

/** Forgets the automatic validation job when it completes, unless a newer one replaced it. */
private fun clearAutomaticValidationJob(
    registeredItem: NativeRegisteredFormItem,
    job: Job,
) {
    // Identity check: a newer job started for this item must stay referenced when an older one
    // completes.
    if (registeredItem.automaticValidationJob === job) {
        registeredItem.automaticValidationJob = null
    }
}

/** Registers the item with its form and undoes the registration when the item is disposed. */
private fun DisposableEffectScope.registerNativeFormItemEffect(
    formContext: NativeFormContext?,
    registeredItem: NativeRegisteredFormItem,
    validationCommitGate: NativeFormValidationCommitGate,
): DisposableEffectResult {
    // With no form context, or no registerItem on it, the item stays unregistered.
    formContext?.registerItem?.invoke(registeredItem)
    return onDispose {
        // Stop automatic validation and invalidate the commit gate before the item leaves the
        // form's list.
        registeredItem.automaticValidationJob?.cancel()
        registeredItem.automaticValidationJob = null
        validationCommitGate.invalidate()
        formContext?.unregisterItem?.invoke(registeredItem)
    }
}

/**
 * Clears the actions this item installed on its controller once the item leaves
 * the composition, unless they have been replaced in the meantime.
 */
internal fun DisposableEffectScope.releaseNativeFormItemControllerActions(
    controller: NativeFormItemController?,
    installedItemValidateAction: Function<*>,
    installedItemRestoreValidationAction: () -> Unit,
    installedItemInvalidateLabelWidthAction: () -> Unit,
): DisposableEffectResult =
    onDispose {
        if (controller != null) {
            // Clear only this item's own actions, compared by identity; a newer item bound to the
            // same controller keeps its actions.
            if (controller.validateAction === installedItemValidateAction) {
                controller.validateAction = null
            }
            if (controller.restoreValidationAction === installedItemRestoreValidationAction) {
                controller.restoreValidationAction = null
            }
            if (controller.invalidateLabelWidthAction === installedItemInvalidateLabelWidthAction) {
                controller.invalidateLabelWidthAction = null
            }
        }
    }

/** Stores the measured label width and reports it to the form. */
internal fun onNativeFormItemLabelSizeChanged(
    measuredLabelWidthPx: MutableIntState,
    reportMeasuredLabelWidth: (Int) -> Unit,
    sizePx: IntSize,
) {
    // Only the width is kept; the label's height is ignored.
    measuredLabelWidthPx.intValue = sizePx.width
    reportMeasuredLabelWidth(sizePx.width)
}

@Composable
private fun NativeFormItemContent(
    content: @Composable (NativeFormItemState) -> Unit,
    state: NativeFormItemState,
) {
    content(state)
}
