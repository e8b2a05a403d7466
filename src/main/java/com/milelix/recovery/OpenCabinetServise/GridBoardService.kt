/*
 * Runs an Android foreground service that opens a serial port to a grid (locker) control board,
 * then performs a connection handshake with it. It also sends periodic heartbeats and turns start
 * intents into open-grid commands. onCreate opens the port on an IO coroutine. onStartCommand
 * starts the foreground notification, handles the intent and starts the handshake. A successful
 * handshake starts the heartbeat loop, and three missed heartbeats lead to a reconnect. Incoming
 * bytes arrive through the RSManager listener and are split into frames by GridBoardProtocol. The
 * connection replies set ACK flags inside GridBoardProtocol, and the handshake and heartbeat
 * coroutines poll those flags. Results go to the UI as RxBus events, and connectionState is shared
 * across the main thread, the coroutines and the receive callback.
 */
package com.milelix.recovery.OpenCabinetServise

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import com.milelix.recovery.MoneyServise.RSManager
import com.milelix.recovery.R
import com.milelix.recovery.bean.RxBusBean
import com.milelix.recovery.utils.CommandLogManager
import com.milelix.recovery.utils.GridBoardProtocol
import com.milelix.recovery.utils.JavaHexStr
import com.milelix.recovery.utils.LogUtils
import com.milelix.recovery.utils.RxBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 格子板串口通信服务（协程版）
 *
 * 协程化内容：
 * - 串口初始化在 scope(IO) 中执行
 * - 连接重试、心跳在 scope(协程) 中执行
 */
class GridBoardService : Service() {

    /**
     * Callers put these action strings and extras on the start intent, and handleIntent reads them
     * back.
     */
    companion object {
        private const val TAG = "GridBoardService"
        const val ACTION_OPEN_GRID = "com.example.wanding.ACTION_OPEN_GRID"
        const val ACTION_OPEN_ALL_GRIDS = "com.example.wanding.ACTION_OPEN_ALL_GRIDS"
        const val EXTRA_GRID_NUMBER = "grid_number"
        const val SYSTEM_INSTRUCTION = "system_instruction"
        private const val CHANNEL_ID = "grid_board_channel"
    }

    /**
     * Assigned only inside initSerialPort; isSerialConnected becomes true only after assignment,
     * so methods that check canSendCommand never touch it uninitialised, and onDestroy's try block
     * absorbs the access error if the port was never opened.
     */
    private lateinit var rsManager: RSManager

    // 服务协程作用域：生命周期与Service绑定
    private lateinit var scope: CoroutineScope

    // 连接状态：0 未连接，1 连接中，2 已连接，3 连接错误
    @Volatile
    var connectionState: Int = GridBoardConstant.STATE_DISCONNECTED
        /**
         * Written only through updateState, from both the main thread and IO coroutines, which is
         * why the field is volatile.
         */
        private set

    // ==================== 心跳相关 ====================
    private var heartbeatJob: Job? = null
    /**
     * Counts consecutive heartbeats without a reply; it is reset on every reply, on every start of
     * the heartbeat and on every stop.
     */
    private var heartbeatMissCount = 0

    /**
     * Holds the handshake coroutine from either initiateConnection or initiateReconnect, so a new
     * handshake can cancel the previous one before it starts.
     */
    private var connectJob: Job? = null
    @Volatile
    private var isSerialConnected: Boolean = false

    /**
     * A partial wake lock keeps the CPU running so heartbeats continue with the screen off; it is
     * released only in onDestroy.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * Holds the SYSTEM_INSTRUCTION extra of the latest open-grid intent, or -1 when that extra is
     * absent; a value of 1 suppresses the success event for the next open-grid ACK, whichever
     * command that ACK belongs to.
     */
    private var systemInstruction = 0
    // 柜子型号，由心跳回复更新
    private var cabinetModel = 1

