/*
 * Keeps watermark layer specs keyed by id in a snapshot state map, so Compose readers observe
 * every upsert and removal.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap

/**
 * 登録された透かし層を id ごとに保持するホスト状態。
 */
@Stable
public class NativeWatermarkOverlayHostState {

    internal val layers: SnapshotStateMap<Long, NativeWatermarkOverlaySpec> = mutableStateMapOf()

    internal fun upsert(spec: NativeWatermarkOverlaySpec) {
        // A spec whose id already exists replaces the earlier entry instead of adding a second
        // one.
        layers[spec.id] = spec
    }

    internal fun remove(id: Long) {
        // Removing an id that is absent leaves the map unchanged.
        layers.remove(id)
    }
}
