/*
 * Drives a USB serial cash dispenser from one screen: it finds the first attached USB device that
 * the serial library can drive, gets permission either at once or through a broadcast, and then
 * connects through UsbSerialManager. Button taps build protocol frames with Xc100Protocol and send
 * them on background threads. The manager reports back through the SerialLogCallback methods.
 * Every log line goes into a bounded buffer shared across threads, and the buffer is redrawn into
 * a scrolling TextView. The permission receiver and the manager live from onCreate to onDestroy.
 */
package com.milelix.recovery;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.milelix.recovery.cashDispensing.UsbSerialManager;
import com.milelix.recovery.cashDispensing.Xc100Protocol;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CashDispensingActivity extends AppCompatActivity implements UsbSerialManager.SerialLogCallback {
    private UsbSerialManager usbSerialManager;
    private TextView tvConnectStatus, tvLog;

    /**
     * Set only when permission arrives through the broadcast; the direct-connect branch in
     * scanAndRequestUsb leaves it unchanged.
     */
    private UsbDevice targetUsbDevice; // 保存目标设备
    // 缓存日志
    private final LinkedList<String> logBuffer = new LinkedList<>();
    /**
     * With 200 lines held, adding a 201st drops the oldest, so the buffer never exceeds this
     * count.
     */
    private static final int MAX_LOG_LINES = 200;
    /**
     * Guards logBuffer, because addLog can run on serial callback threads while the UI thread
     * iterates the buffer to render it.
     */
    private final Object logLock = new Object();
    // ✅ USB 权限相关定义
    private final String ACTION_USB_PERMISSION = "com.topvme.xc100dispenser.USB_PERMISSION";

    // ✅ 广播接收器，用于监听权限弹窗的结果
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A missing extra defaults to false, so an absent result is treated as a
                    // denial.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        // A grant that comes with no device is neither logged nor connected.
                        if (device != null) {
                            addLog("\u5df2\u83b7\u53d6USB\u6743\u9650\uff0c\u5f00\u59cb\u8fde\u63a5\u8bbe\u5907");
                            targetUsbDevice = device;
                            usbSerialManager.connectDevice(device);
                        }
                    } else {
                        addLog("USB\u6743\u9650\u88ab\u62d2\u7edd");
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_dispensing);

        tvLog = findViewById(R.id.tvLog);
        tvConnectStatus = findViewById(R.id.tvConnectStatus);

        // Created before the receiver is registered and before the buttons are wired, since both
        // call into it.
        usbSerialManager = new UsbSerialManager(this);
        usbSerialManager.setLogCallback(this);

        // 注册 USB 权限接收器
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        // Paired with unregisterReceiver in onDestroy; a receiver still registered after the
        // activity is destroyed would leak it.
        registerReceiver(usbReceiver, filter);

        // 按钮
        Button btnConnect = findViewById(R.id.btnConnect);
        Button btnDisconnect = findViewById(R.id.btnDisconnect);
        Button btnOutBill = findViewById(R.id.btnOutBill);
        Button btnClearErr = findViewById(R.id.btnClearErr);

        // ✅ 点击连接 -> 扫描设备并申请权限
        btnConnect.setOnClickListener(v -> scanAndRequestUsb());
        btnDisconnect.setOnClickListener(v -> usbSerialManager.disconnect());

        // ✅ 出钞指令和清错指令在子线程中发送
        btnOutBill.setOnClickListener(v -> {
            // Each tap starts its own thread, so sendData never blocks the UI, but sends from
            // separate taps are not ordered relative to each other.
            new Thread(() -> {
                byte[] cmd = Xc100Protocol.createOneBill();
                usbSerialManager.sendData(cmd);
            }).start();
        });
        btnClearErr.setOnClickListener(v -> {
            new Thread(() -> {
                byte[] cmd = Xc100Protocol.createClearErrCount();
                usbSerialManager.sendData(cmd);
            }).start();
        });
    }

    /** ✅ 扫描并申请USB设备权限 */
    private void scanAndRequestUsb() {
        // 1️⃣ 扫描所有 USB 设备
        List<UsbDevice> usbDevices = usbSerialManager.listAllUsbDevices();

        if (usbDevices.isEmpty()) {
            addLog("\u672a\u68c0\u6d4b\u5230USB\u8f6c\u4e32\u53e3\u8bbe\u5907");
            return;
        }

        // 2️⃣ 使用默认的 UsbSerialProber 进行探测
        UsbSerialProber prober = UsbSerialProber.getDefaultProber();
        UsbDevice usbDevice = null;

        // The first device that the default prober recognizes wins, and any later matching devices
        // are ignored.
        for (UsbDevice device : usbDevices) {
            UsbSerialDriver driver = prober.probeDevice(device);
            if (driver != null) {
                usbDevice = device;
                addLog("\u2705 \u627e\u5230\u6b63\u786e\u4e32\u53e3\u8bbe\u5907\uff1aVID=" + device.getVendorId() +
                        " PID=" + device.getProductId());
                break;
            }
        }

        if (usbDevice == null) {
            addLog("\u274c \u672a\u627e\u5230\u51fa\u949e\u673a\u4e32\u53e3\u8bbe\u5907\uff0c\u8bf7\u68c0\u67e5USB\u8fde\u63a5");
            return;
        }

        // 3️⃣ 如果有权限，直接连接
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // With permission already held, the connection is made synchronously here and no broadcast
        // is involved.
        if (usbManager.hasPermission(usbDevice)) {
            addLog("\u5df2\u6709\u6743\u9650\uff0c\u76f4\u63a5\u8fde\u63a5");
            usbSerialManager.connectDevice(usbDevice);
        } else {
            // 4️⃣ 否则申请权限
            PendingIntent permissionIntent = PendingIntent.getBroadcast(
                    this, 0, new Intent(ACTION_USB_PERMISSION),
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            usbManager.requestPermission(usbDevice, permissionIntent);
            addLog("\u6b63\u5728\u7533\u8bf7USB\u8bbe\u5907\u6743\u9650\uff0c\u8bf7\u786e\u8ba4\u5f39\u7a97");
        }
    }

    /** ✅ 添加日志 */
    private void addLog(String msg) {
        // A fresh formatter per call gives a prefix such as "[14:03:09] " ahead of the message and
        // a trailing newline.
        String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
        String fullMsg = "[" + time + "] " + msg + "\n";

        // 存入缓冲区，确保线程安全
        synchronized (logLock) {
            logBuffer.addLast(fullMsg);
            if (logBuffer.size() > MAX_LOG_LINES) {
                logBuffer.removeFirst();
            }
        }

        // 主线程更新 TextView
        tvLog.post(() -> {
            // The whole text is rebuilt from the buffer on every post, so the view shows exactly
            // the current buffered lines, up to 200.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            int greenColor = Color.parseColor("#00FF00");

            // Iterating under the lock stops a concurrent addLog from changing the list mid-loop,
            // which would throw ConcurrentModificationException.
            synchronized (logLock) {
                for (String line : logBuffer) {
                    int start = builder.length();
                    builder.append(line);
                    // Each line gets its own span over just that line's characters, all using the
                    // same green colour.
                    builder.setSpan(
                            new ForegroundColorSpan(greenColor),
                            start,
                            builder.length(),
                            0
                    );
                }
            }

            // The cast relies on the layout placing tvLog directly inside a ScrollView, or it
            // throws ClassCastException.
            tvLog.setText(builder);
            ((ScrollView) tvLog.getParent()).fullScroll(ScrollView.FOCUS_DOWN);
        });
    }

    @Override
    public void onLog(String msg) {
        // addLog already posts its view update, so the hop here only means the timestamp and
        // buffer insertion happen on the UI thread.
        runOnUiThread(() -> addLog(msg));
    }

    @Override
    public void onConnectState(boolean isConnected) {
        // The status text and colour may only be changed on the UI thread, and the manager may
        // report from another thread.
        runOnUiThread(() -> {
            if (isConnected) {
                tvConnectStatus.setText("\u8fde\u63a5\u72b6\u6001\uff1a\u5df2\u8fde\u63a5XC100\u51fa\u949e\u673a");
                tvConnectStatus.setTextColor(getResources().getColor(android.R.color.holo_green_light));
            } else {
                tvConnectStatus.setText("\u8fde\u63a5\u72b6\u6001\uff1a\u672a\u8fde\u63a5");
                tvConnectStatus.setTextColor(getResources().getColor(android.R.color.holo_red_light));
            }
        });
    }

    @Override
    public void onReceiveData(byte[] data) {
        // Called directly on the caller's thread, which works because addLog locks the buffer and
        // posts the view update.
        addLog("\u8bbe\u5907\u8fd4\u56de\u6570\u636e\uff1a" + Xc100Protocol.bytesToHex(data));
        // Bytes are checked one by one and independently: data {0x06, 0x0A} logs both messages,
        // and {0x06, 0x06} logs the first message twice.
        for (byte b : data) {
            if (b == 0x06) addLog("\u2705 \u8bbe\u5907\u63a5\u6536\u6307\u4ee4\u6210\u529f ACK");
            if (b == 0x0A) addLog("\u274c \u8bbe\u5907\u62d2\u7edd\u6307\u4ee4 NCK\uff0c\u68c0\u67e5\u5bc6\u7801/\u62a5\u6587");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs before release, so no permission result can reach the manager after it is released.
        unregisterReceiver(usbReceiver);
        usbSerialManager.release();
    }
}
