package xyz.valmevex.compose.example

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import kotlinx.coroutines.runBlocking
import xyz.valmevex.compose.nativetwemoji.NativeTwemoji
import xyz.valmevex.compose.nativetwemoji.NativeTwemojiBootstrap
import xyz.valmevex.compose.nativetwemoji.NativeTwemojiImage
import xyz.valmevex.compose.nativeui.components.NativeSpin
import xyz.valmevex.compose.nativeui.components.NativeText
import xyz.valmevex.compose.nativeui.theme.NativeTheme
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults
import xyz.valmevex.compose.nativexicons.NativeXIcon
import xyz.valmevex.compose.nativexicons.NativeXIcons

fun main() {
    runBlocking { NativeTwemojiBootstrap.ensureInstalled("NativeUI Desktop") }
    application {
        Window(onCloseRequest = ::exitApplication, title = "NativeUI Desktop") {
            NativeTheme(darkTheme = false) { Showcase() }
        }
    }
}

@Composable
private fun Showcase() {
    Column(Modifier.fillMaxSize().background(NativeThemeDefaults.palette.body).padding(16.dp)) {
        NativeText("NativeUI Desktop")
        NativeTwemoji.resultStatus(404)?.let { NativeTwemojiImage(it, size = 32.dp) }
        NativeXIcons.get("material:Add")?.let { NativeXIcon(it, tint = Color(0xFF2080F0)) }
        NativeSpin(description = "Loading")
    }
}
