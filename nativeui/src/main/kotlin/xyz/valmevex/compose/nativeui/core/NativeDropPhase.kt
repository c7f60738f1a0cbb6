/*
 * Two phases a NativeDropInfo can carry: Drag or Drop.
 */
package xyz.valmevex.compose.nativeui.core

enum class NativeDropPhase {
    Drag,
    Drop,
}
