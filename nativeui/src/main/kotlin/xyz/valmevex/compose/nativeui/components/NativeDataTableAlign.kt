/*
 * Lists the three horizontal alignments a data table can use.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeDataTableAlign { Left, Center, Right }
