/*
 * Runs the gift-cabinet kiosk screen. It fetches the cabinet list, picks one of three grid layouts
 * from the machine type, and builds the cells in code from per-mode dp tables. It also handles the
 * logged-in member's score: money goes in through the note acceptor, and cash comes out by
 * ordering a score_down and then waiting for dispenser result events on the RxBus. A 60-second
 * idle timer, restarted by touches and bus events while the screen is resumed, clears the stored
 * login and hides the header without leaving the page. initView wires the buttons and bus
 * subscriptions once, and onResume refreshes the list, header, timer and member info each time the
 * screen comes back.
 */
package com.milelix.recovery;

import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.milelix.recovery.CashDispenserServise.CashDispenserServise;
import com.milelix.recovery.MoneyServise.MoneyDeviceService;
import com.milelix.recovery.OpenCabinetServise.GridBoardService;
import com.milelix.recovery.api.Api;
import com.milelix.recovery.api.BaseObserverPrize;
import com.milelix.recovery.api.ResultPrize;
import com.milelix.recovery.base.BaseActivity;
import com.milelix.recovery.bean.CabinetBean;
import com.milelix.recovery.bean.CabinetListDataBean;
import com.milelix.recovery.bean.MachineBean;
import com.milelix.recovery.bean.MemberInfoBean;
import com.milelix.recovery.bean.RxBusBean;
import com.milelix.recovery.bean.ScoreOrderResultBean;
import com.milelix.recovery.databinding.ActivityGiftBinding;
import com.milelix.recovery.dialog.CashDispensingDialog;
import com.milelix.recovery.dialog.ChongZhiNewDialog;
import com.milelix.recovery.dialog.ConfirmExchangeDialog;
import com.milelix.recovery.dialog.CopyDialog;
import com.milelix.recovery.utils.DialogUtil;
import com.milelix.recovery.utils.DialogUtils;
import com.milelix.recovery.utils.GetAndroidUniqueMark;
import com.milelix.recovery.utils.RxBus;
import com.milelix.recovery.utils.StringUtils;
import com.milelix.recovery.view.CircleImageView;
import com.milelix.recovery.viewModel.MainViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import rx.subscriptions.CompositeSubscription;

/**
 * The bus handlers, network callbacks and idle timer share this screen's state in fields. UI work
 * triggered from the bus is posted back with runOnUiThread.
 */
public class GiftActivity extends BaseActivity<MainViewModel, ActivityGiftBinding> {

    /**
     * Sixty seconds without a touch-down or a handled bus event ends the login. Ticks fire each
     * second but do nothing.
     */
    private static final long IDLE_TIMEOUT_MS = 60_000L;
    private static final long IDLE_TICK_MS = 1_000L;

    // 布局模式（0=16A, 1=25, 2=16B）
    private static final int[] LAYOUT_MAX_ITEMS = {16, 25, 16};

    /**
     * Cells per row for each mode. The rows add up to the matching LAYOUT_MAX_ITEMS entry
     * (2+3+3+4+4=16, 3+7+7+4+4=25, 2+7+4+3=16). The row count (5, 5, 4) sets how many rows
     * renderGiftItems builds, and each row's count picks the cell layout in getLayoutForRow.
     */
    private static final int[][] LAYOUT_CONFIGS = {
        {2, 3, 3, 4, 4},        // 16A
        {3, 7, 7, 4, 4},        // 25
        {2, 7, 4, 3},           // 16B
    };

    /**
     * Cell width in dp for every cell of a row, indexed [mode][row]. Each per-row table must have
     * as many entries per mode as LAYOUT_CONFIGS, because renderGiftItems reads them all with the
     * same rowIndex.
     */
    private static final int[][] LAYOUT_ROW_WIDTHS = {
        {500, 335, 335, 240, 240},
        {335, 128, 128, 240, 240},
        {495, 128, 240, 335},
    };

    /**
     * Cell height in dp, shared by all cells of a row.
     */
    private static final int[][] LAYOUT_ROW_HEIGHTS = {
        {350, 340, 340, 240, 240},
        {340, 330, 330, 237, 237},
        {410, 355, 285, 400},
    };

    /**
     * Top margin in dp given to every cell of a row. The first row's value (145 to 155) sets where
     * the grid starts.
     */
    private static final int[][] LAYOUT_ROW_MARGIN_TOPS = {
        {155, 4, 12, 15, 5},
        {145, 9, 22, 25, 8},
        {153, 1, 37, 37},
    };

    /**
     * Bottom margin in dp for every cell of a row.
     */
    private static final int[][] LAYOUT_ROW_MARGIN_BOTTOMS = {
        {0, 0, 0, 0, 0},
        {5, 1, 0, 0, 0},
        {0, 1, 0, 0},
    };

    /**
     * Horizontal gap in dp between cells. renderGiftItems converts it to pixels and gives half to
     * each side of every cell.
     */
    private static final int[][] LAYOUT_ROW_GAPS = {
        {0, 1, 1, 8, 8},
        {1, 17, 17, 12, 12},
        {1, 17, 8, 1},
    };

    /**
     * Extra left margin in dp, added only to the first cell of a row.
     */
    private static final int[][] LAYOUT_ROW_PADDING_LEFTS = {
        {0, 1, 1, 0, 0},
        {1, 0, 0, 0, 0},
        {0, 0, 0, 1},
    };

    /**
     * Top margin in dp for the money-in and money-out buttons, applied by applyLayoutMode.
     */
    private static final int[] LAYOUT_SCRE_MARGIN_TOPS = {80, 65, 70};

