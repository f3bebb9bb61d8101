package com.pelreno.libretrodroid

import java.io.File
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/** Writes the bytes GZIP-compressed (save states). */
fun File.writeBytesCompressed(bytes: ByteArray) {
    GZIPOutputStream(outputStream()).use { it.write(bytes) }
}

/** Reads a file written by [writeBytesCompressed]; a file without the GZIP magic 0x1f8b is returned as it is. */
fun File.readBytesUncompressed(): ByteArray {
    val bytes = readBytes()
    val gzip = bytes.size >= 2 && bytes[0] == 0x1f.toByte() && bytes[1] == 0x8b.toByte()
    return if (gzip) GZIPInputStream(bytes.inputStream()).use { it.readBytes() } else bytes
}
