/*
 * Holds fixed values for the grid-board link: heartbeat and retry timing, command category and
 * function bytes with their acknowledgement bytes, and the connection-state and grid-status codes.
 * Helper functions convert cabinet letters to numbers and back, and convert state codes to Chinese
 * labels. The letter mapping accepts either case and returns -1 outside A..Z. The number mapping
 * returns '?' outside 1..MAX_CABINET_NUMBER, so callers must check for these sentinels.
 */
package com.milelix.recovery.OpenCabinetServise

// ====================== 常量定义（与硬件协议强绑定） ======================
object GridBoardConstant {
    const val HEARTBEAT_INTERVAL_MS: Long = 10000L      // 心跳间隔：10秒
    const val HEARTBEAT_MAX_MISS_COUNT: Int = 3         // 心跳最大丢失次数
    const val MAX_CABINET_NUMBER = 26
    const val MAX_RETRY_COUNT: Int = 3                  // 最大重试次数
    const val RETRY_TIMEOUT_MS: Long = 300L             // 重试超时时间：300ms
    // 指令类别
    const val CMD_CATEGORY_CONNECTION = 0x01.toByte()   // 连接管理类
    const val CMD_CATEGORY_HEARTBEAT = 0x01.toByte()    // 心跳检测类
    // 指令有效码（功能码）
    const val CMD_CONNECTION_INITIATE = 0x08.toByte()   // 上位机主动连接指令
    const val CMD_CONNECTION_ACK = 0x87.toByte()        // 连接成功应答（有效码0x07 + 方向1）
    const val CMD_HEARTBEAT = 0x0B.toByte()             // 查询连接状态指令
    const val CMD_HEARTBEAT_ACK = 0x83.toByte()         // 心跳应答（有效码0x03 + 方向1）
    // ========== 格口控制指令 ==========
    const val CMD_OPEN_GRID: Byte = 0x01                // 打开单个格口
    /**
     * Setting the top bit marks a reply: 0x01 or 0x80 gives 0x81, which is -127 as a signed Byte.
     */
    const val CMD_OPEN_GRID_ACK: Byte = (0x01 or 0x80).toByte() // 打开单个格口应答（最高位置1）
    const val CMD_OPEN_ALL_GRIDS: Byte = 0x06            // 打开所有格口
    const val CMD_OPEN_ALL_GRIDS_ACK: Byte = (0x04 or 0x80).toByte() // 打开所有格口应答
    // 状态常量
    const val STATE_DISCONNECTED = 0
    const val STATE_CONNECTING = 1
    const val STATE_CONNECTED = 2
    const val STATE_ERROR = 3
    const val GRID_STATUS_OPEN: Int = 0   // 已开启
    const val GRID_STATUS_CLOSED: Int = 1 // 已关闭

    /** 格口号字母转数字（A=1，B=2，Z=26） */
    fun cabinetLetterToNumber(cabinetLetter: Char): Int {
        // Uppercasing first lets both 'c' and 'C' map to 3.
        val upperChar = cabinetLetter.uppercaseChar()
        return if (upperChar in 'A'..'Z') {
            // For example, 'D' (code 68) minus 'A' (65) plus 1 gives 4.
            upperChar.code - 'A'.code + 1
        } else {
            -1 // 无效格口，返回-1
        }
    }

    /** 格口号数字转字母（1=A，2=B，26=Z） */
    fun cabinetNumberToLetter(cabinetNumber: Int): Char {
        // The bound of 26 matches the Z limit of the reverse mapping, so 3 becomes 'A'.code + 2,
        // which is 'C'.
        return if (cabinetNumber in 1..MAX_CABINET_NUMBER) {
            ('A'.code + cabinetNumber - 1).toChar()
        } else {
            '?'
        }
    }

    /**
     * Any code outside the four STATE_ values falls to the unknown-state label instead of
     * throwing.
     */
    fun getStateDesc(state: Int): String {
        return when (state) {
            STATE_DISCONNECTED -> "未连接"
            STATE_CONNECTING -> "连接中"
            STATE_CONNECTED -> "已连接"
            STATE_ERROR -> "连接错误"
            else -> "未知状态"
        }
    }
}