    /**
     * Only one countdown runs at a time, because startIdleTimer cancels the previous one before
     * replacing it.
     */
    private CountDownTimer idleTimer;
    /**
     * Sorted and truncated cabinet list. renderGiftItems maps it onto cells in row order.
     */
    private ArrayList<CabinetBean> cabinetBeans = new ArrayList<>();
    /**
     * Member score from the last successful get_member_info. The money-out button refuses values
     * below 1000, and getScreOut rounds the score down to whole thousands before ordering.
     */
    private int score;
    /**
     * Order number returned by score_down. The dispensing result handlers report against it
     * through cash_dispensing_status.
     */
    private String order_no;
    /**
     * Score and time returned by score_down, shown later in CashDispensingDialog.
     */
    private int cash_dispensing_score;
    private String score_time;


    /**
     * Holds both RxBus subscriptions so onDestroy can drop them together.
     */
    private CompositeSubscription mEventSubscription = new CompositeSubscription();
    /**
     * The open note-acceptor dialog, or null. It is cleared on submit, on idle timeout and before
     * each money-in start, and a new one is built on ACTIVATE_THE_CASH_MACHINE only while this is
     * null.
     */
    private CopyDialog currentCopyDialog = null;
    /**
     * Index 0, 1 or 2 into every LAYOUT_ table, set from the machine type in getCabintList.
     */
    private int currentLayoutMode = 0;

    /**
     * Restarts the 60-second countdown from full. initView and onResume call it directly; every
     * other caller goes through resetIdleTimer.
     */
    private void startIdleTimer() {
        if (idleTimer != null) {
            idleTimer.cancel();
        }
        // CountDownTimer delivers its callbacks on the looper of the thread that created it, here
        // the main thread, so onFinish can touch views directly.
        idleTimer = new CountDownTimer(IDLE_TIMEOUT_MS, IDLE_TICK_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // 只清除登录状态，不跳转页面
                InitApp.deleteKey("logging_status");
                InitApp.deleteKey("access_token");
                InitApp.deleteKey("score");
                InitApp.deleteKey("phone");

                // Posted so bus subscribers can react to the logout.
                RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_USER_LOGOUT));

                // 更新UI显示
                dataBinding.topVv.llIntegral.setVisibility(View.GONE);
                // Leaves the header in the same state as the logged-out branch of initView.
                dataBinding.topVv.ivIntegral.setVisibility(View.GONE);
                dataBinding.topVv.ivId.setVisibility(View.GONE);
                dataBinding.topVv.llId.setVisibility(View.GONE);
                dataBinding.topVv.backButton.setVisibility(View.GONE);
                dataBinding.topVv.tvLogOut.setVisibility(View.VISIBLE);

         // 取消用户消息订阅
                MessagePusher.Companion.getInstance(GiftActivity.this).unsubscribeUserChannel();
                
                // 如果有CopyDialog弹窗，强制关闭它
                if (currentCopyDialog != null) {
                    // Dismissing and nulling the dialog lets the next ACTIVATE_THE_CASH_MACHINE
                    // build a fresh one.
                    currentCopyDialog.dismiss();
                    currentCopyDialog = null;
                }
                
                // 关闭当前的Loading弹窗（如果有的话）
                dismissDialog();

