/*
 * Runs the note acceptor link as a foreground service. RxBus login and logout events enable or
 * disable the acceptor. Bytes arriving from RSManager are parsed one status byte at a time, and
 * any incomplete tail is carried over to the next chunk. A note in escrow is accepted or rejected,
 * then remembered until a stacked status arrives. Each stacked note is credited through the
 * score_up request, and that request's result is posted on RxBus.
 */
package com.milelix.recovery.MoneyServise

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import com.milelix.recovery.InitApp
import com.milelix.recovery.R
import com.milelix.recovery.api.Api
import com.milelix.recovery.api.BaseObserverPrize
import com.milelix.recovery.api.ResultPrize
import com.milelix.recovery.bean.BillInfoBean
import com.milelix.recovery.bean.RxBusBean
import com.milelix.recovery.utils.CommandLogManager
import com.milelix.recovery.utils.GetAndroidUniqueMark
import com.milelix.recovery.utils.JavaHexStr
import com.milelix.recovery.utils.LogUtils
import com.milelix.recovery.utils.RxBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import rx.subscriptions.CompositeSubscription

/**
 * 纸币器（进钞机）串口通信服务
 *
 * - 用户按下入钞（TYPE_USER_LOGIN）时使能纸币器，登出（TYPE_USER_LOGOUT）时禁用
 * - 纸币进入暂存区后，已使能且已登录时接收，否则拒收
 * - 纸币入箱后按面额上分（score_up），成功发 TYPE_MONEY_SUCCESS，失败发 TYPE_ACCOUNT_FAILURE
 */
class MoneyDeviceService : Service() {

    companion object {
        private const val CHANNEL_ID = "money_device_channel"

        /**
         * Set in onCreate and cleared in onDestroy; volatile so that other threads see the current
         * value.
         */
        @Volatile
        private var instance: MoneyDeviceService? = null

        /** The running service, or null. */
        @JvmStatic
        fun getInstance(): MoneyDeviceService? = instance

        /** 纸币种类 -> 面额（NT$100、200、500、1000、2000） */
        private val BILLS = mapOf(
            MoneyConstant.BILL_TYPE_1 to 100,
            MoneyConstant.BILL_TYPE_2 to 200,
            MoneyConstant.BILL_TYPE_3 to 500,
            MoneyConstant.BILL_TYPE_4 to 1000,
            MoneyConstant.BILL_TYPE_5 to 2000
        )
    }

    private val rsManager = RSManager()
    private lateinit var scope: CoroutineScope
    private val subscriptions = CompositeSubscription()

