/*
 * Keeps one Pusher-style WebSocket for the app and turns its server events into RxBus posts.
 * ensureConnected opens the socket and queues callbacks until the server confirms the connection;
 * those callbacks usually subscribe the machine and user channels through send. onFailure and
 * destroy reset the shared state so that the next ensureConnected opens a fresh socket. The
 * socket, confirmation flag, callback queue and user channel are guarded by the instance lock.
 */
package com.milelix.recovery

import android.content.Context
import com.milelix.recovery.base.DefaultContext
import com.milelix.recovery.bean.RxBusBean
import com.milelix.recovery.utils.GetAndroidUniqueMark
import com.milelix.recovery.utils.LogUtils
import com.milelix.recovery.utils.RxBus
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * 后台推送消息（Pusher 协议的 websocket 客户端）
 * - 机器频道：以设备号命名，开门消息 -> TYPE_OPEN_DOOR，关闭界面消息 -> Integer 444
 * - 用户频道：以登录用户 id 命名，token 失效消息 -> TOKEN_LOCE_EFFICACY
 * The server address is DefaultContext.PUSHER_MESSAGE, or the setting recovery.push when set.
 */
class MessagePusher private constructor(private val context: Context) : WebSocketListener() {

    companion object {
        const val EVENT_OPEN_DOOR = "open_door"
        const val EVENT_CLOSE_SCREEN = "close_screen"
        const val EVENT_TOKEN_INVALID = "token_invalid"

        @Volatile
        private var instance: MessagePusher? = null

        fun getInstance(context: Context): MessagePusher =
            instance ?: synchronized(this) {
                // Holds the application context, so the singleton never keeps an activity alive.
                instance ?: MessagePusher(context.applicationContext).also { instance = it }
            }
    }

    private val client = OkHttpClient()
    private var webSocket: WebSocket? = null
    /**
     * True only after connection_established arrives on the current socket.
     */
    private var established = false
    // callbacks waiting for pusher:connection_established
    private val pending = mutableListOf<() -> Unit>()
    private var userChannel: String? = null

    /**
     * Rebuilt from the device id on each call; the same name is used for subscribing and for
     * matching in onMessage.
     */
    private fun machineChannel() = "machine-" + GetAndroidUniqueMark.getUniqueId(context)

    /**
     * Connects when not connected, and runs the callback once the server has confirmed the
     * connection (at once when it already has).
     */
    fun ensureConnected(callback: () -> Unit) {
        synchronized(this) {
            if (!established) {
                pending.add(callback)
                // While unconfirmed, only one socket is opened; later calls just queue their
                // callback.
                if (webSocket == null) {
                    val url = System.getProperty("recovery.push") ?: DefaultContext.PUSHER_MESSAGE
                    webSocket = client.newWebSocket(Request.Builder().url(url).build(), this)
                }
                return
            }
        }
        // Runs on the caller's thread; queued callbacks run instead on the thread that delivers
        // onMessage.
        callback()
    }

    fun subscribeMachineChannel() {
        send("pusher:subscribe", machineChannel())
    }

    fun subscribeUserChannel() {
        val channel = "user-" + InitApp.getInt("userId", 0)
        // The name is stored so that unsubscribeUserChannel and the token check in onMessage use
        // the same channel.
        synchronized(this) { userChannel = channel }
        send("pusher:subscribe", channel)
    }

    fun unsubscribeUserChannel() {
        // The name is read and cleared in one locked step, so two calls send at most one
        // unsubscribe. With no channel stored, nothing is sent.
        val channel = synchronized(this) { userChannel.also { userChannel = null } } ?: return
        send("pusher:unsubscribe", channel)
    }

    fun destroy() {
        synchronized(this) {
            // Code 1000 is a normal closure. Clearing the field makes the old socket's
            // confirmation and failure callbacks no-ops.
            webSocket?.close(1000, null)
            webSocket = null
            established = false
            pending.clear()
            userChannel = null
        }
    }

    private fun send(event: String, channel: String) {
        // With no socket the frame is dropped without notice.
        val socket = synchronized(this) { webSocket } ?: return
        socket.send(JSONObject().put("event", event).put("data", JSONObject().put("channel", channel)).toString())
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        val message = try {
            JSONObject(text)
        } catch (e: Exception) {
            LogUtils.w("推送消息无法解析: $text")
            return
        }
        val event = message.optString("event")
        val channel = message.optString("channel")
        when {
            event == "pusher:connection_established" -> {
                val ready = synchronized(this) {
                    // A confirmation from a socket that was already replaced or closed is ignored.
                    if (this.webSocket !== webSocket) return
                    established = true
                    // The queue is copied and cleared inside the lock; the callbacks run after the
                    // lock is released.
                    pending.toList().also { pending.clear() }
                }
                ready.forEach { it() }
            }
            event == "pusher:ping" -> webSocket.send(JSONObject().put("event", "pusher:pong").put("data", JSONObject()).toString())
            channel == machineChannel() && event == EVENT_OPEN_DOOR -> RxBus.getInstance().post(RxBusBean(RxBusBean.TYPE_OPEN_DOOR))
            channel == machineChannel() && event == EVENT_CLOSE_SCREEN -> RxBus.getInstance().post(444)
            // With no user channel stored, this comparison never matches, because optString
            // returns a string.
            channel == synchronized(this) { userChannel } && event == EVENT_TOKEN_INVALID ->
                RxBus.getInstance().post(RxBusBean(RxBusBean.TOKEN_LOCE_EFFICACY))
            else -> LogUtils.i("推送消息未处理: $text")
        }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        LogUtils.e("推送连接失败: ${t.message}")
        synchronized(this) {
            // Failure of an already replaced socket is only logged. Otherwise queued callbacks are
            // dropped, and the next ensureConnected opens a new socket.
            if (this.webSocket === webSocket) {
                this.webSocket = null
                established = false
                pending.clear()
            }
        }
    }
}
