/*
 * Gives native UI components the Android wall-clock time in epoch milliseconds.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * Wall-clock time can jump if the device clock is changed.
 */
internal fun nativeCurrentTimeMillis(): Long = System.currentTimeMillis()
