package com.milelix.recovery.CashDispenserServise

object DispenserConstant {
    const val CMD_DISPENSE = 'B'       // 出钞指令
    const val CMD_QUERY_STATUS = 'S'    // 轮询
    const val CMD_GET_PWD = 'P'         // 获取动态密码
    const val CMD_KEY_CTRL = 'K'        // 按键控制指令
    const val CMD_QUERY_COUNT = 'C'     // 查询当前钞票数量
    const val CMD_GET_DIP = 'D'         // 查询当前 DIP 拨码开关状态
    const val CMD_QUERY_TOTAL = 'T'     // 查询累计钞票数量TT车+TT口+TT清钞
    const val CMD_CLEAR = 'I'           // 清除指令
    const val CMD_GET_ERR_RECORD = 'R'  // 查询制钞机错误的返回信息
    const val CMD_CLEAR_ERR_LOG = 'U'  // 清除制钞机错误信息

    const val KEY_ENABLE_BYTE = 48     //'0' // 按键启用字节
    const val KEY_DISABLE_BYTE = 49    //'1' // 按键禁用字节(H 与 J 同发)
    private const val CHAR_ZERO: Byte = 48         //'0'    // 固定填充字符

    const val CLEAR_COUNT_ONLY = 49   // TT车 TT口钞数量清零
    const val CLEAR_ERR_ONLY = 50     // 清除制钞机错误信息 U
    const val CLEAR_ALL = 51          // 车、口、错 + 制钞机错误信息 U

    // 输入为整数，转化出 4个字节的 byte（百位、十位、个位均为数字字符）
    fun getDispenseCmd(num: Int): ByteArray {
        // Limited to three digits because the data field holds one leading '0' plus hundreds, tens
        // and ones as ASCII digits; 0 or 1000 throws IllegalArgumentException.
        require(num in 1..999) { "出钞张数必须1~999" }
        // For 123 the data field is '0','1','2','3', bytes 48, 49, 50, 51.
        val dataBytes = byteArrayOf(
            CHAR_ZERO,
            (num / 100).toString().single().code.toByte(),
            (num % 100 / 10).toString().single().code.toByte(),
            (num % 10).toString().single().code.toByte()
        )
        return XC100ProtocolUtil.packFrame(CMD_DISPENSE, dataBytes)
    }

    fun getPollStatusCmd(): ByteArray {
        // Polling carries no data, so all four data bytes are the '0' filler.
        val data = byteArrayOf(CHAR_ZERO, CHAR_ZERO, CHAR_ZERO, CHAR_ZERO)
        return XC100ProtocolUtil.packFrame(CMD_QUERY_STATUS, data)
    }

    // KL KR 启用命令
    fun getKeyEnableCmd(): ByteArray {
        val data = byteArrayOf(CHAR_ZERO, CHAR_ZERO, CHAR_ZERO, CHAR_ZERO)
        return XC100ProtocolUtil.packFrame(CMD_KEY_CTRL, data)
    }

    // KL KR 禁用命令
    fun getKeyDisableCmd(): ByteArray {
        // KEY_DISABLE_BYTE is sent in the first and third data positions.
        val data = byteArrayOf(KEY_DISABLE_BYTE.toByte(), CHAR_ZERO, KEY_DISABLE_BYTE.toByte(), CHAR_ZERO)
        return XC100ProtocolUtil.packFrame(CMD_KEY_CTRL, data)
    }

    fun getClearAllCmd(): ByteArray {
        // The last byte CLEAR_ALL selects the widest clear mode.
        val data = byteArrayOf(CHAR_ZERO, CHAR_ZERO, CHAR_ZERO, CLEAR_ALL.toByte())   // 清除所有（车、口、错误 + U）
        return XC100ProtocolUtil.packFrame(CMD_CLEAR, data)
    }

    fun getQueryCurrentCountCmd(): ByteArray {
        val data = byteArrayOf(CHAR_ZERO, CHAR_ZERO, CHAR_ZERO, CHAR_ZERO)
        return XC100ProtocolUtil.packFrame(CMD_QUERY_COUNT, data)
    }

    /**
     * Keys are case-sensitive single characters, so 'o' and 'O' are different codes.
     */
    val ERROR_MAP = mapOf(
        'o' to "鈔幣不足，請補錢",
        '7' to "疊鈔/鈔票過舊，調整滾輪間隙",
        'A' to "馬達故障，請聯繫廠商維修",
        'b' to "左IR上電故障",
        'C' to "右IR上電故障",
        'D' to "左IR校正失败，重新校正",
        'F' to "右IR校正失敗，重新校正",
        'G' to "左右IR差值超過10，校正感測器",
        'H' to "自動校正失敗",
        'g' to "感測器動作異常",
        'r' to "右側感測器異物，請清潔出鈔口",
        'L' to "左側感測器異物，請清潔出鈔口"
    )
}
