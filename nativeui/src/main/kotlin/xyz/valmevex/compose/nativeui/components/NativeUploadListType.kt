/*
 * Enumerates three list display styles: plain text, image, and image card.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeUploadListType {
    Text,
    Image,
    ImageCard,
}
