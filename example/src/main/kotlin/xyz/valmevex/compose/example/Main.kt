package xyz.valmevex.compose.example

import androidx.compose.material3.Text
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application

fun main() = application {
    Window(onCloseRequest = ::exitApplication, title = "NativeUI Desktop") {
        Text("NativeUI Desktop")
    }
}
