/*
 * Indexes an in-memory ZIP archive by walking its local file headers from the start, and serves
 * the raw bytes of entries stored without compression. The index is built once at construction.
 * Read strips leading slashes and copies the entry's byte range. The walk stops at the first
 * non-header or out-of-range length, so only entries before that point are found.
 */
package xyz.valmevex.compose.nativexicons

class NativeXIconsStoredZipArchive(private val bytes: ByteArray) {
    private val entries: Map<String, Entry> = buildEntries()

    fun read(path: String): ByteArray? {
        val normalized = path.trimStart('/')
        val entry = entries[normalized] ?: return null
        return bytes.copyOfRange(entry.offset, entry.offset + entry.size)
    }

    private fun buildEntries(): Map<String, Entry> {
        val result = linkedMapOf<String, Entry>()
        var offset = 0

        // A full 30-byte header must fit before any field is read.
        while (offset + LocalHeaderSize <= bytes.size && readInt(offset) == LocalFileHeaderSignature) {
            val flags = readShort(offset + 6)
            val method = readShort(offset + 8)
            // For stored entries this size equals the data length. It is read as a signed Int, so
            // sizes of 2^31 or more turn negative and end the walk at the check below.
            val compressedSize = readInt(offset + 18)
            val nameLength = readShort(offset + 26)
            val extraLength = readShort(offset + 28)
            val nameOffset = offset + LocalHeaderSize
            // For a header at offset 0 with a 9-byte name and no extra field, data starts at 30 +
            // 9 = 39.
            val dataOffset = nameOffset + nameLength + extraLength

            if (dataOffset > bytes.size || nameOffset > bytes.size || compressedSize < 0) {
                break
            }
            val nextOffset = dataOffset + compressedSize
            if (nextOffset > bytes.size) {
                break
            }

            val name = bytes.decodeToString(nameOffset, nameOffset + nameLength)
            // Only uncompressed file entries whose sizes are known from the local header are indexed.
            if (!name.endsWith("/") && method == StoredMethod && flags and DataDescriptorFlag == 0) {
                // A repeated name keeps the position of its last entry.
                result[name] = Entry(offset = dataOffset, size = compressedSize)
            }

            offset = nextOffset
        }

        return result
    }

    private fun readShort(offset: Int): Int {
        // Fields are little-endian, and masking with 0xff stops negative bytes from
        // sign-extending: bytes 0x50, 0x4b give 0x4b50.
        return (bytes[offset].toInt() and 0xff) or
            ((bytes[offset + 1].toInt() and 0xff) shl 8)
    }

    private fun readInt(offset: Int): Int {
        return readShort(offset) or
            (readShort(offset + 2) shl 16)
    }

    private data class Entry(
        val offset: Int,
        val size: Int,
    )

    private companion object {
        const val LocalFileHeaderSignature = 0x04034b50
        const val StoredMethod = 0
        const val DataDescriptorFlag = 0x08
        const val LocalHeaderSize = 30
    }
}
