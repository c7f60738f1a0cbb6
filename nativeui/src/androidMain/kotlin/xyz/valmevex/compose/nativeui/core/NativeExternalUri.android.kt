/*
 * Builds an Android handler that opens a URI with an ACTION_VIEW intent and returns false instead
 * of throwing.
 */
package xyz.valmevex.compose.nativeui.core

import android.content.Context
import android.content.Intent
import android.net.Uri

fun NativeAndroidExternalUriHandler(context: Context): NativeExternalUriHandler {
    // An application context is not an activity, so the NEW_TASK flag below is needed to start
    // one.
    val appContext = context.applicationContext ?: context
    return object : NativeExternalUriHandler {
        override suspend fun open(uri: String): Boolean =
            runCatching {
                appContext.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                )
                true
            }.getOrDefault(false)
    }
}
