package com.milelix.recovery.MoneyServise

import com.milelix.recovery.utils.JavaHexStr
import com.milelix.recovery.utils.LogUtils
import top.maybesix.xhlibrary.serialport.SerialPortHelper
import top.maybesix.xhlibrary.util.HexStringUtils

/**
 * 串口管理类，用于简化串口连接、数据收发及连接状态管理
 * 功能：
 * - 连接/断开串口设备
 * - 发送命令
 * - 设置数据接收监听器
 * - 获取连接状态
 */
class RSManager {

    interface OnDataReceivedListener {
        /**
         * 数据接收回调
         * @param bytes 接收到的数据
         */
        fun onData(bytes: ByteArray)
    }

    private var serialPort: SerialPortHelper? = null
    private var dataReceivedListener: OnDataReceivedListener? = null

    /**
     * 连接串口设备
     * @param devicePath 设备路径
     * @param baudRate 波特率
     * @param listener 数据接收监听器
     * @return 是否连接成功
     */
    fun connect(
        devicePath: String, baudRate: Int, listener: OnDataReceivedListener? = null
    ): Boolean {
        // A port opened by an earlier connect is closed first, so its handle is not leaked.
        disconnect()
        try {
            // The receive callback is attached before open so no incoming data goes unhandled. It
            // reads dataReceivedListener, which setDataReceivedListener may change later; while it
            // is null, received data is dropped.
            val serialPort = SerialPortHelper(devicePath, baudRate).apply {
                setSerialPortReceivedListener { data ->
                    val recData = data.recData
                    LogUtils.i("接收数据：" + JavaHexStr.bcd2Str(recData))
                    dataReceivedListener?.onData(recData)
                }
            }
            dataReceivedListener = listener
            // The field is assigned only after open succeeds, so a failed open leaves isConnected
            // false.
            serialPort.open()
            this.serialPort = serialPort
            return true
        } catch (e: Exception) {
            LogUtils.e("连接失败: ${e.message}")
            e.printStackTrace()
            return false
        }
    }

    /**
     * 断开串口连接
     */
    fun disconnect() {
        try {
            serialPort?.close()
        } catch (e: Exception) {
            LogUtils.e("断开失败: ${e.message}")
            e.printStackTrace()
        } finally {
            // Cleared even when close throws, so isConnected returns false afterwards.
            serialPort = null
        }
    }

    /**
     * 发送命令数据
     * @param data 要发送的字节数据
     * @return 是否发送成功
     */
    fun sendCommand(data: ByteArray?): Boolean {
        if (data == null || serialPort == null) {
            LogUtils.w("发送失败：数据或串口为空")
            return false
        }

        return try {
            // The helper sends hex text, so bytes are converted to a hex string first.
            val hexString = HexStringUtils.byteArray2HexString(data)
            serialPort?.sendHex(hexString)
            LogUtils.i("发送命令: 十进制=${data.contentToString()}")
            LogUtils.i("发送命令: Hex=$hexString")
            true
        } catch (e: Exception) {
            LogUtils.e("发送失败: ${e.message}")
            false
        }
    }

    /**
     * 设置数据接收监听器
     * @param listener 接收监听器
     */
    fun setDataReceivedListener(listener: OnDataReceivedListener?) {
        dataReceivedListener = listener
    }

    /**
     * 移除数据接收监听器
     */
    fun removeDataReceivedListener() {
        dataReceivedListener = null
    }

    /**
     * 获取串口连接状态
     * @return 是否已连接
     */
    fun isConnected(): Boolean {
        // Reports only that connect succeeded and disconnect was not called since, not that the
        // device is responding.
        return serialPort != null
    }

}
