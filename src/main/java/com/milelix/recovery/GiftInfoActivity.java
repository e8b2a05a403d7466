/*
 * Shows one cabinet gift's details and runs the exchange that ends with a grid compartment
 * opening. initView fills the name and price from the "bean" extra, then getShop fetches the
 * gift's images and introduction to fill the image pager and its dot indicator. Confirming an
 * exchange while logged in runs createOrder, then getResult, then openGrid, which asks
 * GridBoardService to open the compartment. The outcome comes back through an RxBus subscription
 * that either shows a failure dialog or moves to ExchangeSuccessfulActivity with the stored
 * createdAt and banner. A one-minute idle countdown restarts on touches and on some bus events,
 * stops while paused, and on expiry clears the login keys and closes the page.
 */
package com.milelix.recovery;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager2.widget.ViewPager2;

import com.milelix.recovery.OpenCabinetServise.GridBoardService;
import com.milelix.recovery.adapter.ImageViewPagerAdapter;
import com.milelix.recovery.api.Api;
import com.milelix.recovery.api.BaseObserverPrize;
import com.milelix.recovery.api.ResultPrize;
import com.milelix.recovery.base.BaseActivity;
import com.milelix.recovery.bean.CabinetBean;
import com.milelix.recovery.bean.CabinetOrderBean;
import com.milelix.recovery.bean.CreateCabinetOrderBean;
import com.milelix.recovery.bean.GiftBean;
import com.milelix.recovery.bean.RxBusBean;
import com.milelix.recovery.databinding.ActivityGiftInfoBinding;
import com.milelix.recovery.dialog.ChongZhiNewDialog;
import com.milelix.recovery.dialog.ConfirmExchangeDialog;
import com.milelix.recovery.utils.DialogUtil;
import com.milelix.recovery.utils.DialogUtils;
import com.milelix.recovery.utils.GetAndroidUniqueMark;
import com.milelix.recovery.utils.RxBus;
import com.milelix.recovery.utils.StringUtils;
import com.milelix.recovery.viewModel.MainViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.schedulers.Schedulers;

public class GiftInfoActivity extends BaseActivity<MainViewModel, ActivityGiftInfoBinding> {

