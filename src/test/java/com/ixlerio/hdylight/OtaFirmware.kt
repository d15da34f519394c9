package com.ixlerio.hdylight

/**
 * Builds OTA firmware images in the layout WSOTAUtil.load() checks: the payload, then one 32-byte
 * block per command (name, length, bytes), then vendor, product, type, version, signed length,
 * the 0x89dd marker and two CRC-16/CCITT sums (forward over all before them, then backward).
 */
object OtaFirmware {
    fun crc16(data: ByteArray, indexes: IntProgression): Int {
        var crc = 0
        for (i in indexes) {
            crc = crc xor ((data[i].toInt() and 0xFF) shl 8)
            repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
            crc = crc and 0xFFFF
        }
        return crc
    }

    private fun ByteArray.putU16(pos: Int, value: Int) {
        this[pos] = value.toByte()
        this[pos + 1] = (value shr 8).toByte()
    }

    /** A command: its name and its bytes, whose first two are the opcode. */
    fun command(name: String, opcode: Int, length: Int = 4) =
        name to ByteArray(length).also { it.putU16(0, opcode) }

    fun image(payload: ByteArray, version: Int, commands: List<Pair<String, ByteArray>>): ByteArray {
        val signedLength = commands.size * 32 + 16
        val image = payload.copyOf(payload.size + signedLength)
        commands.forEachIndexed { i, (name, bytes) ->
            val at = payload.size + i * 32
            name.toByteArray().copyInto(image, at)
            image[at + 11] = bytes.size.toByte()
            bytes.copyInto(image, at + 12, 0, minOf(bytes.size, 20))
        }
        val end = image.size
        image.putU16(end - 16, 0x1234)
        image.putU16(end - 14, 0x5678)
        image.putU16(end - 12, 0)
        image.putU16(end - 10, version)
        image.putU16(end - 8, signedLength)
        image.putU16(end - 6, 0x89dd)
        image.putU16(end - 4, crc16(image, 0 until end - 4))
        image.putU16(end - 2, crc16(image, end - 3 downTo 0))
        return image
    }
}