                // 不跳转页面，保持在当前页面
            }
        }.start();
    }

    /**
     * 重置闲置计时器，供所有需要的地方调用; only while resumed, so a bus event cannot restart the
     * countdown that onPause cancelled.
     */
    private void resetIdleTimer() {
        // Touch events and bus handlers call this. Outside RESUMED it does nothing, and onResume
        // then starts the timer itself.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) startIdleTimer();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_gift;
    }

    /**
     * Left empty; this screen shows request errors in each call's own onError instead.
     */
    @Override
    protected void showError(Object errorMsg) {

    }

    @Override
    protected void initView() {



        // A later setOnClickListener on the same button replaces this listener.
        dataBinding.topVv.backButton.setOnClickListener(view -> finish());
        dataBinding.topVv.topLyF.setBackgroundResource(R.color.transparent);
        // The header shows score and phone only when a login flag is stored. The score here is the
        // stored float, which get_member_info later replaces with the server's value.
        if (InitApp.getBoolean("logging_status", false)){
            dataBinding.topVv.llIntegral.setVisibility(View.VISIBLE);
            dataBinding.topVv.llId.setVisibility(View.VISIBLE);
            dataBinding.topVv.ivIntegral.setVisibility(View.VISIBLE);
            dataBinding.topVv.ivId.setVisibility(View.VISIBLE);
            dataBinding.topVv.backButton.setVisibility(View.VISIBLE);
            dataBinding.topVv.tvLogOut.setVisibility(View.GONE);
            dataBinding.topVv.tvIntegral.setText(""+InitApp.getFloat("score",0));
            dataBinding.topVv.tvId.setText(""+InitApp.getString("phone",""));
        }else {
            dataBinding.topVv.llIntegral.setVisibility(View.GONE);
            dataBinding.topVv.llId.setVisibility(View.GONE);
            dataBinding.topVv.ivIntegral.setVisibility(View.GONE);
            dataBinding.topVv.ivId.setVisibility(View.GONE);
            dataBinding.topVv.backButton.setVisibility(View.GONE);
            dataBinding.topVv.tvLogOut.setVisibility(View.VISIBLE);
        }

        // 根据配置决定是否显示进出分按钮
        if (InitApp.getInt("openScreIn",0) == 1){
            dataBinding.tvScreIn.setVisibility(View.VISIBLE);
        }else {
            dataBinding.tvScreIn.setVisibility(View.GONE);
        }

        if (InitApp.getInt("openScreOut",0) == 1){
            dataBinding.tvScreOut.setVisibility(View.VISIBLE);
        }else {
            dataBinding.tvScreOut.setVisibility(View.GONE);
        }


        // Replaces the finish() listener above. After confirmation it opens LoginActivity, clears
        // the four stored login keys, posts TYPE_USER_LOGOUT and leaves the user push channel,
        // without finishing this activity.
        dataBinding.topVv.backButton.setOnClickListener(view -> {
            ConfirmExchangeDialog confirmExchangeDialog = new ConfirmExchangeDialog(this, "是否退出登錄", "取消", "確定");
            confirmExchangeDialog.setOnToActionListener(new ConfirmExchangeDialog.OnToActionListener() {
                @Override
                public void toSumbit() {
                    startActivity(new Intent(GiftActivity.this, LoginActivity.class));
                    InitApp.deleteKey("logging_status");
                    InitApp.deleteKey("access_token");
                    InitApp.deleteKey("score");
                    InitApp.deleteKey("phone");

                    RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_USER_LOGOUT));

                    MessagePusher.Companion.getInstance(GiftActivity.this).unsubscribeUserChannel();
                }

                @Override
                public void toCancel() {

                }
            });
            confirmExchangeDialog.show();
        });
        // Visible only while logged out; it opens the login screen without clearing anything.
        dataBinding.topVv.tvLogOut.setOnClickListener(view -> {
            startActivity(new Intent(this, LoginActivity.class));

        });

        // Money-out requires, in order, a login, a connected dispenser and at least 1000 points.
        // The 1000 check uses the score field, which stays 0 until get_member_info succeeds.
        dataBinding.tvScreOut.setOnClickListener(v -> {
            if (InitApp.getBoolean("logging_status", false)){
                // 检查CashDispenserServise是否已连接
                if (!CashDispenserServise.isConnected()) {
                    DialogUtils.INSTANCE.showMsgToast(this, "错误提示", "出鈔機未連接，請檢查 USB 連接");
                    return;
                }
                if (score < 1000){
                    DialogUtils.INSTANCE.showMsgToast(this, "信息提示", "餘額不足1000，無法出鈔");
                    return;
                }
                getScreOut();
            }else {
                DialogUtils.INSTANCE.showMsgToast(this, "信息提示", "請先登錄");
            }
        });

        // Money-in only asks, through the bus, for the acceptor to start. The loading dialog stays
        // up until ACTIVATE_THE_CASH_MACHINE arrives; that handler dismisses it and opens
        // CopyDialog.
        dataBinding.tvScreIn.setOnClickListener(v -> {
            if (InitApp.getBoolean("logging_status", false)){
                // 检查MoneyDeviceService是否已连接
                if (MoneyDeviceService.getInstance() != null && MoneyDeviceService.getInstance().isConnected()) {
                    // 设备已连接，启动进钞机
                    currentCopyDialog = null; // 重置弹窗实例
                    showDialog("進鈔機啟動中，請稍後");
                    
                    // 发送RxBusBean
                    RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_USER_LOGIN));
                } else {
                    // 设备未连接，显示提示
                    DialogUtils.INSTANCE.showMsgToast(this, "信息提示", "進鈔機未連接");
                }
            }else {
                DialogUtils.INSTANCE.showMsgToast(this, "信息提示", "請先登錄");
            }
        });

        // 使用RxJava订阅RxBus消息
        mEventSubscription.add(
                RxBus.getInstance().toObservable(RxBusBean.class)
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .unsubscribeOn(rx.schedulers.Schedulers.io())
                        .subscribe(rxBusBean -> {
                            // Events may arrive off the main thread because of subscribeOn(io),
                            // hence runOnUiThread in each branch. The try keeps an exception from
                            // reaching the subscriber's error path, where RxJava would end the
                            // subscription and drop all later events.
                            try {
                                // These events restart the idle timer: login, money, dispensing,
                                // grid-open, door and token. Grid-board status events and acceptor
                                // start or stop events do not.
                                if (rxBusBean.rxBusType == RxBusBean.LOGIN_SUCCESSFULLY) {
                                    // 重置闲置计时器
                                    runOnUiThread(() -> {
                                        resetIdleTimer();
                                    });
                                } else if (rxBusBean.rxBusType == RxBusBean.TYPE_MONEY_SUCCESS) {
                                    runOnUiThread(() -> {
                                        // Reloads the score after money is credited, so the header
                                        // and the 1000 threshold reflect it.
                                        get_member_info();
                                        DialogUtils.INSTANCE.showMsgToast(this, "信息提示", "入帳成功");
                                        // 重置闲置计时器
                                        resetIdleTimer();
                                        // 更新Copy弹窗金额; the dialog may be closed already
                                        if (currentCopyDialog != null) {
                                            // Adds this event's amount to the running total shown
                                            // in the dialog. CopyDialog.resetAmount zeroed that
                                            // total when the dialog opened.
                                            currentCopyDialog.addAmount(rxBusBean.getTotalAmount());
                                        }
                                    });
                                } else if (rxBusBean.rxBusType == RxBusBean.TYPE_GRID_BOARD_CONNECTED) {
                                    // 格子板连接成功
                                    Log.d("TAG", "格子板连接成功");

                                } else if (rxBusBean.rxBusType == RxBusBean.TYPE_GRID_BOARD_ERROR) {
                                    // 格子板连接错误
                                    Log.e("TAG", "格子板连接错误");
                                    runOnUiThread(() -> {
                                        DialogUtils.INSTANCE.showMsgToast(this, "信息提示", "格子板連接錯誤");
                                    });
                                } else if (rxBusBean.rxBusType == RxBusBean.TYPE_GRID_BOARD_HEARTBEAT_DISCONNECTED) {
                                    // 格子板心跳断开
                                    Log.e("TAG", "格子板心跳断开，正在尝试重新连接...");
                                    runOnUiThread(() -> {
                                        DialogUtils.INSTANCE.showMsgToast(this, "信息提示", "格子板連接斷開，正在嘗試重新連接...");
                                    });
                                } else if (rxBusBean.rxBusType == RxBusBean.TYPE_ACCOUNT_FAILURE) {
                                    runOnUiThread(() -> {
                                        DialogUtils.INSTANCE.showMsgToast(this, "信息提示", "入帳失敗");
                                        // 重置闲置计时器
                                        runOnUiThread(() -> resetIdleTimer());
                                    });
                                } else if (rxBusBean.rxBusType == RxBusBean.TYPE_OPEN_ALL_GRIDS_SUCCESS) {
                                    // 在所有格子打开完成后显示提示信息
                                    runOnUiThread(() -> {
                                        DialogUtils.INSTANCE.showMsgToast(this, "信息提示", "所有格子已打開完成");
                                        // 重置闲置计时器
                                        runOnUiThread(() -> resetIdleTimer());
                                    });
                                } else if (rxBusBean.rxBusType == RxBusBean.TOKEN_LOCE_EFFICACY) {
                                    // tokenLoseEfficacy clears the login and opens LoginActivity.
                                    // The reset that follows restarts the timer only if this
                                    // screen is still resumed.
                                    runOnUiThread(() -> tokenLoseEfficacy("您的賬號已下線，請重新登錄。"));
                                    // 重置闲置计时器
                                    runOnUiThread(() -> resetIdleTimer());
                                } else if (rxBusBean.rxBusType == RxBusBean.CASH_DISPENSING_SUCCESSFUL) {
                                    runOnUiThread(() -> {
                                        // The dispenser's text serves both as the toast and as
                                        // log_text in the report.
                                        DialogUtils.INSTANCE.showMsgToast(this, "信息提示", rxBusBean.logText);
                                        dismissDialog();
                                        // Status 1 reports a full payout against order_no from the
                                        // last score_down. banknote_num comes from the dispenser
                                        // event.
                                        cash_dispensing_status(1, rxBusBean.logText, rxBusBean.banknote_num);
                                        // 重置闲置计时器
                                        resetIdleTimer();
                                        // 显示出钞结果
                                        CashDispensingDialog cashDispensingDialog = new CashDispensingDialog(this, cash_dispensing_score, score_time);
                                        cashDispensingDialog.show();

                                    });
                                } else if (rxBusBean.rxBusType == RxBusBean.PARTIAL_CASH_DISPENSING) {
                                    // 处理部分出钞
                                    runOnUiThread(() -> {
                                        dismissDialog();
                                        // Partial payouts are reported with status -1, like
                                        // failures, but they carry the dispensed note count and
                                        // still show the result dialog.
                                        cash_dispensing_status(-1, rxBusBean.logText, rxBusBean.banknote_num);
                                        // 重置闲置计时器
                                        resetIdleTimer();
                                        // 显示部分出钞结果
                                        CashDispensingDialog cashDispensingDialog = new CashDispensingDialog(this, cash_dispensing_score, score_time);
                                        cashDispensingDialog.show();
                                    });
                                } else if (rxBusBean.rxBusType == RxBusBean.CASH_DISPENSING_FAILED) {
                                    runOnUiThread(() -> {
                                        dismissDialog();
                                        // 重置闲置计时器
                                        resetIdleTimer();
                                        // Failures without log text are not reported to the
                                        // server. Otherwise they are sent as status -1 with 0
                                        // notes.
                                        if (rxBusBean.logText!=null && !"".equals(rxBusBean.logText))
                                            cash_dispensing_status(-1,rxBusBean.logText,0);
                                    });
                                } else if (rxBusBean.rxBusType == RxBusBean.ACTIVATE_THE_CASH_MACHINE) {
                                    //进钞机已启动，显示Copy弹窗
                                    runOnUiThread(() -> {
                                        dismissDialog();
                                        // Keeps a repeated activation event from stacking a second
                                        // dialog while one is referenced here.
                                        if (currentCopyDialog == null) {
                                            currentCopyDialog = new CopyDialog(this);
                                            currentCopyDialog.setOnToActionListener(new CopyDialog.OnToActionListener() {
                                                @Override
                                                public void toSumbit() {
                                                    // Closing the dialog posts TYPE_USER_LOGOUT and
                                                    // shows a loading dialog, which
                                                    // DISABLE_THE_CASH_MACHINE dismisses.
                                                    RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_USER_LOGOUT));
                                                    showDialog("進鈔機關閉中，請稍後");
                                                    currentCopyDialog = null;
                                                }
                                            });
                                            // Zeroes the shared total before showing, since
                                            // addAmount accumulates across events.
                                            CopyDialog.resetAmount();
                                            currentCopyDialog.show();
                                        }
                                    });
                                } else if (rxBusBean.rxBusType == RxBusBean.DISABLE_THE_CASH_MACHINE) {
                                    //进钞机已关闭
                                    runOnUiThread(() -> {
                                        // Ends the wait for the acceptor to close that began in
                                        // CopyDialog's submit.
                                        dismissDialog();
                                    });
                                } else if (rxBusBean.rxBusType == RxBusBean.TYPE_OPEN_DOOR) {
                                    // 开门
                                    runOnUiThread(() -> {
                                        // 重置闲置计时器
                                        resetIdleTimer();

                                        // 通过Service打开门
                                        Intent intent = new Intent(this, GridBoardService.class);
                                        // Sends the same service request as btnOpenAllGrids,
                                        // triggered by a bus event instead of a tap.
                                        intent.setAction("com.example.wanding.ACTION_OPEN_ALL_GRIDS");
                                        startService(intent);
                                    });
                                }
                            } catch (Exception e) {
                                Log.e("TAG", "RxBus处理消息异常: " + e.getMessage(), e);
                            }
                        }, throwable -> {
                            Log.e("TAG", "RxBus订阅异常: " + throwable.getMessage(), throwable);
                        })
        );
        // A second stream listens for Integer posts. Only 444 is acted on: it finishes this screen
        // unless the screen is already finishing.
        mEventSubscription.add(
                RxBus.getInstance().toObservable(Integer.class)
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .unsubscribeOn(rx.schedulers.Schedulers.io())
                        .subscribe(integer -> {
                            try {
                                if (integer == 444) {
                                    // 结束当前界面
                                    if (!isFinishing()) {
                                        runOnUiThread(() -> finish());
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("TAG", "RxBus Integer处理异常: " + e.getMessage(), e);
                            }
                        }, throwable -> {
                            Log.e("TAG", "RxBus Integer订阅异常: " + throwable.getMessage(), throwable);
                        })
        );

        // 一键开启所有格子
        dataBinding.btnOpenAllGrids.setOnClickListener(v -> {
            // 通过Service打开门
            Intent intent = new Intent(this, GridBoardService.class);
            intent.setAction("com.example.wanding.ACTION_OPEN_ALL_GRIDS");
            startService(intent);
        });

        // 启动闲置计时器
        startIdleTimer();

        // 进入礼品页后调用 get_member_info
        get_member_info();
    }

    /**
     * Empty; all setup happens in initView and onResume.
     */
    @Override
    protected void initData() {

    }

    // 布局模式切换
    private void applyLayoutMode() {
        // Maps the mode to its background image. Any value other than 1 or 2 falls back to the 16A
        // image.
        int bgRes;
        switch (currentLayoutMode) {
            case 1:  bgRes = R.mipmap.ic_cell_layout2; break;
            case 2:  bgRes = R.mipmap.ic_cell_layout3; break;
            default: bgRes = R.mipmap.ic_cell;         break;
        }
        dataBinding.bgLayout.setImageResource(bgRes);

        // 出/进分按钮顶部间距
        int marginTopDp = LAYOUT_SCRE_MARGIN_TOPS[currentLayoutMode];
        // Both buttons get the same top margin. The instanceof checks leave a button unchanged if
        // the layout gives it a different kind of params.
        int marginTopPx = dpToPx(marginTopDp);
        if (dataBinding.tvScreIn.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) dataBinding.tvScreIn.getLayoutParams();
            params.topMargin = marginTopPx;
            // Setting the params back is what makes the view lay out again with the new margin.
            dataBinding.tvScreIn.setLayoutParams(params);
        }
        if (dataBinding.tvScreOut.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) dataBinding.tvScreOut.getLayoutParams();
            params.topMargin = marginTopPx;
            dataBinding.tvScreOut.setLayoutParams(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetched on every resume, so returning from GiftInfoActivity shows updated cabinet
        // status.
        getCabintList();

        // 更新用户界面状态（不触发倒计时跳转）
        if (InitApp.getBoolean("logging_status", false)) {
            dataBinding.topVv.llIntegral.setVisibility(View.VISIBLE);
            dataBinding.topVv.llId.setVisibility(View.VISIBLE);
            dataBinding.topVv.ivIntegral.setVisibility(View.VISIBLE);
            dataBinding.topVv.ivId.setVisibility(View.VISIBLE);
            dataBinding.topVv.tvLogOut.setVisibility(View.GONE);
            dataBinding.topVv.tvIntegral.setText("" + InitApp.getFloat("score", 0));
            // When no phone is stored, the label text is shown instead; initView uses an empty
            // default here.
            dataBinding.topVv.tvId.setText("" + InitApp.getString("phone", "賬號:"));
            dataBinding.topVv.backButton.setVisibility(View.VISIBLE);
        } else {
            dataBinding.topVv.llIntegral.setVisibility(View.GONE);
            dataBinding.topVv.llId.setVisibility(View.GONE);
            dataBinding.topVv.ivIntegral.setVisibility(View.GONE);
            dataBinding.topVv.ivId.setVisibility(View.GONE);
            dataBinding.topVv.backButton.setVisibility(View.GONE);
            dataBinding.topVv.tvLogOut.setVisibility(View.VISIBLE);
        }

        // 启动闲置计时器（到时只清缓存，不跳转）
        startIdleTimer();
        // When it arrives, member info overwrites the stored float score with the server's integer
        // score.
        get_member_info();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // 页面不可见时取消定时器（停止清缓存）
        if (idleTimer != null) {
            // Cancelling while paused means no logout happens in the background. resetIdleTimer
            // refuses to restart the timer until onResume.
            idleTimer.cancel();
        }
    }


    /**
     * Loads this machine's gift cabinets, sending an empty token when logged out. Results arrive
     * on the main thread and set the layout mode before rendering.
     */
    private void getCabintList() {
        String token = "";
        if (InitApp.getBoolean("logging_status", false)) {
            token = InitApp.getString("access_token", "");
        }
        Api.getInstance().gift_cabinet_list(token, GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()), 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserverPrize<ResultPrize<CabinetListDataBean>>() {
                    @Override
                    public void onSuccess(ResultPrize<CabinetListDataBean> result) {
                        if (result.data != null && result.data.getList() != null && result.data.getList().size() > 0) {
                            cabinetBeans = new ArrayList<>(result.data.getList());
                            // Sorting happens before truncation, so the cabinets kept are the
                            // first ones in listSorting order.
                            cabinetBeans = CabinetBean.listSorting(cabinetBeans);

                            // 根据机型切换布局
                            if (result.data.getMachine_cate() != null && result.data.getMachine_cate().getName() != null) {
                                switch (result.data.getMachine_cate().getName()) {
                                    case "25":
                                        currentLayoutMode = 1;
                                        break;
                                    case "16B":
                                        currentLayoutMode = 2;
                                        break;
                                    case "16A":
                                    // Unknown names fall through to mode 0, the same as 16A.
                                    default:
                                        currentLayoutMode = 0;
                                        break;
                                }
                                applyLayoutMode();
                            }

                            // Cabinets beyond the layout's capacity are dropped; for example, 30
                            // cabinets in mode 1 keep the first 25. Fewer than capacity leave
                            // blank cells.
                            int maxItems = LAYOUT_MAX_ITEMS[currentLayoutMode];
                            if (cabinetBeans.size() > maxItems) {
                                cabinetBeans = new ArrayList<>(cabinetBeans.subList(0, maxItems));
                            }
                            renderGiftItems();
                            dataBinding.emptyView.setVisibility(View.GONE);
                        } else {
                            // An empty or missing list clears the grid and shows the empty view.
                            // The layout mode is left as it was.
                            cabinetBeans.clear();
                            dataBinding.giftContainer.removeAllViews();
                            dataBinding.emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // On failure the existing grid stays unchanged.
                        DialogUtils.INSTANCE.showMsgToast(GiftActivity.this, "信息提示", msg);
                    }
                });
    }

    /**
     * Picks the cell layout by how many cells share the row: up to 2 uses row1, 3 uses row23, 4
     * uses row45, and more uses row7. For example, mode 1's 7-cell rows get row7, while its 3-cell
     * first row gets row23.
     */
    private int getLayoutForRow(int rowIndex) {
        int itemsInRow = LAYOUT_CONFIGS[currentLayoutMode][rowIndex];
        if (itemsInRow <= 2) {
            return R.layout.list_gift_row1;
        } else if (itemsInRow <= 3) {
            return R.layout.list_gift_row23;
        } else if (itemsInRow <= 4) {
            return R.layout.list_gift_row45;
        } else {
            return R.layout.list_gift_row7;
        }
    }

    /**
     * Returns the box image for a cell colour and layout, or 0 to keep the layout's own image;
     * null counts as yellow and matching ignores case. row7 knows red and yellow (anything else
     * gives yellow), row23 and row45 know red, yellow and pink (anything else gives 0), and row1
     * always gives the purple box.
     */
    private int getBackgroundResourceByColor(String color, int layoutRes) {
        if (color == null) {
            color = "yellow";
        }

        if (layoutRes == R.layout.list_gift_row7) {
            String normalizedColor = color.toLowerCase();
            switch (normalizedColor) {
                case "red":
                    return R.mipmap.ic_red_gift_box_7;
                case "yellow":
                default:
                    return R.mipmap.ic_yellow_gift_box_7;
            }
        } else if (layoutRes == R.layout.list_gift_row23) {
            String normalizedColor = color.toLowerCase();
            switch (normalizedColor) {
                case "red":
                    return R.mipmap.ic_red_gift_box;
                case "yellow":
                    return R.mipmap.ic_yellow_gift_box;
                case "pink":
                    return R.mipmap.ic_pink_gift_box;
                default:
                    break;
            }
        } else if (layoutRes == R.layout.list_gift_row45) {
            String normalizedColor = color.toLowerCase();
            switch (normalizedColor) {
                case "red":
                    return R.mipmap.ic_red_gift_box;
                case "yellow":
                    return R.mipmap.ic_yellow_gift_box;
                case "pink":
                    return R.mipmap.ic_pink_gift_box;
                default:
                    break;
            }
        } else if (layoutRes == R.layout.list_gift_row1) {
            String normalizedColor = color.toLowerCase();
            switch (normalizedColor) {
                case "red":
                    return R.mipmap.ic_purple_gift_box;
                case "yellow":
                default:
                    return R.mipmap.ic_purple_gift_box;
            }
        }

        // Reached for unmatched colours in row23 and row45, and for any other layout id.
        return 0;
    }

    /**
     * Builds the grid from scratch: one horizontal LinearLayout per row, with cells taken from
     * cabinetBeans in order and itemIndex running across rows. In mode 0 the third cabinet opens
     * the second row. Cells past the end of the list are inflated empty, with no click handler, so
     * the grid keeps its shape.
     */
    private void renderGiftItems() {
        // Cleared first, because getCabintList calls this on every resume.
        dataBinding.giftContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        int itemIndex = 0;

        // 从当前模式配置取单位：每行几个、宽度、高度、顶部间距、底部间距、左右间距、左侧内边距
        int[] layoutConfig  = LAYOUT_CONFIGS[currentLayoutMode];
        int[] rowWidths     = LAYOUT_ROW_WIDTHS[currentLayoutMode];
        int[] rowHeights    = LAYOUT_ROW_HEIGHTS[currentLayoutMode];
        int[] rowMarginTops = LAYOUT_ROW_MARGIN_TOPS[currentLayoutMode];
        int[] rowMarginBots = LAYOUT_ROW_MARGIN_BOTTOMS[currentLayoutMode];
        int[] rowGaps       = LAYOUT_ROW_GAPS[currentLayoutMode];
        int[] rowPadLeft    = LAYOUT_ROW_PADDING_LEFTS[currentLayoutMode];

        for (int rowIndex = 0; rowIndex < layoutConfig.length; rowIndex++) {
            int itemsPerRow = layoutConfig[rowIndex];
            int layoutResId = getLayoutForRow(rowIndex);

            LinearLayout rowContainer = new LinearLayout(this);
            rowContainer.setOrientation(LinearLayout.HORIZONTAL);

            for (int col = 0; col < itemsPerRow; col++) {
                // Each cell's sizes are converted from the row's dp values.
                int widthPx  = dpToPx(rowWidths[rowIndex]);
                int heightPx = dpToPx(rowHeights[rowIndex]);
                int gap      = dpToPx(rowGaps[rowIndex]);
                int padLeft  = dpToPx(rowPadLeft[rowIndex]);

                if (itemIndex < cabinetBeans.size()) {
                    CabinetBean bean = cabinetBeans.get(itemIndex);
                    View itemView = inflater.inflate(layoutResId, rowContainer, false);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPx, heightPx);
                    // 每个格子左右各取 gap/2，只第一列再加 padLeft
                    int leftGap  = (gap / 2) + (col == 0 ? padLeft : 0);
                    int rightGap = gap / 2;
                    params.leftMargin  = leftGap;
                    params.rightMargin = rightGap;
                    int topPx    = dpToPx(rowMarginTops[rowIndex]);  // 顶部间距
                    int botPx    = dpToPx(rowMarginBots[rowIndex]);  // 底部间距
                    params.topMargin    = topPx;
                    params.bottomMargin = botPx;
                    itemView.setLayoutParams(params);

                    TextView itemNoTv        = itemView.findViewById(R.id.item_no);
                    itemNoTv.setText(bean.getCode());
                    View yishou_iv           = itemView.findViewById(R.id.yishou_iv);
                    yishou_iv.setVisibility(View.GONE);
                    CircleImageView itemIv   = itemView.findViewById(R.id.item_iv);
                    // Defaults are set before the gift check, so a cabinet without a gift still
                    // shows the empty image and blank texts.
                    itemIv.setImageResource(R.mipmap.null_cabinet_img);
                    TextView giftNameTv      = itemView.findViewById(R.id.gift_name_tv);
                    giftNameTv.setText("");
                    TextView jiazhijifenTv   = itemView.findViewById(R.id.jiazhijifen_tv);
                    jiazhijifenTv.setText("");

                    ImageView giftBoxIv = itemView.findViewById(R.id.gift_box_iv);
                    if (giftBoxIv != null) {
                        int giftBoxResId = getBackgroundResourceByColor(bean.getColor(), layoutResId);
                        // Zero means no matching box image, so the image from the layout file is
                        // kept.
                        if (giftBoxResId != 0) {
                            giftBoxIv.setImageResource(giftBoxResId);
                        }
                    }

                    if (bean.getGift() != null) {
                        // Glide shows index_item while the banner loads and if it fails.
                        Glide.with(this).load(bean.getGift().getBanner())
                                .placeholder(R.mipmap.index_item)
                                .error(R.mipmap.index_item)
                                .into(itemIv);
                        giftNameTv.setText(bean.getGift().getName());
                        // The price is passed through StringUtils.getQian before display.
                        jiazhijifenTv.setText("" + StringUtils.getQian(bean.getGift().getPrice()));
                    }

                    itemView.setOnClickListener(v -> {
                        // The outcome is decided at tap time from the bean captured for this cell.
                        // No gift shows the nothing-to-exchange message, status 1 or 3 shows the
                        // already-exchanged message, and anything else opens GiftInfoActivity.
                        if (bean.getGift() == null) {
                            ChongZhiNewDialog chongZhiNewDialog = new ChongZhiNewDialog(this, "提示", "沒有可兌換商品");
                            chongZhiNewDialog.show();
                            DialogUtil.hideNavigationBar(chongZhiNewDialog.getWindow());
                            DialogUtil.clearFocusNotAle(chongZhiNewDialog.getWindow());
                        } else if (bean.getStatus() == 1 || bean.getStatus() == 3) {
                            ChongZhiNewDialog chongZhiNewDialog = new ChongZhiNewDialog(this, "提示", "商品已被兌換");
                            chongZhiNewDialog.show();
                            DialogUtil.hideNavigationBar(chongZhiNewDialog.getWindow());
                            DialogUtil.clearFocusNotAle(chongZhiNewDialog.getWindow());
                        } else {
                            Intent intent = new Intent(this, GiftInfoActivity.class);
                            // The bean travels as an Intent extra, so CabinetBean must be
                            // Serializable or Parcelable.
                            intent.putExtra("bean", bean);
                            startActivity(intent);
                        }
                    });

                    rowContainer.addView(itemView);
                } else {
                    // Placeholder cell, with the same size and margins as a filled one but no
                    // number, box image or click listener.
                    View itemView = inflater.inflate(layoutResId, rowContainer, false);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPx, heightPx);
                    int leftGap  = (gap / 2) + (col == 0 ? padLeft : 0);
                    int rightGap = gap / 2;
                    params.leftMargin   = leftGap;
                    params.rightMargin  = rightGap;
                    int topPx    = dpToPx(rowMarginTops[rowIndex]);  // 顶部间距
                    int botPx    = dpToPx(rowMarginBots[rowIndex]);  // 底部间距
                    params.topMargin    = topPx;
                    params.bottomMargin = botPx;
                    itemView.setLayoutParams(params);

                    View yishou_iv = itemView.findViewById(R.id.yishou_iv);
                    yishou_iv.setVisibility(View.GONE);

                    CircleImageView itemIv = itemView.findViewById(R.id.item_iv);
                    itemIv.setImageResource(R.mipmap.null_cabinet_img);
                    TextView giftNameTv  = itemView.findViewById(R.id.gift_name_tv);
                    giftNameTv.setText("");
                    TextView jiazhijifenTv = itemView.findViewById(R.id.jiazhijifen_tv);
                    jiazhijifenTv.setText("");

                    rowContainer.addView(itemView);
                }
                // Counts placeholders too, so itemIndex always matches the cell's position in the
                // grid.
                itemIndex++;
            }
            dataBinding.giftContainer.addView(rowContainer);
        }
    }

    /**
     * Rounds to the nearest pixel: 155dp at density 1.5 gives 232.5 + 0.5, truncated to 233px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 检测触摸事件，重置计时器
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Every touch-down that reaches this activity's window restarts the countdown, before
            // child views handle it.
            resetIdleTimer();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected MainViewModel initViewModel() {
        return ViewModelProviders.of(this).get(MainViewModel.class);
    }

    /**
     * Leaving this screen logs the member out: the timer and both bus subscriptions stop, the four
     * login keys are cleared and the message pusher is destroyed.
     */
    @Override
    protected void onDestroy() {
        // 取消定时器
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer = null;
        }
        if (mEventSubscription != null && !mEventSubscription.isUnsubscribed()) {
            mEventSubscription.unsubscribe();
        }

        InitApp.deleteKey("logging_status");
        InitApp.deleteKey("access_token");
        InitApp.deleteKey("score");
        InitApp.deleteKey("phone");

        // 销毁消息推送器
        MessagePusher.Companion.getInstance(GiftActivity.this).destroy();

        super.onDestroy();
    }

    // 获取会员信息
    private void get_member_info() {
        // Nothing is fetched without a stored login. Errors are ignored and leave the previous
        // score in place.
        if (!InitApp.getBoolean("logging_status", false)) {
            return;
        }
        Api.getInstance().get_user_info(GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()), 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserverPrize<ResultPrize<MemberInfoBean>>() {
                    @Override
                    public void onError(int code, String msg) {

                    }

                    @Override
                    public void onSuccess(ResultPrize<MemberInfoBean> result) {
                        if (result.data != null) {
                            MemberInfoBean info = result.data;
                            // The money-out checks and score_down read this field.
                            score = info.getScore();

                            dataBinding.topVv.tvIntegral.setText(""+score);
                            dataBinding.topVv.tvId.setText(""+info.getPhone());
                        }
                    }
                });
    }

    // 出分：检查钞票数量后下单并按金额出钞
    private void getScreOut() {
        // Reads the machine settings first, to compare the dispenser's banknote count with the
        // notes needed, score / 1000.
        Api.getInstance().machine_setting(GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()), 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserverPrize<ResultPrize<MachineBean>>() {
                    @Override
                    public void onError(int code, String msg) {
                        DialogUtils.INSTANCE.showMsgToast(GiftActivity.this, "信息提示", msg);
                    }

                    @Override
                    public void onSuccess(ResultPrize<MachineBean> result) {
                        // Example: a score of 3750 needs 3 notes, so with 2 in the machine the
                        // request stops here.
                        if (result.data.getBanknote_num() < score / 1000) {
                            DialogUtils.INSTANCE.showMsgToast(GiftActivity.this, "信息提示", "出鈔機鈔票不足，請聯繫管理人員");
                            return;
                        }

                        // Integer division followed by multiplication rounds down to whole
                        // thousands: 3750 becomes 3000, and only that amount is ordered.
                        score /= 1000;
                        score *= 1000;

                        showDialog("正在出鈔，請稍候...");
                        Api.getInstance().score_down(GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()), score)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseObserverPrize<ResultPrize<ScoreOrderResultBean>>() {
                                    @Override
                                    public void onError(int code, String msg) {
                                        DialogUtils.INSTANCE.showMsgToast(GiftActivity.this, "信息提示", msg);
                                        dismissDialog();
                                    }

                                    @Override
                                    public void onSuccess(ResultPrize<ScoreOrderResultBean> result) {
                                        // Saved for the dispensing result handlers, which report
                                        // against this order and display its score and time.
                                        order_no = result.data.getOrder_no();
                                        cash_dispensing_score = result.data.getScore();
                                        score_time = result.data.getDate_time();
                                        // Asks the dispenser, through the bus, for score/1000
                                        // notes. The loading dialog stays up until one of the
                                        // dispensing result events dismisses it, and
                                        // get_member_info reloads the reduced score.
                                        RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_DISPENSE_BY_AMOUNT, score/1000));
                                        get_member_info();
                                    }
                                });
                    }
                });
    }


    /**
     * Reports a dispensing result for the current order_no, with status 1 for a full payout and -1
     * for partial or failed ones. Server errors only show a toast, and success needs no action.
     */
    private void cash_dispensing_status(int status, String log_text,int banknote_num) {
        Api.getInstance().score_down_result(GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()), status, order_no, log_text, banknote_num)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserverPrize<ResultPrize>() {
                    @Override
                    public void onError(int code, String msg) {
                        DialogUtils.INSTANCE.showMsgToast(GiftActivity.this, "信息提示", msg);
                    }

                    @Override
                    public void onSuccess(ResultPrize result) {

                    }
                });
    }

    // tokenLoseEfficacy token失效
    private void tokenLoseEfficacy(String msg) {
        // Same cleanup as the idle timeout, plus a toast and a jump to LoginActivity.
        InitApp.deleteKey("logging_status");
        InitApp.deleteKey("access_token");
        InitApp.deleteKey("score");
        InitApp.deleteKey("phone");

        RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_USER_LOGOUT));

        dataBinding.topVv.llIntegral.setVisibility(View.GONE);
        dataBinding.topVv.ivIntegral.setVisibility(View.GONE);
        dataBinding.topVv.ivId.setVisibility(View.GONE);
        dataBinding.topVv.llId.setVisibility(View.GONE);
        dataBinding.topVv.backButton.setVisibility(View.GONE);
        dataBinding.topVv.tvLogOut.setVisibility(View.VISIBLE);

        // token失效时使用Toast提示
        DialogUtils.INSTANCE.showMsgToast(this, "信息提示", msg);
        
        // 跳转登录界面
        Intent loginIntent = new Intent(InitApp.getAppContext(), LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginIntent);

        MessagePusher.Companion.getInstance(GiftActivity.this).unsubscribeUserChannel();
    }
}
