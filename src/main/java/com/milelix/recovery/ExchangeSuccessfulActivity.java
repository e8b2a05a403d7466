/*
 * Shows a completed exchange from intent extras and logs the user out after sixty seconds without
 * interaction. initView fills the image, name, price and order time, wires both buttons to finish,
 * and subscribes to the event bus. One CountDownTimer is restarted on resume, on each touch down
 * and on two bus event types, and cancelled on pause and destroy. When it runs out, four stored
 * keys are removed, a logout event is posted, the user channel is unsubscribed and the screen
 * closes.
 */
package com.milelix.recovery;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.MotionEvent;

import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.Glide;
import com.milelix.recovery.base.BaseActivity;
import com.milelix.recovery.bean.RxBusBean;
import com.milelix.recovery.databinding.ActivityExchangeSuccessfulBinding;
import com.milelix.recovery.utils.RxBus;
import com.milelix.recovery.viewModel.MainViewModel;

import rx.Subscription;
import rx.schedulers.Schedulers;

public class ExchangeSuccessfulActivity extends BaseActivity<MainViewModel, ActivityExchangeSuccessfulBinding> {

    private CountDownTimer idleTimer;
    private static final long IDLE_TIMEOUT_MS = 60_000;  // 60 秒
    private static final long IDLE_TICK_MS = 1000;
    private Subscription mEventSubscription;

    /**
     * Cancels any running countdown before replacing it, so initView followed by onResume leaves
     * only the newest one active.
     */
    private void startIdleTimer() {
        if (idleTimer != null) idleTimer.cancel();
        // Counts 60000 ms in 1000 ms ticks; onTick does nothing, so only onFinish has an effect.
        idleTimer = new CountDownTimer(IDLE_TIMEOUT_MS, IDLE_TICK_MS) {
            @Override
            public void onTick(long millisUntilFinished) { }
            @Override public void onFinish() {
                InitApp.deleteKey("logging_status");
                InitApp.deleteKey("access_token");
                InitApp.deleteKey("score");
                InitApp.deleteKey("phone");
                RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_USER_LOGOUT));
                MessagePusher.Companion.getInstance(ExchangeSuccessfulActivity.this).unsubscribeUserChannel();
                finish();
            }
        }.start();
    }

    /**
     * Restarts only while resumed, so a bus event cannot start a countdown that onPause cancelled.
     */
    private void resetIdleTimer() {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) startIdleTimer();
    }

    @Override
    protected void initData() {

    }


    @Override
    protected MainViewModel initViewModel() {
        return null;
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_exchange_successful;
    }


    @Override
    protected void showError(Object errorMsg) {

    }


    @Override
    protected void initView() {

        startIdleTimer();

        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        String price = intent.getStringExtra("price");
        String created_at = intent.getStringExtra("created_at");
        String banner = intent.getStringExtra("banner");
        Glide.with(this)
                .load(banner)
                .placeholder(R.color.white)
                .error(R.color.white)
                .into(dataBinding.itemIv);
        dataBinding.itemNameTv.setText(name);
        dataBinding.itemJineTv.setText(price);
        dataBinding.tvOrderTime.setText("下單時間："+created_at);
        dataBinding.sumbitTv.setOnClickListener(v -> {
            finish();
        });
        dataBinding.topVv.backButton.setOnClickListener(v -> {
            finish();
        });

        // Both subscribing and unsubscribing run on the io scheduler, so the handler is not on the
        // main thread.
        mEventSubscription=RxBus.getInstance().toObservable(RxBusBean.class)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(objectMsgEvent -> {
                    if(objectMsgEvent.rxBusType== RxBusBean.TYPE_MONEY_SUCCESS){//余额成功
                        // Posted to the UI thread, where the lifecycle state is read and the timer
                        // is built; other event types are ignored.
                        runOnUiThread(() -> resetIdleTimer());

                    }else if(objectMsgEvent.rxBusType== RxBusBean.TYPE_ACCOUNT_FAILURE){//账户失败
                        runOnUiThread(() -> resetIdleTimer());
                    }
                });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN resets, so a gesture restarts the countdown once; the event still goes
        // to super so views receive it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            resetIdleTimer();
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts a full new 60 s countdown; time elapsed before a pause is not carried
        // over.
        startIdleTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (idleTimer != null) idleTimer.cancel();
    }

    @Override
    protected void onDestroy() {
        if (idleTimer != null) { idleTimer.cancel(); idleTimer = null; }
        // Stops bus delivery so no further resets are posted for a destroyed activity.
        mEventSubscription.unsubscribe();
        super.onDestroy();
    }
}
