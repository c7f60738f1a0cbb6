/*
 * Names three validation outcome states; their declaration order sets their ordinal values.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeFormValidationStatus {
    Error,
    Warning,
    Success,
}
