/*
 * Builds a command APDU and turns it into bytes with toBytes. The class and instruction bytes come
 * from an ApduCode, together with either a data payload or explicit P1/P2 values. toBytes first
 * works out the exact size, then fills a private fixed-capacity OutputStream. It writes the four
 * header bytes, then the length-prefixed data when there is any, then one Le byte unless le is -1.
 */
package nfc2

import java.io.IOException
import java.io.OutputStream

internal class ApduCommand {
    private var cla = 0
    private var ins = 0

    private var p1 = 0
    private var p2 = 0

    private var dataLength = 0
    private var data = ByteArray(0)
    private var le = 0
    private var dataPresent = false

    // Constructors
    constructor(pEnum: ApduCode, data: ByteArray, le: Int) {
        // P1 and P2 come from the code itself, and the payload supplies data and dataLength.
        cla = pEnum.cla
        ins = pEnum.ins
        p1 = pEnum.p1
        p2 = pEnum.p2
        dataLength = data.size
        this.data = data
        this.le = le
        dataPresent = true
    }

    /**
     * Data stays empty, so toBytes writes only the header and the Le byte. For example, le = 0
     * gives 4 + 1 = 5 bytes.
     */
    constructor(pEnum: ApduCode, p1: Int, p2: Int, le: Int) {
        cla = pEnum.cla
        ins = pEnum.ins
        this.p1 = p1
        this.p2 = p2
        this.le = le
        dataPresent = true
    }

    // Methods
    private fun header(): ByteArray {
        return byteArrayOf(
            cla.toByte(),
            ins.toByte(),
            p1.toByte(),
            p2.toByte(),
        )
    }

    fun toBytes(): ByteArray {
        val header = header()
        // The data field puts one length byte before the payload, so a 3-byte payload takes 4
        // bytes and an empty payload takes none.
        val dataFieldSize = if (data.isEmpty()) 0 else data.size + 1

        val estimatedBucketSize = header.size + dataFieldSize + if (le < 0) 0 else 1

        val bucket = ApduOutputBuffer(estimatedBucketSize)
        // use still calls close, but close does nothing here, so toByteArray can still read the
        // buffer after the block.
        bucket.use {
            it.write(header)
            if (data.isNotEmpty()) {
                it.writeByte(data.size.toByte())
                it.write(data)
            }
            if (le != -1) {
                // Only the low 8 bits of le are sent, so le = 256 goes out as 0x00.
                it.writeByte((le and 0XFF).toByte())
            }
        }

        return bucket.toByteArray()
    }

    /**
     * Fixed-capacity stream that throws IOException when more bytes are written than the size
     * given at construction. toBytes therefore has to size it at least as large as everything it
     * writes.
     */
    private class ApduOutputBuffer(size: Int) : OutputStream() {

        private var count: Int = 0
        private var buffer: ByteArray = ByteArray(size)

        override fun close() {
            // not required
        }

        /**
         * Copies only the first count bytes, so unused capacity is never returned.
         */
        fun toByteArray(): ByteArray {
            val copy = ByteArray(count)
            System.arraycopy(buffer, 0, copy, 0, count)
            return copy
        }

        /**
         * Writes ONE byte to buffer
         */
        fun writeByte(byte: Byte) {
            if (count >= buffer.size) {
                throw IOException("stream was teared")
            }
            buffer[count] = byte
            count++
        }

        override fun write(byte: Int) {
            writeByte((byte shr 24 and 0x000000FF).toByte())
            writeByte((byte shr 16 and 0x000000FF).toByte())
            writeByte((byte shr 8 and 0x000000FF).toByte())
            writeByte((byte and 0x000000FF).toByte())
        }

        override fun write(bytes: ByteArray) {
            write(bytes, 0, bytes.size)
        }

        override fun write(bytes: ByteArray, offset: Int, length: Int) {
            for (idx in offset until length) {
                writeByte(bytes[idx])
            }
        }
    }

    private companion object
}