    /**
     * Written by the RxBus subscriber and read by onEscrow, possibly on different threads.
     */
    @Volatile
    private var acceptorEnabled = false
    // bytes received but not yet parsed, kept for the next chunk
    private var pendingBytes = ByteArray(0)
    // the note held in escrow, null when none
    private var escrowBill: BillInfoBean? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        // Receives every RxBusBean but acts only on login and logout. The follow-up event is
        // posted whether or not the command went out.
        subscriptions.add(RxBus.getInstance().toObservable(RxBusBean::class.java).subscribe({ bean ->
            if (bean.rxBusType == RxBusBean.TYPE_USER_LOGIN) {
                acceptorEnabled = true
                send(MoneyConstant.enableBillAcceptor(), "使能纸币器")
                RxBus.getInstance().post(RxBusBean(RxBusBean.ACTIVATE_THE_CASH_MACHINE))
            } else if (bean.rxBusType == RxBusBean.TYPE_USER_LOGOUT) {
                acceptorEnabled = false
                send(MoneyConstant.disableBillAcceptor(), "禁用纸币器")
                RxBus.getInstance().post(RxBusBean(RxBusBean.DISABLE_THE_CASH_MACHINE))
            }
        }, { LogUtils.e("纸币器事件处理异常: ${it.message}") }))
        scope.launch {
            // One connection attempt is made in the IO scope; its result is only logged.
            val connected = rsManager.connect(MoneyDeviceContext.MONEY_USB_NAME, MoneyDeviceContext.MONEY_BAUD_RATE,
                object : RSManager.OnDataReceivedListener {
                    override fun onData(bytes: ByteArray) {
                        CommandLogManager.MONEY.log(CommandLogManager.DIRECTION_RECEIVE, JavaHexStr.bcd2Str(bytes), "纸币器回复")
                        onReceivedData(bytes)
                    }
                })
            LogUtils.i("纸币器串口${if (connected) "连接成功" else "连接失败"}：${MoneyDeviceContext.MONEY_USB_NAME}")
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "纸币器通信服务", NotificationManager.IMPORTANCE_LOW))
        }
        val notification = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            Notification.Builder(this, CHANNEL_ID) else Notification.Builder(this))
            .setContentTitle("纸币器服务运行中")
            .setSmallIcon(R.mipmap.ic_launcher)
            .build()
        if (Build.VERSION.SDK_INT < 34) {
            startForeground(3, notification)
        } else {
            startForeground(3, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        }
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared before the serial port closes, so getInstance stops returning a service that is
        // shutting down.
        instance = null
        subscriptions.unsubscribe()
        rsManager.disconnect()
        scope.cancel()
    }

    fun isConnected(): Boolean = rsManager.isConnected()

    private fun send(command: ByteArray, description: String) {
        val sent = rsManager.sendCommand(command)
        // A command that could not be sent is still logged, with an empty hex text.
        CommandLogManager.MONEY.log(CommandLogManager.DIRECTION_SEND, if (sent) JavaHexStr.bcd2Str(command) else "", description)
    }

    /**
     * Parses what the acceptor sent; a status byte whose bill type has not arrived yet waits for
     * the next chunk.
     */
    @Synchronized
    private fun onReceivedData(data: ByteArray) {
        // Runs under the service lock, since pendingBytes and escrowBill carry state between
        // calls. The leftover from the last call goes first: for example, an end-status byte kept
        // last time is joined with its bill type arriving now.
        val bytes = pendingBytes + data
        var i = 0
        while (i < bytes.size) {
            val b = bytes[i]
            when {
                b == MoneyConstant.CONN_START_STATU.toByte() -> send(MoneyConstant.acceptRequest(), "上电应答")
                b == MoneyConstant.CONN_END_STATU.toByte() -> {
                    // The bill type is the byte after this status. If the chunk ends here, the
                    // loop stops with i on this status byte, so the byte is kept and parsed again
                    // with the next chunk.
                    if (i + 1 >= bytes.size) break
                    i++
                    onEscrow(bytes[i])
                }
                // Only a note that onEscrow accepted is credited. Escrow is cleared first, so a
                // repeated stacked byte cannot credit it twice.
                b == MoneyConstant.STATUS_STACKED_SUCCESS -> escrowBill?.let {
                    escrowBill = null
                    scoreUp(it.billValue)
                }
                b == MoneyConstant.STATUS_STACKED_FAILED -> escrowBill = null
                // Codes 0x20 to 0x2F are reported as acceptor exceptions, and parsing carries on.
                b in 0x20..0x2F -> LogUtils.w("纸币器异常: ${MoneyConstant.getExceptionDescByCode(b)}")
                else -> LogUtils.w("纸币器未知状态: ${JavaHexStr.bcd2Str(byteArrayOf(b))}")
            }
            i++
        }
        // After a full pass, i equals the size and nothing is kept; only the break above leaves a
        // byte.
        pendingBytes = bytes.copyOfRange(i, bytes.size)
    }

    private fun onEscrow(billType: Byte) {
        val value = BILLS[billType]
        // An unknown type gets value 0 and is rejected. A note is accepted only when its type is
        // in BILLS, the acceptor is enabled and logging_status is true (false when unset).
        val bill = BillInfoBean(billType, value ?: 0,
            value != null && acceptorEnabled && InitApp.getBoolean("logging_status", false))
        if (bill.isAccepted) {
            escrowBill = bill
            send(MoneyConstant.acceptRequest(), "接收纸币 NT$${bill.billValue}")
        } else {
            escrowBill = null
            send(MoneyConstant.rejectBill(), "拒收纸币")
        }
    }

    private fun scoreUp(value: Int) {
        // Sends the note value with the device id. The result only posts an event, and a failed
        // credit is not retried here.
        Api.getInstance().set_score_up(GetAndroidUniqueMark.getUniqueId(this), value)
            .subscribe(object : BaseObserverPrize<ResultPrize<*>>() {
                override fun onSuccess(result: ResultPrize<*>) {
                    RxBus.getInstance().post(RxBusBean(RxBusBean.TYPE_MONEY_SUCCESS, value))
                }

                override fun onError(code: Int, msg: String) {
                    LogUtils.e("上分失败: $msg")
                    RxBus.getInstance().post(RxBusBean(RxBusBean.TYPE_ACCOUNT_FAILURE))
                }
            })
    }
}
