/*
 * Lists five badge types: Default and four status kinds.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeBadgeType { Default, Success, Error, Warning, Info }
