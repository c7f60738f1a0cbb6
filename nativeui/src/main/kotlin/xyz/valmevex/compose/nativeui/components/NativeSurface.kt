/*
 * Draws card-style containers whose colors come from NativeThemeDefaults.palette. NativeSurface
 * layers a shadow, a rounded background and a border around a Box, with optional inner padding.
 * NativeSection wraps content in a full-width NativeSurface under a title, an optional subtitle
 * and a fixed gap.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

@Composable
fun NativeSurface(
    modifier: Modifier = Modifier,
    padded: Boolean = true,
    content: @Composable BoxScope.() -> Unit,
) {
    val palette = NativeThemeDefaults.palette
    // Modifier order sets the drawing. The caller's modifier comes first, so its padding sits
    // outside the card. The shadow precedes the background so it shows around the edge. Padding
    // comes last, so it insets content inside the border. All three use the same 12dp corner
    // shape.
    Box(
        modifier =
            modifier
                .shadow(
                    elevation = 8.dp,
                    shape = RoundedCornerShape(12.dp),
                    ambientColor = palette.shadow,
                    spotColor = palette.shadow,
                )
                .background(color = palette.card, shape = RoundedCornerShape(12.dp))
                .border(1.dp, palette.border, RoundedCornerShape(12.dp))
                .then(if (padded) Modifier.padding(PaddingValues(20.dp)) else Modifier),
        content = content,
    )
}

@Composable
fun NativeSection(
    title: String,
    subtitle: String? = null,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    // fillMaxWidth is chained after the caller's modifier.
    NativeSurface(modifier = modifier.fillMaxWidth()) {
        Column {
            Text(
                text = title,
                color = NativeThemeDefaults.palette.text,
                style = MaterialTheme.typography.titleMedium,
            )
            // A null subtitle skips the text and its 8dp top padding.
            subtitle?.let {
                Text(
                    text = it,
                    modifier = Modifier.padding(top = 8.dp),
                    color = NativeThemeDefaults.palette.textMuted,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Spacer(Modifier.height(18.dp))
            // An inner Box supplies the BoxScope that content expects, since Column provides a
            // different scope.
            Box(content = content)
        }
    }
}