    /**
     * Held so onDestroy can unsubscribe; otherwise bus events would keep reaching a finished page.
     */
    private Subscription mEventSubscription;
    /**
     * Cabinet entry from the "bean" extra. Its id drives getShop and createOrder, and its code
     * picks the compartment in openGrid.
     */
    private CabinetBean cabinetBean;
    private CountDownTimer idleTimer;
    /**
     * 60 * 1000 = 60000 ms. With TICK_MS of 1000 the timer ticks about 60 times, but onTick does
     * nothing, so only onFinish matters.
     */
    private static final long TIMEOUT_MS = 60 * 1000; // 1分钟
    private static final long TICK_MS = 1000; // 每秒更新一次
    // 启动空闲计时器，超时后退出登录并关闭页面
    private void startIdleTimer() {
        // Cancelling first keeps at most one countdown alive. Otherwise each restart would leave
        // an old timer running that still fires onFinish.
        if (idleTimer != null) {
            idleTimer.cancel();
        }
        idleTimer = new CountDownTimer(TIMEOUT_MS, TICK_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                // Removing both keys logs the user out. Later checks of logging_status read false,
                // and getShop then sends an empty token.
                InitApp.deleteKey("access_token");
                InitApp.deleteKey("logging_status");
                MessagePusher.Companion.getInstance(GiftInfoActivity.this).unsubscribeUserChannel();
                finish();  // 结束当前 Activity
            }
        };
        idleTimer.start();
    }
    // 重置计时器（用户有操作时调用）
    // Only while resumed, so a bus event cannot restart the countdown that onPause cancelled.
    private void resetIdleTimer() {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) startIdleTimer();  // 简单重启计时器
    }

    @Override
    protected void initData() {

    }
    ImageViewPagerAdapter imageAdapter;
    List<String> imageUrls = new ArrayList<>();
    @Override
    protected int initLayout() {
        return R.layout.activity_gift_info;
    }
    /**
     * Written by createOrder on success and read by getResult. It stays empty until an order is
     * created.
     */
    String orderNo = "";
    @Override
    protected void initView() {
        startIdleTimer();  // 启动空闲计时器

        // Supplies the id, code and gift used throughout the page.
        cabinetBean = getIntent().getParcelableExtra("bean");
        dataBinding.topVv.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();// 返回上一页
            }
        });
        dataBinding.sumbitBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmExchangeDialog confirmExchangeDialog = new ConfirmExchangeDialog(GiftInfoActivity.this, "確定要兌換嗎？", "取消兌換", "確認兌換");
                confirmExchangeDialog.setOnToActionListener(new ConfirmExchangeDialog.OnToActionListener() {
                    @Override
                    public void toSumbit() {
                        // Only a logged-in user can order. Others are sent to LoginActivity and
                        // must confirm again after returning.
                        if (InitApp.getBoolean("logging_status", false)) {
                            createOrder();
                        } else {
                            startActivity(new Intent(GiftInfoActivity.this, LoginActivity.class));
                        }
                    }

                    @Override
                    public void toCancel() {

                    }
                });
                confirmExchangeDialog.show();
            }
        });

        if (cabinetBean != null) {
            dataBinding.itemNameTv.setText(cabinetBean.getGift().getName());
            // The same formatted price fills both the amount field and the points label.
            dataBinding.itemJineTv.setText("" + StringUtils.getQian(cabinetBean.getGift().getPrice()));
            dataBinding.tvIntegral.setText(StringUtils.getQian(cabinetBean.getGift().getPrice()) + "積分");
        }




        // Events arrive on an io thread, so each UI action is posted with runOnUiThread. The
        // try/catch keeps an exception inside the handler from reaching the error callback below.
        mEventSubscription = RxBus.getInstance()
                .toObservable(RxBusBean.class)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(rxBusBean -> {
                    try {
                        if (rxBusBean.rxBusType == RxBusBean.TYPE_OPEN_DOOR_E2) {
                            runOnUiThread(() -> {
                                ChongZhiNewDialog dialog = new ChongZhiNewDialog(GiftInfoActivity.this, "提示","開啟櫃子失敗");
                                dialog.show();
                                DialogUtil.hideNavigationBar(dialog.getWindow());
                                DialogUtil.clearFocusNotAle(dialog.getWindow());
                            });
                            return;
                        }
                        else if (rxBusBean.rxBusType == RxBusBean.TYPE_OPEN_GRID_SUCCESS){
                            runOnUiThread(() -> {
                                Intent intent = new Intent(GiftInfoActivity.this, ExchangeSuccessfulActivity.class);
                                intent.putExtra("name", cabinetBean.getGift().getName());
                                intent.putExtra("price", StringUtils.getQian(cabinetBean.getGift().getPrice()));
                                intent.putExtra("created_at", createdAt);
                                intent.putExtra("banner", banner);
                                startActivity(intent);
                                // Finishing removes this page, so going back from the success
                                // screen does not return here.
                                finish();
                            });
                        } else if (rxBusBean.rxBusType == RxBusBean.TYPE_MONEY_SUCCESS) {
                            // Money and account events count as user activity and restart the
                            // countdown.
                            runOnUiThread(() -> {
                                resetIdleTimer();
                            });

                        } else if (rxBusBean.rxBusType == RxBusBean.TYPE_ACCOUNT_FAILURE) {
                            runOnUiThread(() -> {
                                resetIdleTimer();
                            });

                        }
                    } catch (Exception e) {
                        Log.e("TAG", "RxBus处理消息异常: " + e.getMessage(), e);

                    }
                }, throwable -> {
                    Log.e("TAG", "RxBus订阅异常: " + throwable.getMessage(), throwable);

                });

        // The adapter must exist before getShop's response reaches changeInfo, which calls
        // imageAdapter.setImages.
        initAdapter();
        getShop(cabinetBean.getId());

    }
    private void initAdapter() {
        imageAdapter = new ImageViewPagerAdapter(this);
        dataBinding.imageViewpager.setAdapter(imageAdapter);

        // 监听页面变化，更新指示器
        dataBinding.imageViewpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateIndicator(position);
            }
        });
    }
    /**
     * Builds one dot per image, with the first dot larger and selected to match page 0. Example: a
     * count of 3 gives dots of 20, 12 and 12 px with 8 px side margins. A count of 0 or 1 clears
     * and hides the row.
     */
    private void setupIndicator(int count) {
        dataBinding.indicatorLayout.removeAllViews();
        if (count <= 1) {
            dataBinding.indicatorLayout.setVisibility(View.GONE); // 只有一张图时隐藏指示器
            return;
        }

        dataBinding.indicatorLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < count; i++) {
            View dot = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    i == 0 ? 20 : 12,  // 第一个稍大
                    i == 0 ? 20 : 12
            );
            params.setMargins(8, 0, 8, 0);
            dot.setLayoutParams(params);
            dot.setBackgroundResource(i == 0 ? R.drawable.indicator_dot_selected : R.drawable.indicator_dot_unselected);
            dataBinding.indicatorLayout.addView(dot);
        }
    }
    // 更新指示器状态
    private void updateIndicator(int position) {
        // Uses the same raw pixel sizes as setupIndicator. Example: position 2 of 3 makes the
        // third dot 20x20 and the others 12x12. setLayoutParams reapplies the changed size.
        LinearLayout layout = dataBinding.indicatorLayout;
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View dot = layout.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dot.getLayoutParams();
            if (i == position) {
                params.width = 20;
                params.height = 20;
                dot.setBackgroundResource(R.drawable.indicator_dot_selected);
            } else {
                params.width = 12;
                params.height = 12;
                dot.setBackgroundResource(R.drawable.indicator_dot_unselected);
            }
            dot.setLayoutParams(params);
        }
    }

    /**
     * The token is an empty string when not logged in. The device id is sent in either case.
     */
    private void getShop(int id) {
        String token = null;
        if (InitApp.getBoolean("logging_status", false)) {
            token = InitApp.getString("access_token", "");
        } else {
            token = "";
        }

        Api.getInstance().get_gift_info(token, GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()),  id).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserverPrize<ResultPrize<CabinetBean>>() {

                               @Override
                               public void onSuccess(ResultPrize<CabinetBean> baseBean) {
                                   changeInfo(baseBean.data);

                               }


                               // Errors are ignored, leaving only the name and price taken from
                               // the extra.
                               @Override
                               public void onError(int code, String msg) {


                               }
                           }


                );
    }

    /**
     * Null data or a null gift leaves the page unchanged. The image list is copied into imageUrls,
     * and its first entry is kept as the banner for the success screen.
     */
    private void changeInfo(CabinetBean data) {
        if (data != null) {
            GiftBean gift_info = data.getGift();
            if (gift_info != null) {
                List<String> imageList = gift_info.getImage();
                if (imageList != null && !imageList.isEmpty()) {
                    dataBinding.itemRy.setVisibility(View.VISIBLE);
                    banner = imageList.get(0);
                    imageUrls = new ArrayList<>(imageList);
                    imageAdapter.setImages(imageUrls);  // 设置图片 URL 列表
                    setupIndicator(imageUrls.size());     // 根据图片数量设置指示器
                } else {
                    dataBinding.itemRy.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(gift_info.getIntroduce())) {
                    dataBinding.contentTv.setVisibility(View.GONE);
                } else {
                    dataBinding.contentTv.setText(gift_info.getIntroduce());
                    dataBinding.contentTv.setVisibility(View.VISIBLE);
                }

            }
        }

    }

    /**
     * Creates an order for this cabinet keyed by the device id. A code of 1 stores the order
     * number and chains into getResult; any other code stops silently. onError shows the server
     * message in a toast.
     */
    private void createOrder() {
        Api.getInstance().create_cabinet_order(GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()), cabinetBean.getId()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserverPrize<ResultPrize<CreateCabinetOrderBean>>() {

                               @Override
                               public void onSuccess(ResultPrize<CreateCabinetOrderBean> baseBean) {
                                   if (baseBean.code == 1) {
                                       orderNo = baseBean.data.getOrder_no();
                                       getResult();
                                   }


                               }


                               @Override
                               public void onError(int code, String msg) {
                                   DialogUtils.INSTANCE.showMsgToast(GiftInfoActivity.this, "信息提示", msg);
                               }
                           }


                );
    }
    @Override
    protected void onResume() {
        super.onResume();
        // initView has already started a timer, but startIdleTimer cancels any existing one, so
        // two never run at once.
        startIdleTimer();  // onResume 时重启计时器（覆盖从其他页面返回的情况）
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (idleTimer != null) {
            idleTimer.cancel();  // 暂停时取消计时器，避免后台倒计时
        }
    }
    @Override
    protected void showError(Object errorMsg) {

    }

    @Override
    protected MainViewModel initViewModel() {
        return ViewModelProviders.of(this).get(MainViewModel.class);
    }
    private String createdAt;
    private String banner;
    /**
     * Looks up the order named by orderNo, so it must run after createOrder has stored that number.
     */
    private void getResult() {
        Api.getInstance().cabinetOrder(GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()), orderNo).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserverPrize<ResultPrize<CabinetOrderBean>>() {

                               @Override
                               public void onSuccess(ResultPrize<CabinetOrderBean> baseBean) {
                                   if (baseBean.code == 1) {
                                       // createdAt is recorded for the success screen, which is
                                       // opened later by the grid-open bus event.
                                       openGrid();
                                       createdAt = baseBean.data.getCreated_at();

                                   }

                               }


                               @Override
                               public void onError(int code, String msg) {
                                   DialogUtils.INSTANCE.showMsgToast(GiftInfoActivity.this, "信息提示", msg);
                               }
                           }


                );


    }

    int stepCount = 0;

    private void openGrid() {
        // 获取 code（格式如 "A1"）
        String gridLabel = cabinetBean.getCode();

        // 解析字母和数字
        char prefix = gridLabel.charAt(0); // 得到 'A'
        // The code is a letter followed by digits, and only the digits are sent. Example: "A12"
        // gives prefix 'A', which is unused, and substring "12", which parses to 12. A non-numeric
        // tail makes parseInt throw NumberFormatException.
        String numericPart = gridLabel.substring(1, gridLabel.length()); // 得到 "1"
        int gridNumber = Integer.parseInt(numericPart); // 转换为 int 类型

        // 启动服务时传递数字部分
        Intent intent = new Intent(this, GridBoardService.class);
        intent.setAction("com.example.wanding.ACTION_OPEN_GRID");
        intent.putExtra("grid_number", gridNumber); // 传递数字部分（如 1）
        intent.putExtra("system_instruction", 0);

        // The result of the open request comes back asynchronously as the RxBus events handled in
        // initView.
        startService(intent);

    }

    @Override
    protected void onDestroy() {
        // Unsubscribing here stops bus events from starting dialogs or activities on a destroyed
        // page.
        if (mEventSubscription != null && !mEventSubscription.isUnsubscribed()) {
            mEventSubscription.unsubscribe();
        }
        // 取消空闲计时器
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN counts, so one gesture restarts the countdown once. Every event is
        // still dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            resetIdleTimer();  // 重置计时器
        }
        return super.dispatchTouchEvent(ev);
    }

}
