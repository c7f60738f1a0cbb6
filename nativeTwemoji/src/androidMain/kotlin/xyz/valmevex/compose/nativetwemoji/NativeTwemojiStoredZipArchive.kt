/*
 * Reads files from a zip archive held fully in memory, handling only uncompressed entries. The
 * constructor scans the local file headers once into entries, which maps each name to the start
 * and length of its data inside bytes, and read copies that slice out. The scan stops at the first
 * missing signature or out-of-range field, so later entries are not indexed.
 */
package xyz.valmevex.compose.nativetwemoji

internal class NativeTwemojiStoredZipArchive(private val bytes: ByteArray) {
    private val entries = buildEntries()

    fun read(path: String): ByteArray? {
        val normalized = path.trimStart('/')
        val entry = entries[normalized] ?: return null
        // copyOfRange returns a new array, so callers cannot change the archive bytes.
        return bytes.copyOfRange(entry.offset, entry.offset + entry.size)
    }

    // Walks the local file headers and indexes uncompressed file entries by name.
    private fun buildEntries(): Map<String, Entry> {
        val result = linkedMapOf<String, Entry>()
        var offset = 0
        while (offset + LocalHeaderSize <= bytes.size) {
            if (readInt(offset) != LocalFileHeaderSignature) {
                break
            }

            val flags = readShort(offset + 6)
            val method = readShort(offset + 8)
            val compressedSize = readInt(offset + 18)
            val nameLength = readShort(offset + 26)
            val extraLength = readShort(offset + 28)
            val nameOffset = offset + LocalHeaderSize
            // Example: a header at 0 with a 10-byte name and 4 extra bytes puts the name at 30 and
            // the data at 44.
            val dataOffset = nameOffset + nameLength + extraLength
            if (nameOffset > bytes.size || dataOffset > bytes.size || compressedSize < 0) {
                break
            }
            // For stored data the compressed size is the data length, so the next header starts
            // right after it.
            val nextOffset = dataOffset + compressedSize
            if (nextOffset > bytes.size) {
                break
            }

            val name = bytes.decodeToString(startIndex = nameOffset, endIndex = nameOffset + nameLength)
            // Entries using a data descriptor may hold zero sizes in the local header, so they
            // cannot be located this way.
            if (!name.endsWith("/") && method == StoredMethod && (flags and DataDescriptorFlag) == 0) {
                result[name] = Entry(offset = dataOffset, size = compressedSize)
            }

            offset = nextOffset
        }
        return result
    }

    private fun readShort(offset: Int): Int =
        (bytes[offset].toInt() and 0xff) or
            ((bytes[offset + 1].toInt() and 0xff) shl 8)

    /**
     * Both fields are little-endian; a size with its top bit set reads as negative and is rejected
     * at the compressedSize check.
     */
    private fun readInt(offset: Int): Int =
        readShort(offset) or (readShort(offset + 2) shl 16)

    private data class Entry(
        val offset: Int,
        val size: Int,
    )

    private companion object {
        const val LocalFileHeaderSignature = 0x04034b50
        const val LocalHeaderSize = 30
        const val StoredMethod = 0
        const val DataDescriptorFlag = 0x8
    }
}
