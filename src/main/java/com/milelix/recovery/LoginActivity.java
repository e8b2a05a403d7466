/*
 * Runs the machine's login screen, which offers account-and-password login and QR login, where a
 * scanned code leads to a code-entry step that the server verifies. An idle timer restarts on
 * every touch-down and on each account login attempt. After a minute without touches it clears the
 * stored token and login flag, posts a logout event and closes the screen. While the QR tab is
 * active, a poll timer asks the server for the session status: a scan shows the code panel, and an
 * expiry fetches a fresh code. Both login paths store the same session values, connect the push
 * client and post a login event before finishing, and onDestroy cancels both timers.
 */
package com.milelix.recovery;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProviders;

import com.milelix.recovery.api.Api;
import com.milelix.recovery.api.BaseObserverPrize;
import com.milelix.recovery.api.ResultPrize;
import com.milelix.recovery.base.BaseActivity;
import com.milelix.recovery.bean.LoginDataBean;
import com.milelix.recovery.bean.QRSessionBean;
import com.milelix.recovery.bean.RxBusBean;
import com.milelix.recovery.bean.StatusBean;
import com.milelix.recovery.databinding.ActivityLoginBinding;
import com.milelix.recovery.utils.DialogUtils;
import com.milelix.recovery.utils.GetAndroidUniqueMark;
import com.milelix.recovery.utils.KeyboardUtil;
import com.milelix.recovery.utils.QRCodeUtil;
import com.milelix.recovery.utils.RxBus;
import com.milelix.recovery.viewModel.MainViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LoginActivity extends BaseActivity<MainViewModel, ActivityLoginBinding> {

    /**
     * These values feed CountDownTimer: a 60 s idle window whose 1 s ticks do nothing, and a poll
     * every 2 s for at most 120 s, so one poll run sends roughly 60 status requests.
     */
    private static final long TIMEOUT_MS = 60000; // 閒置逾時
    private static final long TICK_MS    = 1000;
    private static final long SCAN_POLL_INTERVAL_MS = 2000;  // 每2秒查一次
    private static final long SCAN_POLL_TIMEOUT_MS = 120000; // 2分鐘後自動停止
    /**
     * Null whenever polling is stopped; stopScanPollTimer both cancels and clears it.
     */
    private CountDownTimer scanPollTimer;
    private CountDownTimer idleTimer;
    private boolean isQrScanned=false;
    private boolean isLoginInProgress = false;//防重複點擊
    /**
     * Set only when generateQRCode succeeds, and sent with every poll and verify request; it stays
     * null until the first code arrives.
     */
    private String qrSessionId;
    private String qrPayload;

    /**
     * Cancels any running timer before creating a new one, so repeated calls restart the full 60 s
     * window instead of stacking timers; only onFinish has an effect.
     */
    private void startIdleTimer() {
        if (idleTimer != null) idleTimer.cancel();
        idleTimer = new CountDownTimer(TIMEOUT_MS, TICK_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                // Removes the stored token and login flag, then tells RxBus subscribers that the
                // user logged out; the poll timer is stopped so it does not keep ticking once the
                // screen is closed.
                InitApp.deleteKey("access_token");
                InitApp.deleteKey("logging_status");
                RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_USER_LOGOUT));
                stopScanPollTimer();
                finish();
            }
        }.start();
    }

    // 有觸碰就重置
    private void resetIdleTimer() {
        startIdleTimer();
    }

    /**
     * Cancels any earlier poll timer so that only one runs at a time. CountDownTimer fires onTick
     * at start and then about every 2 s, and each tick sends one qr_poll. After 120 s, onFinish
     * only shows the expired toast, and polling ends without fetching a new code.
     */
    private void startScanPollTimer() {
        if (scanPollTimer != null) scanPollTimer.cancel();
        isQrScanned = false; // 初始重置
        scanPollTimer = new CountDownTimer(SCAN_POLL_TIMEOUT_MS, SCAN_POLL_INTERVAL_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                scanStatus();
            }
            @Override
            public void onFinish() {
                DialogUtils.INSTANCE.showMsgToast(LoginActivity.this,"信息提示","二維碼已過期，請重新掃描");
            }
        };
        scanPollTimer.start();
    }

    /**
     * Repeated calls are harmless: after the first call the field is null and nothing happens.
     */
    private void stopScanPollTimer() {
        if (scanPollTimer != null) {
            scanPollTimer.cancel();
            scanPollTimer = null;
        }
    }


    @Override
    protected int initLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void showError(Object errorMsg) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // The idle countdown starts as soon as the screen is built, before any touch.
        startIdleTimer();

        // If the package cannot be found, the stack trace is printed and the version label is left
        // unchanged.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            dataBinding.tvVersionCode.setText("版本：" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        dataBinding.topVv.topLyF.setBackgroundResource(R.color.transparent);
        // 返回
        dataBinding.topVv.backButton.setOnClickListener(v -> {
            finish();
        });

        // 二維碼登入按鈕
        dataBinding.llTabQrCode.setOnClickListener(v->{
            dataBinding.ivInputBoxBg.setImageResource(R.mipmap.ic_input_box_bg);
            dataBinding.llAccount.setVisibility(View.GONE);//帳號密碼輸入框區域
            dataBinding.rlQrCode.setVisibility(View.VISIBLE);//二維碼區域
            dataBinding.rlAuthCode.setVisibility(View.GONE);//驗證碼區域

            dataBinding.tvQrCode.setTextSize(TypedValue.COMPLEX_UNIT_SP,55);//二維碼登入按鈕字體放大
            dataBinding.tvAccount.setTextSize(TypedValue.COMPLEX_UNIT_SP,48);//帳號登入按鈕字體縮小

            // Each tap on the QR tab restarts polling with a fresh 120 s window, even if polling
            // was already running, and uses whatever qrSessionId is current.
            startScanPollTimer();

            dataBinding.vQrCode.setVisibility(View.VISIBLE);
            dataBinding.vAccount.setVisibility(View.GONE);

        });

        // 帳號密碼登入按鈕
        dataBinding.llTabAccount.setOnClickListener(v->{
            dataBinding.ivInputBoxBg.setImageResource(R.mipmap.ic_input_box_bg_one);
            dataBinding.llAccount.setVisibility(View.VISIBLE);//帳號密碼輸入框區域
            dataBinding.rlQrCode.setVisibility(View.GONE);//二維碼區域
            dataBinding.rlAuthCode.setVisibility(View.GONE);//驗證碼區域

            dataBinding.tvQrCode.setTextSize(TypedValue.COMPLEX_UNIT_SP,48);//二維碼登入按鈕字體縮小
            dataBinding.tvAccount.setTextSize(TypedValue.COMPLEX_UNIT_SP,55);//帳號登入按鈕字體放大

            // Leaving the QR tab stops polling; generateQRCode also checks llAccount, so a late
            // reply does not restart polling here.
            stopScanPollTimer();

            dataBinding.vQrCode.setVisibility(View.GONE);
            dataBinding.vAccount.setVisibility(View.VISIBLE);
        });

        // 生成二維碼
        generateQRCode();

        // 帳號登入按鈕
        dataBinding.rlLogin.setOnClickListener(v -> {
            if (isLoginInProgress) return; // 防重複點擊機制，若登入中則直接返回
            // Any click that passes the in-progress check restarts the idle window, including one
            // that is then rejected for empty input.
            resetIdleTimer();
            // Input is trimmed, so a field holding only whitespace counts as empty and surrounding
            // spaces are never sent.
            String username = dataBinding.etUsername.getText().toString().trim();
            String password = dataBinding.etPassword.getText().toString().trim();

            if (username.isEmpty()) {
                dataBinding.etUsername.setError("請輸入機器帳號");

                return;
            }
            if (password.isEmpty()) {
                dataBinding.etPassword.setError("請輸入密碼");

                return;
            }
            // The flag and the disabled button together block a second request until onSuccess or
            // onError resets them.
            isLoginInProgress = true; // 防重複點擊機制，設定登入中狀態
            dataBinding.rlLogin.setEnabled(false); // 防重複點擊機制，禁用按鈕
            // The request runs on the io scheduler and its result is delivered on the main thread,
            // so the callbacks can update views directly; the device id is sent along with the
            // credentials.
            Api.getInstance().login(
                            GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()),
                            username, password)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserverPrize<ResultPrize<LoginDataBean>>() {
                        @Override
                        public void onSuccess(ResultPrize<LoginDataBean> data) {
                            InitApp.saveBoolean("logging_status", true);
                            // The token is stored already prefixed with the Bearer scheme, so
                            // readers can use the stored value as it is.
                            InitApp.saveString("access_token", "Bearer " + data.data.getAccess_token());
                            InitApp.saveFloat("score", data.data.getUser().getScore());
                            InitApp.saveString("phone", data.data.getUser().getPhone());
                            InitApp.saveInt("userId", data.data.getUser().getId());

                            // ✅ 先建立並Subscribe，再送登入事件
                            MessagePusher inst = MessagePusher.Companion.getInstance(LoginActivity.this);
                            // The channel subscription is passed to ensureConnected as a callback,
                            // and the login event below is posted as soon as that call returns.
                            inst.ensureConnected(() -> {
                                inst.subscribeUserChannel();
                                return null;
                            });

                            RxBus.getInstance().post(new RxBusBean(RxBusBean.LOGIN_SUCCESSFULLY));
                            stopScanPollTimer();
                            finish();
                            isLoginInProgress = false; // 防重複點擊機制，登入成功，重置狀態
                            dataBinding.rlLogin.setEnabled(true); // 防重複點擊機制，啟用按鈕
                        }

                        @Override
                        public void onError(int code, String message) {
                            // On failure the button is enabled again so the user can retry, and
                            // the server's message is shown as received.
                            isLoginInProgress = false; // 防重複點擊機制，登入失敗，重置狀態
                            dataBinding.rlLogin.setEnabled(true); // 防重複點擊機制，啟用按鈕
                            DialogUtils.INSTANCE.showMsgToast(LoginActivity.this,"信息提示",message);
                        }
                    });
        });

        // 驗證碼輸入完成後送出驗證
        dataBinding.codeInputView.setOnCodeCompleteListener(message -> {
            // Fires once the code view reports a complete code and sends the device id, the
            // current QR session and the entered code. Success stores the same values as account
            // login; failure only shows the server message.
            Api.getInstance().qr_verify(
                            GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()),
                            qrSessionId, message)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserverPrize<ResultPrize<LoginDataBean>>() {
                        @Override
                        public void onSuccess(ResultPrize<LoginDataBean> data) {
                            InitApp.saveBoolean("logging_status", true);
                            InitApp.saveString("access_token", "Bearer " + data.data.getAccess_token());
                            InitApp.saveFloat("score", data.data.getUser().getScore());
                            InitApp.saveString("phone", data.data.getUser().getPhone());
                            InitApp.saveInt("userId", data.data.getUser().getId());

                            // ✅ 先建立並Subscribe，再送登入事件
                            MessagePusher inst = MessagePusher.Companion.getInstance(LoginActivity.this);
                            inst.ensureConnected(() -> {
                                inst.subscribeUserChannel();
                                return null;
                            });

                            RxBus.getInstance().post(new RxBusBean(RxBusBean.LOGIN_SUCCESSFULLY));
                            stopScanPollTimer();
                            finish();
                        }

                        @Override
                        public void onError(int code, String message) {
                            DialogUtils.INSTANCE.showMsgToast(LoginActivity.this,"信息提示",message);
                        }
                    });
        });
    }

    /**
     * Called once per poll tick. Only the statuses "scanned" and "expired" change anything; any
     * other status leaves the screen as it is. Each tick sends its own request, so a reply can
     * arrive while a later request is still pending.
     */
    private void scanStatus() {
        Api.getInstance().qr_poll(
                        GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()),
                        qrSessionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserverPrize<ResultPrize<StatusBean>>() {
                    @Override
                    public void onSuccess(ResultPrize<StatusBean> data) {
                        // Polling keeps running after "scanned", so every later tick that still
                        // reports scanned shows the code panel again.
                        if(data.data.getStatus().equals("scanned")){
                            dataBinding.llAccount.setVisibility(View.GONE);//帳號密碼輸入框區域
                            dataBinding.rlQrCode.setVisibility(View.GONE);//二維碼區域
                            dataBinding.rlAuthCode.setVisibility(View.VISIBLE);//驗證碼區域
                        }else if(data.data.getStatus().equals("expired")){
                            // Polling stops until generateQRCode restarts it on success, so
                            // ticks of the old session cannot ask for more codes.
                            stopScanPollTimer();
                            // qrSessionId is replaced only when get_qr succeeds, while the panel
                            // reset and idle restart below run immediately, before that reply
                            // arrives.
                            generateQRCode();
                            dataBinding.llAccount.setVisibility(View.GONE);//帳號密碼輸入框區域
                            dataBinding.rlQrCode.setVisibility(View.VISIBLE);//二維碼區域
                            dataBinding.rlAuthCode.setVisibility(View.GONE);//驗證碼區域
                            dataBinding.codeInputView.clearCode();
                            resetIdleTimer();
                            KeyboardUtil.hideKeyboard(LoginActivity.this);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Any poll error ends polling with no retry; polling resumes only when the
                        // QR tab is tapped again or a new code renders while the account area is
                        // hidden.
                        stopScanPollTimer();
                    }
                });
    }

    /**
     * Requests a new QR session for this device, stores its id and payload, and renders the
     * payload as a bitmap. It is called once from initView and again whenever a poll reports
     * expiry.
     */
    private void generateQRCode() {
        Api.getInstance().get_qr(GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()), 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserverPrize<ResultPrize<QRSessionBean>>() {
                    @Override
                    public void onSuccess(ResultPrize<QRSessionBean> data) {

                        qrSessionId = data.data.getQrSessionId();
                        qrPayload = data.data.getQrPayload();
                        // The size is 498 density-independent pixels converted to pixels and
                        // truncated; for example, a density of 2.0 gives a 996 px square.
                        int widthPixels = (int) (getResources().getDisplayMetrics().density * 498);
                        int heightPixels = (int) (getResources().getDisplayMetrics().density * 498);
                        Bitmap qrCodeBitmap = QRCodeUtil.generateQRCode(qrPayload, widthPixels, heightPixels);
                        // A null bitmap means rendering failed: the previous image stays on screen
                        // and polling is not restarted.
                        if (qrCodeBitmap != null) {
                            dataBinding.ivQrCode.setImageBitmap(qrCodeBitmap);
                            // Polling belongs to the QR tab; the account tab stays unpolled.
                            if (dataBinding.llAccount.getVisibility() != View.VISIBLE) startScanPollTimer();
                        } else {
                            DialogUtils.INSTANCE.showMsgToast(LoginActivity.this,"信息提示","二維碼生成失敗");
                        }

                    }

                    @Override
                    public void onError(int code, String message) {
                        // On failure, qrSessionId and qrPayload keep their previous values.
                        DialogUtils.INSTANCE.showMsgToast(LoginActivity.this,"信息提示",message);
                    }
                });
    }

    // 觸碰事件全域重置
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN counts, so a gesture restarts the idle timer once instead of on every
        // move event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            resetIdleTimer();
            // 檢查是否點在輸入框外，隱藏鍵盤
            View v = getCurrentFocus();
            // Bounds come from getLocationInWindow plus the view size. For example, a field at
            // (40,200) sized 300x80 spans x 40..340 and y 200..280. A touch exactly on an edge
            // counts as inside, and only a touch outside hides the keyboard and clears focus.
            if (v instanceof EditText) {
                int[] l = {0,0};
                v.getLocationInWindow(l);
                int left = l[0], top = l[1], right = left + v.getWidth(), bottom = top + v.getHeight();
                if (ev.getX() < left || ev.getX() > right || ev.getY() < top || ev.getY() > bottom) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    v.clearFocus();
                }
            }
        }
        // The event is always passed on, so the touch still reaches its target after the keyboard
        // is hidden.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // Both timers are cancelled, so no tick or finish callback runs against a destroyed
        // activity.
        super.onDestroy();
        // 清理 idleTimer，避免 context leak
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer = null;
        }
        stopScanPollTimer();
    }

    @Override
    protected MainViewModel initViewModel() {
        return ViewModelProviders.of(this).get(MainViewModel.class);
    }

}
