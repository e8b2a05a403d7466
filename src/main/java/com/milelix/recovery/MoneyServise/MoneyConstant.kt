/*
 * Collects the single-byte commands, status codes and error codes of a bill acceptor on a serial
 * line, plus serial settings and bill type bytes. Each command builder returns a new one-byte
 * array holding its constant, ready to send. getExceptionDescByCode maps the error codes 0x20 to
 * 0x2F to Chinese descriptions. The object holds no state.
 */
package com.milelix.recovery.MoneyServise

/**
 * 纸币器通信协议常量封装
 */
object MoneyConstant {

    // 纸币器状态
    const val STATUS_STACKED_SUCCESS: Byte = 0x10        // 成功入钞并暂存
    const val STATUS_STACKED_FAILED: Byte = 0x11         // 入钞失败并被退出
    /**
     * Same value as the 0x26 case in getExceptionDescByCode, so this status and its error text
     * match.
     */
    const val STATUS_COMM_FAILED: Byte = 0x26            // 通信失败

    // 发送控制指令
    const val CMD_ACK: Byte = 0x02                 // 接受请求
    const val CMD_REJECT: Byte = 0x0F              // 拒收
    const val CMD_ESCROW_HOLD: Byte = 0x18         // 暂存
    const val CMD_ENABLE: Byte = 0x3E              // 使能纸币器
    const val CMD_DISABLE: Byte = 0x5E             // 禁用纸币器
    const val CMD_RESET: Byte = 0x30               // 复位指令
    const val CMD_POLL_STATUS: Byte = 0x0C         // 轮询状态

    // 串口参数配置
    const val STOP_BITS = 1  // 停止位
    const val PARITY = 2     // 校验位：0=NONE，1=ODD，2=EVEN
    const val DATA_BITS = 8  // 数据位
    const val RESPONSE_TIMEOUT = 50  //指令答应间隔

    // 纸币器异常状态字节定义
    const val CONN_START_STATU = -0x80
    const val CONN_END_STATU = -0x7F

    const val BILL_TYPE_1: Byte = 0x01
    const val BILL_TYPE_2: Byte = 0x09
    const val BILL_TYPE_3: Byte = 0x0D
    const val BILL_TYPE_4: Byte = 0x43
    const val BILL_TYPE_5: Byte = 0x44

    /**
     * 根据错误码获取异常描述
     */
    fun getExceptionDescByCode(code: Byte): String {
        // Codes outside 0x20..0x2F fall to the unknown text, including the status constants above,
        // such as 0x10.
        return when (code) {
            0x20.toByte() -> "电机故障"
            0x21.toByte() -> "校验和错误"
            0x22.toByte() -> "纸币卡塞"
            0x23.toByte() -> "纸币移除"
            0x24.toByte() -> "堆叠器打开"
            0x25.toByte() -> "传感器问题"
            0x26.toByte() -> "通信失败"
            0x27.toByte() -> "纸币欺诈"
            0x28.toByte() -> "堆叠器问题"
            0x29.toByte() -> "纸币拒收"
            0x2A.toByte() -> "无效命令"
            0x2B.toByte() -> "内存错误"
            0x2C.toByte() -> "传感器脏污"
            0x2D.toByte() -> "温度异常"
            0x2E.toByte() -> "预留"
            0x2F.toByte() -> "异常已恢复"
            else -> "未知异常"
        }
    }

    /** 接受请求指令 */
    fun acceptRequest(): ByteArray {
        return byteArrayOf(CMD_ACK)
    }

    /** 拒收纸币指令 */
    fun rejectBill(): ByteArray {
        return byteArrayOf(CMD_REJECT)
    }

    /** 暂存纸币指令 */
    fun holdBillInEscrow(): ByteArray {
        return byteArrayOf(CMD_ESCROW_HOLD)
    }

    /** 使能纸币器指令 */
    fun enableBillAcceptor(): ByteArray {
        return byteArrayOf(CMD_ENABLE)
    }

    /** 禁用纸币器指令 */
    fun disableBillAcceptor(): ByteArray {
        return byteArrayOf(CMD_DISABLE)
    }

    /** 复位纸币器指令 */
    fun resetBillAcceptor(): ByteArray {
        return byteArrayOf(CMD_RESET)
    }

    /** 轮询状态指令 */
    fun pollStatus(): ByteArray {
        return byteArrayOf(CMD_POLL_STATUS)
    }
}
