/*
 * Builds and checks the ten-byte frames of the XC100 dispenser protocol. packFrame lays out the
 * start byte, two id bytes, a command letter, four data bytes, a checksum and the end byte.
 * checkResponseFrame validates a reply with the same layout. getResponseCmd and
 * parseCurrentOutCount then read fields at fixed offsets. The object holds no state.
 */
package com.milelix.recovery.CashDispenserServise

object XC100ProtocolUtil {
    const val STX: Byte = 0x02  // 起始符
    const val ETX: Byte = 0x03  // 结束符
    private const val CHAR_ZERO: Byte = 0x30    //'0'  // 默认填充字符

    fun packFrame(cmd: Char, data: ByteArray, id10: Byte = 0x30, id1: Byte = 0x30): ByteArray {
        // 数据域固定4字节：不足补'0'，超出截断（核心适配逻辑）
        val fixedData = ByteArray(4) { index ->
            if (index < data.size) data[index] else CHAR_ZERO
        }
        // 组装帧（除校验和、结束符外）
        val frame = ByteArray(10)
        frame[0] = STX          // 起始符
        frame[1] = id10  // 高字节ID
        frame[2] = id1         // 低字节ID
        frame[3] = cmd.code.toByte() // 指令
        System.arraycopy(fixedData, 0, frame, 4, 4)  // 数据域

        // 计算校验和（所有字节累加低字节）
        val sum = frame.sumOf { it.toInt() and 0xFF }
        // Bytes 8 and 9 are still zero when the sum is taken, so it covers bytes 0 to 7, as
        // checkResponseFrame does; a sum of 0x1F4 stores 0xF4.
        frame[8] = (sum and 0xFF).toByte()     // 校验和低字节
        frame[9] = ETX                       // 结束符

        return frame
    }

    // 校验响应帧（长度+起始符+结束符+校验和）
    fun checkResponseFrame(raw: ByteArray): Boolean {
        if (raw.size != 10) return false
        if (raw[0] != STX || raw[9] != ETX) return false
        val sum = raw.take(8).sumOf { it.toInt() and 0xFF }
        return (sum and 0xFF).toByte() == raw[8]
    }

    // 从响应中提取指令
    fun getResponseCmd(raw: ByteArray): Char {
        return raw[3].toInt().toChar()
    }

    // 解析当前出钞数 C 指令返回数据
    fun parseCurrentOutCount(rawData: ByteArray): Int {
        // 字节计算公式：高位*100 + 中位*10 + 低位，百位、十位、个位依次是 rawData[5]、rawData[6]、rawData[7]
        return byteToDigit(rawData[5]) * 100 + byteToDigit(rawData[6]) * 10 + byteToDigit(rawData[7])
    }

    /*指令中拿出的 byte 转：x*/
    private fun byteToDigit(b: Byte): Int {
        // A non-digit byte counts as 0, so a malformed field gives a smaller count rather than an
        // error.
        return if (b in '0'.code.toByte()..'9'.code.toByte()) b - '0'.code.toByte() else 0
    }
}