    /**
     * The service can only be started, not bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // SupervisorJob keeps a failing child, such as the heartbeat, from cancelling its sibling
        // coroutines. The IO dispatcher is used because serial calls may block.
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        // Serial setup runs in the background, so onStartCommand can run before it finishes. Until
        // then isSerialConnected stays false, and initSerialPort starts the handshake itself.
        scope.launch {
            initSerialPort()
        }
    }

    /**
     * 初始化串口（IO线程执行，避免阻塞主线程）
     */
    private suspend fun initSerialPort() {
        try {
            // A new manager is created on every initialisation, and connect decides on its own
            // whether the port opened.
            rsManager = RSManager()
            // The listener may be called on the serial reader's thread.
            val connected = rsManager.connect(GridBoardContext.GRID_USB_NAME, GridBoardContext.GRID_BAUD_RATE, object : RSManager.OnDataReceivedListener {
                override fun onData(bytes: ByteArray) {
                    // A received chunk may hold part of a frame or several frames, so it is logged
                    // as hex before onReceivedData splits it.
                    LogUtils.i("格子板接收数据：" + JavaHexStr.bcd2Str(bytes))
                    onReceivedData(bytes)
                }
            })
            if (connected) {
                isSerialConnected = true
                LogUtils.i("格子板串口连接成功：${GridBoardContext.GRID_USB_NAME} @ ${GridBoardContext.GRID_BAUD_RATE}")
                // A start command that came while the port was opening could not connect, so the
                // handshake starts here.
                if (!isConnected()) initiateConnection()
            } else {
                // Both a false return and an exception leave the port closed, and nothing here
                // retries the open, so commands stay refused until the service is created again.
                isSerialConnected = false
                LogUtils.e("格子板串口连接失败（返回false）")
            }
        } catch (e: Exception) {
            isSerialConnected = false
            LogUtils.e("格子板串口连接失败：${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Runs on the main thread for each startService call, so everything in it must be safe to
     * repeat.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        createNotificationChannel()
        // From API 34 a foreground service type must be passed; the id 2 is reused, so repeated
        // calls update one notification.
        if (Build.VERSION.SDK_INT < 34) {
            startForeground(2, createNotification())
        } else {
            startForeground(2, createNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        }
        // This runs on every start command; a lock that is already held is kept.
        acquireWakeLock()

        // After a sticky restart the system passes a null intent, so only the handshake below
        // runs.
        intent?.let { handleIntent(it) }

        // 自动发起连接
        if (!isConnected()) {
            // initiateConnection returns early when the port is not open yet or a handshake is
            // already running, so calling it on every start is harmless.
            initiateConnection()
        }

        // The system recreates the service after it is killed, which reopens the port through
        // onCreate.
        return START_STICKY
    }

    private fun handleIntent(intent: Intent) {
        when (intent.action) {
            ACTION_OPEN_GRID -> {
                // A missing extra yields -1, which the > 0 check below rejects.
                val gridNumber = intent.getIntExtra(EXTRA_GRID_NUMBER, -1)
                systemInstruction = intent.getIntExtra(SYSTEM_INSTRUCTION, -1)
                // The cabinet number is not taken from the intent. It is the model reported by the
                // latest heartbeat reply and starts at 1, so if a heartbeat reports model 2, the
                // next open uses cabinet 2.
                val cabinetNumber = cabinetModel
                if (cabinetNumber > 0 && gridNumber > 0) {
                    LogUtils.i("收到打开格子指令：柜子编号=$cabinetNumber, 格子编号=$gridNumber")
                    // The Boolean result is dropped; a refused or failed send is only logged
                    // inside openGrid.
                    openGrid(cabinetNumber, gridNumber)
                } else {
                    LogUtils.e("打开格子指令参数无效：柜子编号=$cabinetNumber, 格子编号=$gridNumber")
                }
            }
            ACTION_OPEN_ALL_GRIDS -> {
                LogUtils.i("收到打开所有格子指令")
                openAllGrids()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag is cleared first so that canSendCommand refuses new commands while the jobs are
        // being stopped and the port is closed.
        isSerialConnected = false
        stopHeartbeat()
        cancelConnectJob()
        updateState(GridBoardConstant.STATE_DISCONNECTED)
        try {
            // The lock is released first, so an unset rsManager or a failing disconnect cannot
            // leave it held.
            wakeLock?.release()
            rsManager.disconnect()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Cancelling the scope last also stops any coroutine launched after the explicit job
        // cancels above.
        scope.cancel()
    }

    /**
     * Checks only that the serial port is open, not that the handshake finished; callers check
     * isConnected separately where they need that.
     */
    private fun canSendCommand(): Boolean {
        if (!isSerialConnected) {
            LogUtils.w("格子板串口未连接，无法发送命令")
            return false
        }
        return true
    }

    private fun createNotification(): Notification {
        // Channels exist from API 26, and the builder constructor that takes a channel id requires
        // them.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(this, CHANNEL_ID)
                .setContentTitle("格子板服务运行中")
                .setContentText("正在与格子控制板通信...")
                .setSmallIcon(R.mipmap.ic_launcher)
                .build()
        } else {
            Notification.Builder(this)
                .setContentTitle("格子板服务运行中")
                .setContentText("正在与格子控制板通信...")
                .setSmallIcon(R.mipmap.ic_launcher)
                .build()
        }
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW shows the notification without sound. Creating a channel with an
            // existing id does not duplicate it, so calling this on every start is fine.
            val channel = NotificationChannel(
                CHANNEL_ID,
                "格子板通信服务",
                NotificationManager.IMPORTANCE_LOW
            )
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun acquireWakeLock() {
        // The guard keeps repeated start commands from stacking several locks.
        if (wakeLock?.isHeld == true) return
        try {
            val powerManager = getSystemService(POWER_SERVICE) as PowerManager
            val lock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "GridBoardService:WakeLock"
            )
            // The lock is acquired without a timeout, so it stays held until onDestroy releases
            // it.
            lock.acquire()
            wakeLock = lock
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 发起连接，未收到ACK时最多发送3次连接帧
     */
    fun initiateConnection() {
        // Besides an open port, a handshake needs the service not to be CONNECTING already. The
        // state is set before the coroutine launches, so a second call right away is refused.
        if (!canSendCommand()) {
            LogUtils.e("格子板串口未连接，无法发起连接")
            return
        }
        if (connectionState == GridBoardConstant.STATE_CONNECTING) {
            LogUtils.w("格子板正在连接中，请勿重复发起")
            return
        }
        updateState(GridBoardConstant.STATE_CONNECTING)
        cancelConnectJob()
        connectJob = scope.launch {
            // The flag is cleared before the first send so that an ACK left over from an earlier
            // handshake does not count.
            GridBoardProtocol.resetAckFlag()
            var connected = false
            var sendCount = 0
            // If MAX_RETRY_COUNT is 3 and RETRY_TIMEOUT_MS is 300, as the log text says, a silent
            // board reaches the error state after about 0.9 s.
            while (sendCount < GridBoardConstant.MAX_RETRY_COUNT && !connected && isActive) {
                val frame = GridBoardProtocol.buildInitiateConnectionFrame()
                // A failed send still counts as an attempt, because the wait and the increment
                // below run either way.
                val sent = rsManager.sendCommand(frame)
                if (sent) {
                    val hexStr = GridBoardProtocol.bytesToHexString(frame)
                    LogUtils.i("发送发起连接帧: $hexStr，第 ${sendCount + 1}/3 次")
                    CommandLogManager.GRID.log(CommandLogManager.DIRECTION_SEND,
                        GridBoardProtocol.bytesToHexString(frame), "发起连接 第${sendCount + 1}/3次")
                } else {
                    LogUtils.e("发起连接帧发送失败")
                    CommandLogManager.GRID.log(CommandLogManager.DIRECTION_SEND, "", "发起连接帧发送失败 第${sendCount + 1}/3次")
                }
                // 等待ACK回复，最长0.3秒
                val waitStart = System.currentTimeMillis()
                // Polls every 10 ms because the flag is set on the receive path by
                // handleConnectionCommand. The flag is not cleared between attempts, so a late ACK
                // to an earlier frame also counts as success.
                while (System.currentTimeMillis() - waitStart < GridBoardConstant.RETRY_TIMEOUT_MS && isActive) {
                    if (GridBoardProtocol.isAckReceivedInternal()) {
                        connected = true
                        break
                    }
                    delay(10)
                }
                // 若未收到回复，计数后重发
                if (!connected) {
                    // The count grows only on a timeout, so a success on the second attempt leaves
                    // it at 1.
                    sendCount++
                    if (sendCount < GridBoardConstant.MAX_RETRY_COUNT) {
                        LogUtils.w("未收到格子板ACK回复，0.3秒后重发（第 $sendCount 次重发）...")
                    }
                }
            }
            // Success starts the heartbeat and notifies the UI. After the error state nothing
            // retries on its own; the next onStartCommand starts a new handshake, because
            // isConnected is then false.
            if (connected) {
                LogUtils.i("格子板连接成功")
                updateState(GridBoardConstant.STATE_CONNECTED)
                // 启动联机心跳
                startHeartbeat()
                // 通知UI连接成功
                RxBus.getInstance().post(RxBusBean(RxBusBean.TYPE_GRID_BOARD_CONNECTED))
            } else {
                LogUtils.e("连续 3 次未收到格子板ACK回复，连接错误")
                updateState(GridBoardConstant.STATE_ERROR)
                // 通知UI连接错误
                RxBus.getInstance().post(RxBusBean(RxBusBean.TYPE_GRID_BOARD_ERROR))
            }
        }
    }

    // ==================== 数据处理 ====================

    private fun onReceivedData(data: ByteArray) {
        try {
            // The raw chunk is logged before parsing, so bytes that fail to parse still appear in
            // the command log.
            CommandLogManager.GRID.log(CommandLogManager.DIRECTION_RECEIVE, JavaHexStr.bcd2Str(data), "格子板回复")
            // 使用splitAndParseFrames处理可能的粘包/分包问题
            val frames = GridBoardProtocol.splitAndParseFrames(data)
            if (frames.isEmpty()) {
                LogUtils.w("格子板帧解析失败，未找到有效帧，原始数据: ${JavaHexStr.bcd2Str(data)}")
                return
            }
            for (frame in frames) {
                LogUtils.i("格子板帧解析成功: $frame")
                // 按命令大类分发处理
                when (frame.cmdCategory) {
                    // Only the connection category is dispatched; every other category is logged
                    // and dropped.
                    GridBoardConstant.CMD_CATEGORY_CONNECTION -> handleConnectionCommand(frame)
                    else -> LogUtils.w("未知命令类别: 0x${String.format("%02X", frame.cmdCategory)}")
                }
            }
        } catch (e: Exception) {
            // The catch keeps parse or handler errors from escaping into the serial reader that
            // calls the listener.
            LogUtils.e("格子板数据处理异常: ${e.message}")
        }
    }

    /**
     * 处理连接相关命令（0x01）
     */
    private fun handleConnectionCommand(frame: GridBoardProtocol.ParsedFrame) {
        val specificCmd = frame.cmdSpecific
        if (specificCmd == GridBoardConstant.CMD_CONNECTION_ACK) {
            LogUtils.i("收到格子板连接回复（ACK）")
            // Sets the flag polled by the handshake loops in initiateConnection and
            // initiateReconnect.
            GridBoardProtocol.notifyAckReceived()

        } else if (specificCmd == GridBoardConstant.CMD_HEARTBEAT_ACK) {
            LogUtils.d("收到格子板联机心跳回复（格子发送现在状态）")
            // 收到心跳回复，清除心跳应答等待标志
            GridBoardProtocol.notifyHeartbeatAckReceived()

            val status = GridBoardProtocol.parseHeartbeatStatus(frame)
            if (status != null) {
                // The stored model is the cabinet number that handleIntent uses for later
                // open-grid intents.
                cabinetModel = status.cabinetModel
                LogUtils.i("格子状态解析: 柜子型号=${status.cabinetModel}, 总格数=${status.totalGrids}, 状态=$status")
            } else {
                LogUtils.w("格子状态解析失败，心跳回复数据域不完整")
            }
        } else if (specificCmd == GridBoardConstant.CMD_OPEN_GRID_ACK) {
            // 数据域：[柜子号(1B)] + [格子号(1B)]
            LogUtils.i("收到格子板打开格子回复（ACK）")
            // 从数据域解析柜子号和格子号
            if (frame.data != null && frame.data.size >= 2) {
                // Masking reads the byte as unsigned: 0xC8 is -56 as a signed byte and becomes 200
                // here.
                val cabinetOrdinal = frame.data[0].toInt() and 0xFF
                val gridNumber = frame.data[1].toInt() and 0xFF

                val cabinetLetter = GridBoardConstant.cabinetNumberToLetter(cabinetOrdinal)
                LogUtils.i("打开格子回复: ${cabinetLetter}柜(${cabinetOrdinal}号) 第${gridNumber}格")
                // Compares against the latest intent's instruction: the default -1 posts the
                // event, and 1 keeps the open silent for the UI.
                if (systemInstruction != 1) {
                    RxBus.getInstance().post(RxBusBean(RxBusBean.TYPE_OPEN_GRID_SUCCESS, "${cabinetLetter}柜 第${gridNumber}格 已打开"))
                }
            } else {
                LogUtils.w("打开格子回复数据域不完整")
            }
        } else if (specificCmd == GridBoardConstant.CMD_OPEN_ALL_GRIDS_ACK) {
            LogUtils.i("收到格子板打开所有格子回复（ACK）- 所有格子打开完成")
            // 通知已打开所有格子
            RxBus.getInstance().post(RxBusBean(RxBusBean.TYPE_OPEN_ALL_GRIDS_SUCCESS))
        } else {
            LogUtils.w("未知连接命令: 0x${String.format("%02X", frame.cmdSpecific)}")
        }
    }

    // ==================== 心跳逻辑 ====================

    /**
     * 启动联机心跳
     * 规则：连续3次心跳未收到回复，判定连接断开
     */
    private fun startHeartbeat() {
        // Stopping first guarantees a single heartbeat loop and a miss count that starts from 0.
        stopHeartbeat()
        heartbeatMissCount = 0
        heartbeatJob = scope.launch {
            // The loop also ends once another path moves the state away from CONNECTED, for
            // example when onDestroy or a reconnect changes it.
            while (isActive && connectionState == GridBoardConstant.STATE_CONNECTED) {
                try {
                    // 重置心跳ACK标志，准备接收新的回复
                    GridBoardProtocol.resetHeartbeatAckFlag()
                    // 构建联机心跳帧
                    val heartbeatFrame = GridBoardProtocol.buildHeartbeatFrame()
                    // 用串口发送联机心跳帧
                    val sent = rsManager.sendCommand(heartbeatFrame)
                    if (sent) {
                        LogUtils.d("格子板联机心跳发送: ${GridBoardProtocol.bytesToHexString(heartbeatFrame)}")
                        CommandLogManager.GRID.log(CommandLogManager.DIRECTION_SEND,
                            GridBoardProtocol.bytesToHexString(heartbeatFrame), "联机心跳")
                    } else {
                        LogUtils.e("格子板联机心跳发送失败")
                        CommandLogManager.GRID.log(CommandLogManager.DIRECTION_SEND, "", "联机心跳发送失败")
                    }
                    // 等待10秒后检查心跳回复
                    delay(GridBoardConstant.HEARTBEAT_INTERVAL_MS)

                    // 检查心跳回复状态
                    try {
                        val heartbeatAckReceived = GridBoardProtocol.isHeartbeatAckReceived()
                        if (heartbeatAckReceived) {
                            // 心跳回复正常，重置心跳丢失次数
                            heartbeatMissCount = 0
                            LogUtils.d("格子板联机心跳回复正常")
                        } else {
                            // 未收到回复
                            heartbeatMissCount++
                            LogUtils.w("格子板联机心跳未收到回复，连续丢失次数: $heartbeatMissCount/3")

                            // 达到最大丢失次数（连续3次心跳未收到回复），立即停止心跳并进入重连流程
                            if (heartbeatMissCount >= GridBoardConstant.HEARTBEAT_MAX_MISS_COUNT) {
                                LogUtils.e("格子板连续 3 次心跳未收到回复，连接断开，发起重新连接")
                                // 先停止心跳再处理状态回调，避免竞态
                                stopHeartbeat()
                                handleHeartbeatDisconnected()
                            }
                        }
                    } catch (e: Exception) {
                        LogUtils.e("格子板联机心跳异常: ${e.message}")
                    }
                } catch (e: Exception) {
                    // A cancellation thrown out of delay is caught here and logged, and the loop
                    // then exits because isActive is false.
                    LogUtils.e("格子板联机心跳异常: ${e.message}")
                }
            }
        }
    }

    private fun stopHeartbeat() {
        // Cancelling does not wait for the job, so a heartbeat already past its delay may still
        // finish its current check.
        heartbeatJob?.cancel()
        heartbeatJob = null
        heartbeatMissCount = 0
    }

    /**
     * 处理心跳断连：通知断连，然后尝试重新连接
     */
    private fun handleHeartbeatDisconnected() {
        // Moving away from CONNECTED ends the heartbeat loop's condition, and leaving CONNECTING
        // lets initiateReconnect's guard pass.
        updateState(GridBoardConstant.STATE_DISCONNECTED)
        // 通知心跳断连
        RxBus.getInstance().post(RxBusBean(RxBusBean.TYPE_GRID_BOARD_HEARTBEAT_DISCONNECTED))
        // 尝试重新连接
        initiateReconnect()
    }

    /**
     * 重新连接，未收到ACK时最多发送3次连接帧
     */
    private fun initiateReconnect() {
        // Follows the same handshake as initiateConnection but skips the serial-port check,
        // because it is only reached from a running heartbeat.
        if (connectionState == GridBoardConstant.STATE_CONNECTING) {
            LogUtils.w("格子板正在重连中，请勿重复发起")
            return
        }
        updateState(GridBoardConstant.STATE_CONNECTING)
        cancelConnectJob()
        connectJob = scope.launch {
            // Cleared for the same reason as in initiateConnection: an ACK from the earlier
            // session must not count.
            GridBoardProtocol.resetAckFlag()
            var connected = false
            var reconnectCount = 0
            while (reconnectCount < GridBoardConstant.MAX_RETRY_COUNT && !connected && isActive) {
                val frame = GridBoardProtocol.buildInitiateConnectionFrame()
                val sent = rsManager.sendCommand(frame)
                if (sent) {
                    val hexStr = GridBoardProtocol.bytesToHexString(frame)
                    LogUtils.i("重新连接发送连接帧: $hexStr，第 ${reconnectCount + 1}/3 次")
                    CommandLogManager.GRID.log(CommandLogManager.DIRECTION_SEND,
                        GridBoardProtocol.bytesToHexString(frame), "重新连接 第${reconnectCount + 1}/3次")
                } else {
                    LogUtils.e("重新连接帧发送失败")
                    CommandLogManager.GRID.log(CommandLogManager.DIRECTION_SEND, "", "重新连接帧发送失败 第${reconnectCount + 1}/3次")
                }
                // 等待ACK回复，最长0.3秒
                val waitStart = System.currentTimeMillis()
                // Uses the same 10 ms polling of the shared ACK flag as the first handshake.
                while (System.currentTimeMillis() - waitStart < GridBoardConstant.RETRY_TIMEOUT_MS && isActive) {
                    if (GridBoardProtocol.isAckReceivedInternal()) {
                        connected = true
                        break
                    }
                    delay(10)
                }
                // 若未收到回复，计数后重发
                if (!connected) {
                    reconnectCount++
                    if (reconnectCount < GridBoardConstant.MAX_RETRY_COUNT) {
                        LogUtils.w("重新连接未收到ACK回复，0.3秒后重发（第 $reconnectCount 次重发）...")
                    }
                }
            }
            // A successful reconnect restarts the heartbeat and posts the same connected event as
            // the first handshake.
            if (connected) {
                LogUtils.i("格子板重新连接成功")
                updateState(GridBoardConstant.STATE_CONNECTED)
                startHeartbeat()
                RxBus.getInstance().post(RxBusBean(RxBusBean.TYPE_GRID_BOARD_CONNECTED))
            } else {
                LogUtils.e("连续 3 次重新连接未成功，显示连接错误")
                // After this error state nothing reconnects automatically; the next start command
                // retries through initiateConnection.
                updateState(GridBoardConstant.STATE_ERROR)
                RxBus.getInstance().post(RxBusBean(RxBusBean.TYPE_GRID_BOARD_ERROR))
            }
        }
    }

    // ==================== 状态管理 ====================

    private fun updateState(newState: Int) {
        val oldState = connectionState
        // The read and the write are not atomic, so with two concurrent callers the logged old
        // state may be stale; the last writer wins.
        connectionState = newState
        LogUtils.i("格子板状态变更: ${GridBoardConstant.getStateDesc(oldState)} -> ${GridBoardConstant.getStateDesc(newState)}")
    }

    fun isConnected(): Boolean {
        return connectionState == GridBoardConstant.STATE_CONNECTED
    }

    /**
     * Cancelling does not wait for the job, so its final state update can still land after this
     * returns.
     */
    private fun cancelConnectJob() {
        connectJob?.cancel()
        connectJob = null
    }


    /**
     * 通用发送命令接口
     * @param cmdCategory 命令大类
     * @param cmdSpecific 命令子类
     * @param data 数据域（可选）
     */
    fun sendCommand(cmdCategory: Byte, cmdSpecific: Byte, data: ByteArray? = null): Boolean {
        // Requires both an open port and a finished handshake, and returns rsManager's send result
        // without writing to the command log.
        if (!canSendCommand()) {
            LogUtils.w("格子板串口未连接，无法发送命令")
            return false
        }
        if (!isConnected()) {
            LogUtils.w("格子板未连接，无法发送命令")
            return false
        }
        val frame = GridBoardProtocol.buildFrame(cmdCategory, cmdSpecific, data)
        return rsManager.sendCommand(frame)
    }

    /**
     * 打开指定格子
     * @param cabinetNumber 柜子编号
     * @param gridNumber 格子编号
     */
    fun openGrid(cabinetNumber: Int, gridNumber: Int): Boolean {
        if (!canSendCommand()) {
            LogUtils.e("格子板串口未连接，无法打开格子")
            return false
        }
        if (!isConnected()) {
            LogUtils.w("格子板未连接，无法打开格子")
            return false
        }
        val frame = GridBoardProtocol.buildOpenGridFrame(cabinetNumber, gridNumber)
        // An empty frame means the builder rejected the cabinet or grid number.
        if (frame.isEmpty()) {
            LogUtils.e("构建打开格子帧失败，柜子编号: $cabinetNumber, 格子编号: $gridNumber")
            return false
        }
        val cabinetLetter = GridBoardConstant.cabinetNumberToLetter(cabinetNumber)
        
        val sent = rsManager.sendCommand(frame)
        if (sent) {
            LogUtils.i("发送打开格子命令: ${cabinetLetter}柜(${cabinetNumber}号) 第${gridNumber}格，帧: ${GridBoardProtocol.bytesToHexString(frame)}")
            CommandLogManager.GRID.log(CommandLogManager.DIRECTION_SEND,
                GridBoardProtocol.bytesToHexString(frame), "打开格子 ${cabinetLetter}柜 第${gridNumber}格")
        } else {
            LogUtils.e("打开格子命令发送失败: ${cabinetLetter}柜(${cabinetNumber}号) 第${gridNumber}格")
            CommandLogManager.GRID.log(CommandLogManager.DIRECTION_SEND, "", "打开格子发送失败 ${cabinetLetter}柜 第${gridNumber}格")
        }
        // Reports only whether the bytes were written; the board confirms the open later with an
        // OPEN_GRID_ACK, handled in handleConnectionCommand.
        return sent
    }

    /**
     * 打开指定格子（使用柜子字母）
     * @param cabinetLetter 柜子字母
     * @param gridNumber 格子编号
     */
    fun openGrid(cabinetLetter: Char, gridNumber: Int): Boolean {
        val cabinetNumber = GridBoardConstant.cabinetLetterToNumber(cabinetLetter)
        // A negative result means the letter did not map to any cabinet.
        if (cabinetNumber < 0) {
            LogUtils.e("无效的柜子字母: $cabinetLetter")
            return false
        }
        return openGrid(cabinetNumber, gridNumber)
    }

    /**
     * 打开所有格子
     * @return 发送是否成功
     */
    fun openAllGrids(): Boolean {
        if (!canSendCommand()) {
            LogUtils.e("格子板串口未连接，无法打开所有格子")
            return false
        }
        if (!isConnected()) {
            LogUtils.w("格子板未连接，无法打开所有格子")
            return false
        }
        val frame = GridBoardProtocol.buildOpenAllGridsFrame()
        // An empty frame means the builder failed, and nothing is sent.
        if (frame.isEmpty()) {
            LogUtils.e("构建打开所有格子帧失败")
            return false
        }
        
        val sent = rsManager.sendCommand(frame)
        if (sent) {
            LogUtils.i("发送打开所有格子命令，帧: ${GridBoardProtocol.bytesToHexString(frame)}")
            CommandLogManager.GRID.log(CommandLogManager.DIRECTION_SEND,
                GridBoardProtocol.bytesToHexString(frame), "打开所有格子")
        } else {
            LogUtils.e("打开所有格子命令发送失败")
            CommandLogManager.GRID.log(CommandLogManager.DIRECTION_SEND, "", "打开所有格子发送失败")
        }
        // As with openGrid, success means only that the frame was written; completion arrives as
        // OPEN_ALL_GRIDS_ACK.
        return sent
    }


}
