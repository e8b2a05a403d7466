/*
 * Drives a dispenser over a USB serial link: it finds and opens the device, takes each dispense
 * request from RxBus, and posts the outcome back on RxBus. Incoming bytes reach onReceiveData, and
 * valid frames go into the replies queue. request sends one command and waits on that queue for
 * the matching answer. dispense chains these requests under a mutex, so one task owns the link
 * until its result is posted. The connection flag lives in the companion, so code without the
 * service can still read it.
 */
package com.milelix.recovery.CashDispenserServise

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.IBinder
import com.hoho.android.usbserial.driver.UsbSerialProber
import com.milelix.recovery.R
import com.milelix.recovery.bean.DispenseTask
import com.milelix.recovery.bean.DispenserStatus
import com.milelix.recovery.bean.RxBusBean
import com.milelix.recovery.cashDispensing.UsbSerialManager
import com.milelix.recovery.cashDispensing.Xc100Protocol
import com.milelix.recovery.utils.CommandLogManager
import com.milelix.recovery.utils.LogUtils
import com.milelix.recovery.utils.RxBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import rx.subscriptions.CompositeSubscription
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * XC100 出钞机服务（USB 转串口）
 *
 * TYPE_DISPENSE_BY_AMOUNT 带张数出钞：下发 B 指令后轮询 S 状态，机器空闲或报错后用 C 指令查询
 * 实际出钞张数，全部出完发 CASH_DISPENSING_SUCCESSFUL，部分发 PARTIAL_CASH_DISPENSING，
 * 一张未出发 CASH_DISPENSING_FAILED（附故障或超时说明）。
 */
class CashDispenserServise : Service(), UsbSerialManager.SerialLogCallback {

    companion object {
        private const val CHANNEL_ID = "cash_dispenser_channel"
        private const val ACTION_USB_PERMISSION = "com.milelix.recovery.DISPENSER_USB_PERMISSION"
        private const val POLL_INTERVAL_MS = 500L
        /**
         * One request waits at most this long in total, including time spent on replies to other
         * commands.
         */
        private const val REPLY_TIMEOUT_MS = 2000L
        /** A task without an idle or fault answer for this long has timed out. */
        private const val TASK_TIMEOUT_MS = 60_000L

        /**
         * Written by onConnectState and read through isConnected from any thread, hence volatile.
         */
        @Volatile
        private var connected = false

        /** True while the dispenser's USB port is open. */
        @JvmStatic
        fun isConnected(): Boolean = connected
    }

