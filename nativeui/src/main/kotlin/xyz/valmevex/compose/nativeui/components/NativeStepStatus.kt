/*
 * Names the four status values a step can carry.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeStepStatus {
    Process,
    Finish,
    Error,
    Wait,
}
