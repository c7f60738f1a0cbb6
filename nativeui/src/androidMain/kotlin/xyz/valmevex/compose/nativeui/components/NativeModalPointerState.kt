package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import kotlin.time.TimeSource

/**
 * État Compose partagé conservant le dernier appui connu du contenu du modal,
 * en coordonnées Compose de la fenêtre, horodaté avec une source de temps monotone.
 * Un appui trop ancien n'est plus rapporté.
 */
@Stable
class NativeModalPointerState {
    /**
     * Held in Compose state, so readers in composition are invalidated on each new press.
     */
    private var latestRecord: NativeModalPointerRecord? by mutableStateOf(null)

    /** Enregistre l'appui pointeur courant du contenu en coordonnées de la fenêtre Compose.  */
    internal fun recordPress(positionInWindow: Offset) {
        latestRecord = NativeModalPointerRecord(
            positionInWindow = positionInWindow,
            mark = TimeSource.Monotonic.markNow(),
        )
    }

    /**
     * Retourne la position du dernier appui s'il date de moins de 65 ms, sinon `null`.
     */
    internal fun recentPressPositionInWindow(): Offset? {
        val record = latestRecord ?: return null
        // Whole milliseconds truncate, so a press 64.9 ms old counts as 64 ms.
        val elapsedMs = record.mark.elapsedNow().inWholeMilliseconds
        // Only ages 0 to 64 ms are reported, e.g. 40 ms returns the position and 65 ms returns
        // null.
        return record.positionInWindow.takeIf { elapsedMs in 0L until 65L }
    }
}
