/*
 * Manages one USB-to-serial link through the usb-serial-for-android library. connectDevice checks
 * permission, probes a driver, opens its first port at 9600 8N1 and starts a polling task on a
 * single scheduled thread. That task reads into recvCache, splits it into frames ending in byte
 * 0x03 and hands each frame to logCallback, while sendData writes on the caller's thread. The
 * port, connection and isReading fields are shared by both threads. disconnect stops polling by
 * clearing isReading and nulls the handles, and release also shuts the executor down, so release
 * must come last.
 */
package com.milelix.recovery.cashDispensing

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import com.hoho.android.usbserial.driver.UsbSerialDriver
import com.hoho.android.usbserial.driver.UsbSerialPort
import com.hoho.android.usbserial.driver.UsbSerialProber
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * 纯逻辑+读写分离+日志回调 USB转串口管理类
 * 无UI依赖
 */
class UsbSerialManager(context: Context) {
    private val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
    private var driver: UsbSerialDriver? = null
    private var port: UsbSerialPort? = null
    private var connection: UsbDeviceConnection? = null

    // 读取状态
    private var isReading = false

    // 接收缓存（拼接完整帧）
    private val recvCache = mutableListOf<Byte>()
    // 独立读取线程
    private val readExecutor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    // 日志回调接口：Demo/UI可监听打印
    interface SerialLogCallback {
        fun onLog(msg: String)
        fun onReceiveData(data: ByteArray)
        fun onConnectState(isConnect: Boolean)
    }
    /**
     * This callback is optional; if none is set, every log, frame and state event is dropped
     * silently.
     */
    var logCallback: SerialLogCallback? = null

    /**
     * 扫描所有USB串口设备（返回所有可枚举设备）
     */
    fun listAllUsbDevices(): List<UsbDevice> {
        val list = mutableListOf<UsbDevice>()
        val deviceList = usbManager.deviceList.values
        deviceList.forEach { device ->
            list.add(device)
            logCallback?.onLog("USB设备：VID=${device.vendorId} PID=${device.productId}")
        }
        logCallback?.onLog("扫描USB设备：共${list.size}个")
        return list
    }

    /**
     * 连接目标USB串口（核心：权限+驱动+串口开启）
     */
    fun connectDevice(device: UsbDevice): Boolean {
        if (!usbManager.hasPermission(device)) {
            logCallback?.onLog("无USB权限，需先申请权限")
            return false
        }
        // Closing any previous link first means a reconnect never leaves the old port open; it
        // also fires onConnectState(false) before the new attempt.
        disconnect()

        try {
            // 识别串口驱动
            driver = UsbSerialProber.getDefaultProber().probeDevice(device)
            if (driver == null) {
                logCallback?.onLog("未识别USB转串口驱动")
                return false
            }
            // 打开USB连接
            connection = usbManager.openDevice(device)
            // Only the first port of a multi-port driver is used.
            port = driver!!.ports[0]
            port!!.open(connection)
            // 标准串口参数：9600 8N1
            port!!.setParameters(
                9600,
                8,
                UsbSerialPort.STOPBITS_1,
                UsbSerialPort.PARITY_NONE
            )
            // 关闭硬件流控
            port!!.dtr = false
            port!!.rts = false

            logCallback?.onLog("✅ 串口连接成功：9600 8N1 | 流控已关闭")
            // The connected state is reported before the read loop has started.
            logCallback?.onConnectState(true)
            // 开启后台读取
            startReadLoop()
            return true
        } catch (e: Exception) {
            logCallback?.onLog("连接异常：${e.message}")
            // A failure after a partial open is rolled back, so port stays null and sendData
            // refuses to write.
            disconnect()
            return false
        }
    }

    /**
     * 开启串口循环读取线程
     */
    private fun startReadLoop() {
        // isReading must be set before scheduling, because each tick returns early while it is
        // false.
        isReading = true
        readExecutor.scheduleAtFixedRate({
            if (!isReading || port == null) return@scheduleAtFixedRate
            try {
                val readBuffer = ByteArray(128)
                // Each read blocks for up to 50 ms, so with a 20 ms period the ticks run back to
                // back; tasks on this single thread never overlap.
                val len = port!!.read(readBuffer, 50) // 50ms超时，保证高频读取
                if (len > 0) {
                    // 拼接数据
                    recvCache.addAll(readBuffer.copyOf(len).toList())
                    // 解析完整帧（以0x03结尾）
                    while (recvCache.contains(3.toByte())) {
                        // For example, a cache of [02 41 03 02 42] yields the frame 02 41 03 and
                        // leaves 02 42 waiting for its terminator.
                        val endIndex = recvCache.indexOf(3.toByte())
                        val completeFrame = recvCache.subList(0, endIndex + 1).toByteArray()
                        logCallback?.onLog("完整接收帧: ${Xc100Protocol.bytesToHex(completeFrame)}")
                        logCallback?.onReceiveData(completeFrame)
                        // Removing the emitted bytes lets the loop find the next terminator; bytes
                        // with no 0x03 after them stay cached across ticks.
                        recvCache.subList(0, endIndex + 1).clear() // 清空已解析
                    }
                }
            } catch (e: Exception) {
                // 静默处理读取异常，不影响线程
            }
        }, 0, 20, TimeUnit.MILLISECONDS) // 每20ms读取一次
    }

    /**
     * 发送指令（即发即回）
     */
    fun sendData(cmd: ByteArray) {
        if (port == null) {
            logCallback?.onLog("串口未连接")
            return
        }
        try {
            // The write runs on the caller's thread and blocks for up to 800 ms.
            port!!.write(cmd, 800) // 最大发送超时800ms
            // The 100 ms sleep that follows also blocks the caller, giving the polling thread time
            // to collect the reply.
            logCallback?.onLog("下发指令: ${Xc100Protocol.bytesToHex(cmd)}")
            // 发送后短暂延时，保证回复被读到
            Thread.sleep(100)
        } catch (e: Exception) {
            logCallback?.onLog("发送失败：${e.message}")
        }
    }

    /**
     * 断开连接
     */
    fun disconnect() {
        // Clearing isReading makes pending ticks return early, but the scheduled task itself keeps
        // firing until release.
        isReading = false
        try {
            port?.close()
            connection?.close()
        } catch (_: Exception) {}
        port = null
        driver = null
        connection = null

        logCallback?.onLog("串口已断开")
        logCallback?.onConnectState(false)
    }

    /**
     * 退出释放资源
     */
    fun release() {
        disconnect()
        // shutdown lets a running tick finish and stops future ones; a later connectDevice fails
        // because scheduling is rejected and caught.
        readExecutor.shutdown()
    }
}
