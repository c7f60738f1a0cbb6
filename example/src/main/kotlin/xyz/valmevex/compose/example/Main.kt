/*
 * Starts a desktop window that shows a scrolling column of NativeUI components. The twemoji
 * install runs first and blocks until it finishes. After that the window and theme are set up and
 * the showcase is composed. The showcase keeps two pieces of state: the typed name and a click
 * count. Each drives one component: the form field and the tooltip text.
 */
package xyz.valmevex.compose.example

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import kotlinx.coroutines.runBlocking
import xyz.valmevex.compose.nativetwemoji.NativeTwemoji
import xyz.valmevex.compose.nativetwemoji.NativeTwemojiBootstrap
import xyz.valmevex.compose.nativetwemoji.NativeTwemojiImage
import xyz.valmevex.compose.nativeui.components.NativeAlert
import xyz.valmevex.compose.nativeui.components.NativeAlertType
import xyz.valmevex.compose.nativeui.components.NativeButton
import xyz.valmevex.compose.nativeui.components.NativeCard
import xyz.valmevex.compose.nativeui.components.NativeForm
import xyz.valmevex.compose.nativeui.components.NativeFormItem
import xyz.valmevex.compose.nativeui.components.NativeFormRule
import xyz.valmevex.compose.nativeui.components.NativePagination
import xyz.valmevex.compose.nativeui.components.NativeSpin
import xyz.valmevex.compose.nativeui.components.NativeSwitch
import xyz.valmevex.compose.nativeui.components.NativeText
import xyz.valmevex.compose.nativeui.components.NativeTextField
import xyz.valmevex.compose.nativeui.components.NativeTimePicker
import xyz.valmevex.compose.nativeui.components.NativeTooltip
import xyz.valmevex.compose.nativeui.theme.NativeTheme
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults
import xyz.valmevex.compose.nativexicons.NativeXIcon
import xyz.valmevex.compose.nativexicons.NativeXIcons

fun main() {
    // Blocks startup until the twemoji resources are in place. The name argument selects the cache
    // folder when extracting, as the tests' home/.cache/app/nativeTwemoji path shows.
    runBlocking { NativeTwemojiBootstrap.ensureInstalled("NativeUI Desktop") }
    application {
        Window(onCloseRequest = ::exitApplication, title = "NativeUI Desktop") {
            NativeTheme(darkTheme = false) { Showcase() }
        }
    }
}

@Composable
private fun Showcase() {
    // Held in remembered state so typing survives recomposition. It is read by both the form model
    // and the text field.
    var name by remember { mutableStateOf("") }
    // Each click increments this, and the tooltip text recomposes with the new count.
    var clicks by remember { mutableStateOf(0) }
    Column(
        Modifier.fillMaxSize().background(NativeThemeDefaults.palette.body).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        NativeText("NativeUI Desktop")
        // Status 404 maps to a manifest entry. Codes with no mapping, such as 200, return null,
        // and let then draws nothing.
        NativeTwemoji.resultStatus(404)?.let { NativeTwemojiImage(it, size = 32.dp) }
        // The icon is looked up by "pack:name". When nothing is found the call is skipped and no
        // icon is shown.
        NativeXIcons.get("material:Add")?.let { NativeXIcon(it, tint = Color(0xFF2080F0)) }
        NativeTooltip("Clicked $clicks times") { NativeButton("Click me", onClick = { clicks++ }) }
        NativeAlert("Saved", title = "Alert", type = NativeAlertType.Success)
        NativeCard(title = "Card") {
            // The model map is rebuilt from name on each recomposition, so the required rule
            // always checks the current text. The item's path must match the "name" key used in
            // both maps.
            NativeForm(model = mapOf("name" to name), rules = mapOf("name" to NativeFormRule(required = true, message = "Name needed"))) {
                NativeFormItem(label = "Name", path = "name") { NativeTextField(value = name, onValueChange = { name = it }, placeholder = "Name") }
            }
        }
        NativeSwitch()
        NativeTimePicker()
        // Only the page count is given; every other pagination setting uses its defaults.
        NativePagination(pageCount = 10)
        NativeSpin(description = "Loading")
    }
}
