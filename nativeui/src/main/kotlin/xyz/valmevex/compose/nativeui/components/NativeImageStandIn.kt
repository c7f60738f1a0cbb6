package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.window.Popup

// Stand-in for the layout part's NativeImage and NativeImagePreview, which still wait in
// nativeui/pending/layout; the upload list calls them. Delete this file once they are in the build:
// their signatures take every parameter used here.

@Composable
fun NativeImage(
    src: String?,
    modifier: Modifier? = Modifier,
    alt: String? = null,
    objectFit: NativeImageObjectFit? = NativeImageObjectFit.Fill,
) {
    val bitmap = remember(src) { src?.let { nativeImageLoadBitmap(it) } } ?: return
    Image(bitmap, alt, modifier ?: Modifier, contentScale = if (objectFit == NativeImageObjectFit.Cover) ContentScale.Crop else ContentScale.Fit)
}

@Composable
fun NativeImagePreview(
    srcList: List<String>,
    current: Int,
    modifier: Modifier = Modifier,
    show: Boolean? = null,
    onUpdateShow: ((Boolean) -> Unit)? = null,
    onUpdateCurrent: ((Int) -> Unit)? = null,
) {
    val src = srcList.getOrNull(current)
    if (show != true || src == null) return
    Popup(onDismissRequest = { onUpdateShow?.invoke(false) }) {
        NativeImage(src, modifier.clickable { onUpdateShow?.invoke(false) })
    }
}