    private lateinit var usbSerialManager: UsbSerialManager
    private lateinit var scope: CoroutineScope
    private val subscriptions = CompositeSubscription()
    /**
     * Fed by onReceiveData and drained by request, which clears it before each send so that a
     * stale frame cannot answer a new command.
     */
    private val replies = LinkedBlockingQueue<ByteArray>()
    /**
     * Makes dispense tasks run one at a time, so their request and reply exchanges never
     * interleave on the shared replies queue.
     */
    private val dispenseLock = Mutex()

    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (ACTION_USB_PERMISSION != intent.action) return
            val device: UsbDevice? = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && device != null) {
                // The broadcast arrives on the main thread, so opening the device is moved to the
                // IO scope.
                scope.launch { usbSerialManager.connectDevice(device) }
            } else {
                LogUtils.w("出钞机USB权限被拒绝")
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // With SupervisorJob, one failed coroutine, such as a connect attempt, does not cancel the
        // others, such as a running dispense.
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        usbSerialManager = UsbSerialManager(this)
        usbSerialManager.logCallback = this
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(usbReceiver, IntentFilter(ACTION_USB_PERMISSION), Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(usbReceiver, IntentFilter(ACTION_USB_PERMISSION))
        }
        // Each event starts its own coroutine. createTime is taken here, before the lock, so time
        // spent waiting behind an earlier task counts against TASK_TIMEOUT_MS.
        subscriptions.add(RxBus.getInstance().toObservable(RxBusBean::class.java)
            .filter { it.rxBusType == RxBusBean.TYPE_DISPENSE_BY_AMOUNT }
            .subscribe({ bean -> scope.launch { dispense(DispenseTask(bean.totalAmount, System.currentTimeMillis())) } },
                { LogUtils.e("出钞事件处理异常: ${it.message}") }))
        scope.launch { connect() }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "出钞机通信服务", NotificationManager.IMPORTANCE_LOW))
        }
        val notification = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            Notification.Builder(this, CHANNEL_ID) else Notification.Builder(this))
            .setContentTitle("出钞机服务运行中")
            .setSmallIcon(R.mipmap.ic_launcher)
            .build()
        if (Build.VERSION.SDK_INT < 34) {
            startForeground(4, notification)
        } else {
            startForeground(4, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        }
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        subscriptions.unsubscribe()
        unregisterReceiver(usbReceiver)
        usbSerialManager.release()
        scope.cancel()
    }

    /** Connects the first USB device the prober accepts, asking for the permission when needed. */
    private fun connect() {
        // Only the first device that the default prober recognises is used; any others are
        // ignored.
        val device = usbSerialManager.listAllUsbDevices()
            .firstOrNull { UsbSerialProber.getDefaultProber().probeDevice(it) != null }
        if (device == null) {
            LogUtils.w("未找到出钞机USB设备")
            return
        }
        val usbManager = getSystemService(Context.USB_SERVICE) as UsbManager
        if (usbManager.hasPermission(device)) {
            usbSerialManager.connectDevice(device)
        } else {
            // From API 31 a PendingIntent must state its mutability. Mutable lets the system add
            // the device and grant extras that usbReceiver reads.
            val flags = if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0
            usbManager.requestPermission(device,
                PendingIntent.getBroadcast(this, 0, Intent(ACTION_USB_PERMISSION).setPackage(packageName), flags))
        }
    }

    private suspend fun dispense(task: DispenseTask) = dispenseLock.withLock {
        var fault: String? = null
        // If the dispense command gets no reply, the fault skips polling, but the count is still
        // queried below.
        if (request(DispenserConstant.getDispenseCmd(task.targetCount), "出钞 ${task.targetCount} 张") == null) {
            fault = "出鈔機無回應"
        }
        while (fault == null) {
            // Measured from createTime. For example, a task created at t that is still busy at t +
            // 60.5 s stops here with a timeout fault.
            if (System.currentTimeMillis() - task.createTime > TASK_TIMEOUT_MS) {
                fault = "出鈔超時"
                break
            }
            delay(POLL_INTERVAL_MS)
            // A missing or unmatched status reply just polls again after the next delay; only the
            // task timeout ends such a run.
            val status = request(DispenserConstant.getPollStatusCmd(), "轮询状态")?.let { parseStatus(it) } ?: continue
            if (!status.isNormal) {
                // An unknown code still yields a fault text that carries the raw code. The fault
                // then ends the loop through the while condition.
                fault = DispenserConstant.ERROR_MAP[status.errCode] ?: "出鈔機故障（${status.errCode}）"
            } else if (status.machineState == '0') {
                break
            }
        }
        // The count is queried even after a fault or timeout, because notes may already have left.
        // No reply counts as 0 paid.
        val paid = request(DispenserConstant.getQueryCurrentCountCmd(), "查询出钞张数")
            ?.let { XC100ProtocolUtil.parseCurrentOutCount(it) } ?: 0
        // With a target of 5: 5 paid is success, 3 paid is partial and carries the fault text, and
        // 0 paid is failure.
        val event = when {
            paid >= task.targetCount -> RxBusBean(RxBusBean.CASH_DISPENSING_SUCCESSFUL, "出鈔成功，共 $paid 張", paid)
            paid > 0 -> RxBusBean(RxBusBean.PARTIAL_CASH_DISPENSING, "部分出鈔 $paid/${task.targetCount} 張：$fault", paid)
            else -> RxBusBean(RxBusBean.CASH_DISPENSING_FAILED, fault ?: "出鈔失敗")
        }
        RxBus.getInstance().post(event)
    }

    private fun parseStatus(frame: ByteArray): DispenserStatus {
        // Fields are read from fixed positions 4 to 7 of the reply frame. Bytes 6 and 7 become
        // flags that are true for the character '1'. The status is normal only when the error code
        // is the character '0'.
        val errCode = frame[5].toInt().toChar()
        return DispenserStatus(frame[4].toInt().toChar(), errCode, frame[6] == '1'.code.toByte(),
            frame[7] == '1'.code.toByte(), errCode == '0')
    }

    /** Sends a frame and waits for the valid reply of the same command, or null. */
    private fun request(command: ByteArray, description: String): ByteArray? {
        replies.clear()
        CommandLogManager.DISPENSER.log(CommandLogManager.DIRECTION_SEND, Xc100Protocol.bytesToHex(command), description)
        usbSerialManager.sendData(command)
        val deadline = System.currentTimeMillis() + REPLY_TIMEOUT_MS
        while (true) {
            // The wait shrinks with every frame taken. For example, a frame for another command at
            // 1.5 s leaves 0.5 s for the right one.
            val reply = replies.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS) ?: return null
            // Reply and request are matched by the command code that the same helper extracts from
            // each frame.
            if (XC100ProtocolUtil.getResponseCmd(reply) == XC100ProtocolUtil.getResponseCmd(command)) return reply
        }
    }

    override fun onLog(msg: String) {
        LogUtils.i("出钞机: $msg")
    }

    override fun onReceiveData(data: ByteArray) {
        CommandLogManager.DISPENSER.log(CommandLogManager.DIRECTION_RECEIVE, Xc100Protocol.bytesToHex(data), "出钞机回复")
        // Frames that fail the check are logged only and never reach request.
        if (XC100ProtocolUtil.checkResponseFrame(data)) {
            replies.offer(data)
        }
    }

    override fun onConnectState(isConnect: Boolean) {
        // This is the value that isConnected reports.
        connected = isConnect
    }
}
