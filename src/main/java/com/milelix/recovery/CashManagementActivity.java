/*
 * Runs the cash screen, where a logged-in member can insert banknotes to credit their account or
 * withdraw the balance as banknotes in steps of 1000. The button handlers check the stored login
 * flag and whether a device is connected, call the server through Api, and start the note devices
 * by posting RxBusBean events. Results come back as RxBus events, handled by the subscription set
 * up in initView, which opens and closes the progress dialogs and the deposit dialog and reports
 * how dispensing went. A withdrawal runs in order: machine_setting checks the note stock,
 * score_down creates an order whose number, score and time are kept in fields, a dispense event is
 * posted, and a later success, partial or failure event reports the outcome against that order.
 * Login state lives in InitApp keys shared with other screens; the idle timer, token expiry, the
 * logout confirmation and onDestroy all clear those keys, and all but onDestroy also post a logout
 * event.
 */
package com.milelix.recovery;

import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.milelix.recovery.CashDispenserServise.CashDispenserServise;
import com.milelix.recovery.MoneyServise.MoneyDeviceService;
import com.milelix.recovery.api.Api;
import com.milelix.recovery.api.BaseObserverPrize;
import com.milelix.recovery.api.ResultPrize;
import com.milelix.recovery.base.BaseActivity;
import com.milelix.recovery.bean.MachineBean;
import com.milelix.recovery.bean.MemberInfoBean;
import com.milelix.recovery.bean.RxBusBean;
import com.milelix.recovery.bean.ScoreOrderResultBean;
import com.milelix.recovery.databinding.ActivityCashManagementBinding;
import com.milelix.recovery.dialog.CashDispensingDialog;
import com.milelix.recovery.dialog.ConfirmExchangeDialog;
import com.milelix.recovery.dialog.CopyDialog;
import com.milelix.recovery.utils.DialogUtils;
import com.milelix.recovery.utils.GetAndroidUniqueMark;
import com.milelix.recovery.utils.RxBus;
import com.milelix.recovery.viewModel.MainViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import rx.subscriptions.CompositeSubscription;

public class CashManagementActivity extends BaseActivity<MainViewModel, ActivityCashManagementBinding> {


    /**
     * 闲置超时时间（毫秒）
     */
    private static final long IDLE_TIMEOUT_MS = 60 * 1000;
    /**
     * The timer ticks once a second, but onTick does nothing, so only the end of the full 60
     * seconds has any effect.
     */
    private static final long IDLE_TICK_MS = 1 * 1000;
    /**
     * The deposit dialog that is open, if any; it is null until an ACTIVATE_THE_CASH_MACHINE event
     * creates one and again after its submit button or a new insert-cash tap, and while it is set
     * a second activation event does not open another.
     */
    private CopyDialog currentCopyDialog = null;
    /**
     * 空闲检测倒计时
     */
    private CountDownTimer idleTimer;
    /**
     * Member balance as last returned by get_member_info; it stays 0 until that request succeeds,
     * and a withdrawal briefly rounds it down to whole thousands.
     */
    private int score;

    /**
     * Holds both RxBus subscriptions made in initView so onDestroy can end them with one
     * unsubscribe.
     */
    private CompositeSubscription mEventSubscription = new CompositeSubscription();

    /**
     * 启动空闲计时器
     */
    private void startIdleTimer() {
        // 取消已存在的计时器
        if (idleTimer != null) {
            // Cancelling first means only one countdown is ever live; without it every touch would
            // leave an older timer running that would still log the member out.
            idleTimer.cancel();
        }

        // 创建新的计时器
        idleTimer = new CountDownTimer(IDLE_TIMEOUT_MS, IDLE_TICK_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 倒计时进行中，不需要处理
            }

            @Override
            public void onFinish() {
                // Timeout logout: removes the four stored login keys, so every later
                // logging_status check in this class treats the member as logged out.
                InitApp.deleteKey("logging_status");
                InitApp.deleteKey("access_token");
                InitApp.deleteKey("score");
                InitApp.deleteKey("phone");
                // 发送用户登出事件
                RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_USER_LOGOUT));

                // 恢复UI显示为未登录状态
                dataBinding.topVv.llIntegral.setVisibility(View.GONE);
                // Hides the logged-in header items and shows the logged-out text, the same header
                // state that initView and onResume pick when logging_status is false.
                dataBinding.topVv.ivIntegral.setVisibility(View.GONE);
                dataBinding.topVv.ivId.setVisibility(View.GONE);
                dataBinding.topVv.llId.setVisibility(View.GONE);
                dataBinding.topVv.backButton.setVisibility(View.GONE);
                dataBinding.topVv.tvLogOut.setVisibility(View.VISIBLE);

                // 取消消息数据推送
                MessagePusher.Companion.getInstance(CashManagementActivity.this).unsubscribeUserChannel();

                // 取消顾客提示
                if (currentCopyDialog != null) {
                    // The deposit dialog is dismissed but the field keeps its reference, so the
                    // null check on ACTIVATE_THE_CASH_MACHINE still sees it until an insert-cash
                    // tap clears it.
                    currentCopyDialog.dismiss();
                }
                dismissDialog();

            }
        };
        // Counting starts from now; startIdleTimer is called from initView, onResume,
        // dispatchTouchEvent and several event handlers, and each call restarts the full minute.
        idleTimer.start();
    }

    /**
     * 重置空闲计时器
     * 在用户有交互行为时调用
     */
    private void resetIdleTimer() {
        // Restarting is enough, because startIdleTimer cancels the old countdown before creating
        // the new one.
        startIdleTimer();
    }

    /**
     * 重写触摸事件分发，用于检测用户交互
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 按下触摸时，重置空闲计时器
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN restarts the timer, so a long drag counts as one interaction. The
            // event is still passed on to super, so touch handling is unchanged.
            resetIdleTimer();
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected int initLayout() {
        return R.layout.activity_cash_management;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected MainViewModel initViewModel() {
        // No view model is supplied; this screen uses only the data binding and direct Api calls.
        return null;
    }

    @Override
    protected void initView() {
        dataBinding.topVv.backButton.setOnClickListener(view -> finish());
        // Makes the shared top bar transparent so the animated banknote image behind it shows
        // through.
        dataBinding.topVv.topLyF.setBackgroundResource(R.color.transparent);
        Glide.with(CashManagementActivity.this)
                .load(R.mipmap.ic_banknote_animation)
                .into(dataBinding.ivBanknoteAnimation);

        // The header is first set from the stored login flag and stored values; get_member_info at
        // the end of initView later replaces the balance and phone with server data.
        if (InitApp.getBoolean("logging_status", false)) {
            dataBinding.topVv.llIntegral.setVisibility(View.VISIBLE);
            dataBinding.topVv.llId.setVisibility(View.VISIBLE);
            dataBinding.topVv.ivIntegral.setVisibility(View.VISIBLE);
            dataBinding.topVv.ivId.setVisibility(View.VISIBLE);
            dataBinding.topVv.backButton.setVisibility(View.VISIBLE);
            dataBinding.topVv.tvLogOut.setVisibility(View.GONE);
            // The stored score is read as a float, so it shows with a decimal part, for example
            // 2500.0, until the server value replaces it with an integer.
            dataBinding.topVv.tvIntegral.setText(InitApp.getFloat("score", 0) + "");
            dataBinding.topVv.tvId.setText("" + InitApp.getString("phone", ""));
        } else {
            dataBinding.topVv.llIntegral.setVisibility(View.GONE);
            dataBinding.topVv.llId.setVisibility(View.GONE);
            dataBinding.topVv.ivIntegral.setVisibility(View.GONE);
            dataBinding.topVv.ivId.setVisibility(View.GONE);
            dataBinding.topVv.backButton.setVisibility(View.GONE);
            dataBinding.topVv.tvLogOut.setVisibility(View.VISIBLE);
        }

        // Each cash button is shown unless its stored switch is set to something other than 1; a
        // missing key defaults to 1, which shows it.
        if (InitApp.getInt("openScreIn", 1) == 1) {
            // 显示（入账）
            dataBinding.tvInsertCash.setVisibility(View.VISIBLE);
        } else {
            // 隐藏（入账）
            dataBinding.tvInsertCash.setVisibility(View.GONE);
        }
        if (InitApp.getInt("openScreOut", 1) == 1) {
            // 显示（出钞）
            dataBinding.tvCashDispensing.setVisibility(View.VISIBLE);
        } else {
            // 隐藏（出钞）
            dataBinding.tvCashDispensing.setVisibility(View.GONE);
        }

        // Back button in the logged-in header: asks for confirmation and, on the submit choice,
        // opens the login screen and clears the session.
        dataBinding.topVv.backButton.setOnClickListener(view -> {
            ConfirmExchangeDialog dialog = new ConfirmExchangeDialog(this, "是否退出登錄", "取消", "確定");
            dialog.setOnToActionListener(new ConfirmExchangeDialog.OnToActionListener() {
                @Override
                public void toCancel() {

                }

                @Override
                public void toSumbit() {
                    // The login screen is started before the keys are removed, and this activity
                    // is not finished, so it stays below the login screen.
                    CashManagementActivity.this.startActivity(new Intent(CashManagementActivity.this, LoginActivity.class));
                    InitApp.deleteKey("logging_status");
                    InitApp.deleteKey("access_token");
                    InitApp.deleteKey("score");
                    InitApp.deleteKey("phone");
                    // 发送用户登出事件
                    RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_USER_LOGOUT));
                    // 取消消息数据推送
                    MessagePusher.Companion.getInstance(CashManagementActivity.this).unsubscribeUserChannel();
                }
            });
            dialog.show();
        });


        // The logged-out header text only opens the login screen; it changes no stored state.
        dataBinding.topVv.tvLogOut.setOnClickListener(view -> {
            startActivity(new Intent(CashManagementActivity.this, LoginActivity.class));
        });

        // Deposit start: needs both the login flag and a connected note acceptor, and otherwise
        // shows a message and does nothing else.
        dataBinding.tvInsertCash.setOnClickListener(view -> {
            if (InitApp.getBoolean("logging_status", false)) {

                // 检查进钞机是否已连接
                if (MoneyDeviceService.getInstance() != null && MoneyDeviceService.getInstance().isConnected()) {
                    // Clearing the reference lets the coming ACTIVATE_THE_CASH_MACHINE event build
                    // a fresh deposit dialog even if an old one was only dismissed.
                    currentCopyDialog = null;
                    // This progress dialog stays up until an ACTIVATE_THE_CASH_MACHINE or
                    // DISABLE_THE_CASH_MACHINE event dismisses it.
                    showDialog("進鈔機啟動中，請稍後");
                    // The login event is how this screen asks for the note acceptor to start; the
                    // result comes back as ACTIVATE_THE_CASH_MACHINE.
                    RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_USER_LOGIN));
                } else {
                    DialogUtils.INSTANCE.showMsgToast(this, "信息提示", "進鈔機未連接");
                }
            } else {
                DialogUtils.INSTANCE.showMsgToast(this, "信息提示", "請先登錄");
            }
        });
        // Withdrawal start: login flag, then dispenser connection, then a minimum balance of 1000,
        // each checked in turn before any server call.
        dataBinding.tvCashDispensing.setOnClickListener(view -> {
            if (InitApp.getBoolean("logging_status", false)) {
                // 检查出钞机是否已连接
                if (!CashDispenserServise.isConnected()) {
                    DialogUtils.INSTANCE.showMsgToast(CashManagementActivity.this, "错误提示", "出鈔機未連接，請檢查 USB 連接");
                    return;
                }
                // Uses the cached balance from get_member_info; if that request has not yet
                // succeeded the balance is 0 and the withdrawal is refused.
                if (score < 1000) {
                    DialogUtils.INSTANCE.showMsgToast(CashManagementActivity.this, "信息提示", "餘額不足1000，無法出鈔");
                    return;
                }
                //获取机器数据
                Api.getInstance().machine_setting(GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()), 1).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserverPrize<ResultPrize<MachineBean>>() {
                            @Override
                            public void onError(int httpCode, String message) {
                                DialogUtils.INSTANCE.showMsgToast(CashManagementActivity.this, "信息提示", message);
                            }

                            @Override
                            public void onSuccess(ResultPrize<MachineBean> prize) {
                                // Each note is worth 1000, so the notes needed are score / 1000
                                // with integer division. For example, a balance of 2750 needs 2
                                // notes, and a stock of 1 refuses the withdrawal.
                                if (prize.data.getBanknote_num() < (score / 1000)) {
                                    DialogUtils.INSTANCE.showMsgToast(CashManagementActivity.this, "信息提示", "出鈔機鈔票不足，請聯繫管理人員");
                                    return;
                                }
                                // Rounds the balance down to whole thousands before ordering, so
                                // 2750 becomes 2000; the 750 left over stays on the account and
                                // comes back with the next refresh.
                                score = (score / 1000) * 1000;
                                // The dispensing progress dialog is closed by an error here, or
                                // later by a CASH_DISPENSING_SUCCESSFUL, PARTIAL_CASH_DISPENSING
                                // or CASH_DISPENSING_FAILED event.
                                showDialog("正在出鈔，請稍候...");
                                Api.getInstance().score_down(GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()), score)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseObserverPrize<ResultPrize<ScoreOrderResultBean>>() {
                                            @Override
                                            public void onError(int httpCode, String message) {
                                                DialogUtils.INSTANCE.showMsgToast(CashManagementActivity.this, "信息提示", message);
                                                dismissDialog();
                                            }

                                            @Override
                                            public void onSuccess(ResultPrize<ScoreOrderResultBean> prize) {


                                                // Order details are kept in fields because the
                                                // dispensing result arrives later as a separate
                                                // event; cash_dispensing_status sends order_no and
                                                // CashDispensingDialog shows the score and time.
                                                order_no = prize.data.getOrder_no();
                                                cash_dispensing_score = prize.data.getScore();
                                                score_time = prize.data.getDate_time();
                                                // The dispense event carries the note count,
                                                // recomputed from the rounded score; for example
                                                // 2000 gives 2.
                                                RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_DISPENSE_BY_AMOUNT, (score / 1000)));
                                                // Reloads the balance from the server so the header
                                                // and the score field show what is left after the
                                                // order.
                                                get_member_info();
                                            }
                                        });


                            }
                        });

            } else {
                DialogUtils.INSTANCE.showMsgToast(this, "信息提示", "請先登錄");
            }
        });

        // 订阅RxBus事件
        mEventSubscription.add(RxBus.getInstance()
                .toObservable(RxBusBean.class)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(rxBusBean -> {
                    // Exceptions in the dispatch are caught and logged so that a bad event does
                    // not reach the error handler, which in RxJava would end the subscription.
                    // Work posted with runOnUiThread runs later on the main thread, outside this
                    // try.
                    try {
                        // 用户登录成功，重置闲置检测
                        if (rxBusBean.rxBusType == RxBusBean.LOGIN_SUCCESSFULLY) {
                            // The subscription is not observed on the main thread, so each UI
                            // change or timer restart is posted with runOnUiThread.
                            runOnUiThread(() -> {
                                resetIdleTimer();

                            });
                            return; // 登录成功后直接返回，因为此时没有其他相关操作
                        }

                        if (rxBusBean.rxBusType == RxBusBean.TYPE_MONEY_SUCCESS) {
                            runOnUiThread(() -> {
                                // After a deposit the balance is reloaded, and the amount in the
                                // event is added to the open deposit dialog's running total.
                                get_member_info();
                                DialogUtils.INSTANCE.showMsgToast(this, "信息提示", "入帳成功");
                                resetIdleTimer();
                                if (currentCopyDialog != null) {
                                    currentCopyDialog.addAmount(rxBusBean.getTotalAmount());
                                }
                            });


                        } else if (rxBusBean.rxBusType == RxBusBean.TYPE_GRID_BOARD_CONNECTED) {
                            // Grid board connection events are logged only; errors and heartbeat
                            // loss also show a message but start no other action.
                            Log.d("TAG", "格子板连接成功");

                        } else if (rxBusBean.rxBusType == RxBusBean.TYPE_GRID_BOARD_ERROR) {
                            Log.e("TAG", "格子板连接错误");
                            runOnUiThread(() -> {
                                DialogUtils.INSTANCE.showMsgToast(CashManagementActivity.this, "信息提示", "格子板連接錯誤");
                            });

                        } else if (rxBusBean.rxBusType == RxBusBean.TYPE_GRID_BOARD_HEARTBEAT_DISCONNECTED) {
                            Log.e("TAG", "格子板心跳断开，正在尝试重新连接...");
                            runOnUiThread(() -> {
                                DialogUtils.INSTANCE.showMsgToast(CashManagementActivity.this, "信息提示", "格子板連接斷開，正在嘗試重新連接...");
                            });


                        } else if (rxBusBean.rxBusType == RxBusBean.TYPE_ACCOUNT_FAILURE) {
                            // A failed deposit shows a message and restarts the idle countdown;
                            // the deposit dialog stays open.
                            runOnUiThread(() -> {
                                DialogUtils.INSTANCE.showMsgToast(this, "信息提示", "入帳失敗");
                            });
                            runOnUiThread(() -> {
                                resetIdleTimer();

                            });

                        } else if (rxBusBean.rxBusType == RxBusBean.TYPE_OPEN_ALL_GRIDS_SUCCESS) {
                            runOnUiThread(() -> {
                                DialogUtils.INSTANCE.showMsgToast(this, "信息提示", "所有格子已打開完成");
                            });
                            runOnUiThread(() -> {
                                resetIdleTimer();

                            });

                        } else if (rxBusBean.rxBusType == RxBusBean.TOKEN_LOCE_EFFICACY) {
                            runOnUiThread(() -> {
                                // Server-side token loss clears the session and opens the login
                                // screen through tokenLoseEfficacy.
                                tokenLoseEfficacy("您的賬號已下線，請重新登錄。");
                            });
                            runOnUiThread(() -> {
                                resetIdleTimer();

                            });

                        } else if (rxBusBean.rxBusType == RxBusBean.CASH_DISPENSING_SUCCESSFUL) {
                            runOnUiThread(() -> {
                                DialogUtils.INSTANCE.showMsgToast(this, "信息提示", rxBusBean.logText);
                                dismissDialog();
                                // Full dispense: reports status 1 with the device's text and note
                                // count for the saved order, then shows the result dialog with the
                                // order's score and time.
                                cash_dispensing_status(1, rxBusBean.logText, rxBusBean.banknote_num);
                                resetIdleTimer();
                                new CashDispensingDialog(this, cash_dispensing_score, score_time).show();
                            });

                        } else if (rxBusBean.rxBusType == RxBusBean.PARTIAL_CASH_DISPENSING) {
                            runOnUiThread(() -> {
                                dismissDialog();
                                // Partial dispense is reported with status -1 but keeps the actual
                                // note count and still shows the result dialog.
                                cash_dispensing_status(-1, rxBusBean.logText, rxBusBean.banknote_num);
                                resetIdleTimer();
                                new CashDispensingDialog(this, cash_dispensing_score, score_time).show();
                            });
                        } else if (rxBusBean.rxBusType == RxBusBean.CASH_DISPENSING_FAILED) {
                            runOnUiThread(() -> {
                                dismissDialog();
                                resetIdleTimer();
                                // A failure is reported as status -1 with 0 notes only when the
                                // event carries text; with no text nothing is sent, and no result
                                // dialog is shown in either case.
                                if (rxBusBean.logText != null && !"".equals(rxBusBean.logText)) {
                                    cash_dispensing_status(-1, rxBusBean.logText, 0);
                                }
                            });

                        } else if (rxBusBean.rxBusType == RxBusBean.ACTIVATE_THE_CASH_MACHINE) {
                            runOnUiThread(() -> {
                                dismissDialog();
                                // Only one deposit dialog is created per activation; the null
                                // check ignores repeated activation events while one is open.
                                if (currentCopyDialog == null) {
                                    currentCopyDialog = new CopyDialog(this);
                                    currentCopyDialog.setOnToActionListener(new CopyDialog.OnToActionListener() {
                                        @Override
                                        public void toSumbit() {
                                            // 发送用户登出事件
                                            RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_USER_LOGOUT));
                                            showDialog("進鈔機關閉中，請稍後");
                                            currentCopyDialog = null;
                                        }
                                    });
                                    // The deposit total kept by CopyDialog is reset before
                                    // showing, so amounts from a previous deposit do not carry
                                    // over.
                                    CopyDialog.resetAmount();
                                    currentCopyDialog.show();
                                }
                            });


                        } else if (rxBusBean.rxBusType == RxBusBean.DISABLE_THE_CASH_MACHINE) {
                            runOnUiThread(() -> {

                                // Acceptor shutdown finished: only the closing progress dialog is
                                // removed.
                                dismissDialog();
                            });

                        }
                    } catch (Exception e) {
                        Log.e("TAG", "RxBus处理消息异常: " + e.getMessage(), e);
                    }
                }, throwable -> {
                    Log.e("TAG", "RxBus订阅异常: " + throwable.getMessage(), throwable);
                }));

        mEventSubscription.add(RxBus.getInstance()
                .toObservable(Integer.class)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(result -> {
                    try {
                        // Only the value 444 is acted on; the activity finishes once, because a
                        // repeat arriving while it is already finishing is ignored.
                        if (result == 444) {
                            if (!isFinishing()) {
                                runOnUiThread(() -> {
                                    finish();
                                });

                            }
                        }
                    } catch (Exception e) {
                        Log.e("TAG", "RxBus Integer处理异常: " + e.getMessage(), e);
                    }
                }, throwable -> {
                    Log.e("TAG", "RxBus Integer订阅异常: " + throwable.getMessage(), throwable);
                }));


        // 启动闲置检测计时器
        startIdleTimer();
        // Starts the first idle countdown and loads the balance once the views and listeners are
        // ready.
        get_member_info();

    }

    private String order_no;
    private int cash_dispensing_score;
    private String score_time;

    /**
     * 获取用户信息
     */
    private void get_member_info() {
        // Without the login flag no request is made, so score and the header keep their current
        // values.
        if (!InitApp.getBoolean("logging_status", false)) {
            return;
        }
        // Errors are ignored, and a response with null data leaves score unchanged; only a
        // successful response with data updates score and the header.
        Api.getInstance().get_user_info(GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()), 1).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserverPrize<ResultPrize<MemberInfoBean>>() {
                    @Override
                    public void onError(int httpCode, String message) {

                    }

                    @Override
                    public void onSuccess(ResultPrize<MemberInfoBean> prize) {
                        MemberInfoBean data = prize.data;
                        if (data != null) {
                            score = data.getScore();
                            dataBinding.topVv.tvIntegral.setText(score + "");
                            dataBinding.topVv.tvId.setText(data.getPhone() + "");
                        }


                    }
                });
    }

    /**
     * 出钞修改状态
     */
    private void cash_dispensing_status(int status, String failure_causes, int banknote_num) {
        // Sends the dispensing outcome for the order_no of the last successful score_down. A failed
        // report is shown, as the other requests' errors are.
        Api.getInstance().score_down_result(GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()),
                        status, order_no, failure_causes, banknote_num).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserverPrize<ResultPrize>() {
                    @Override
                    public void onError(int httpCode, String message) {
                        // A failed report only shows the server's message; the order is not sent
                        // again.
                        DialogUtils.INSTANCE.showMsgToast(CashManagementActivity.this, "信息提示", message);
                    }

                    // A successful report needs no action, because the screen was already updated
                    // when the dispensing event arrived.
                    @Override
                    public void onSuccess(ResultPrize prize) {

                    }
                });
    }

    /**
     * 令牌失效
     */
    private void tokenLoseEfficacy(String message) {
        // Clears the same four keys as the idle timeout, so every later login check fails until
        // the member logs in again.
        InitApp.deleteKey("logging_status");
        InitApp.deleteKey("access_token");
        InitApp.deleteKey("score");
        InitApp.deleteKey("phone");
        // 发送用户登出事件
        RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_USER_LOGOUT));

        // 恢复UI显示为未登录状态
        dataBinding.topVv.llIntegral.setVisibility(View.GONE);
        dataBinding.topVv.ivIntegral.setVisibility(View.GONE);
        dataBinding.topVv.ivId.setVisibility(View.GONE);
        dataBinding.topVv.llId.setVisibility(View.GONE);
        dataBinding.topVv.backButton.setVisibility(View.GONE);
        dataBinding.topVv.tvLogOut.setVisibility(View.VISIBLE);
        // The message is shown first, and then the login screen is started from the application
        // context with FLAG_ACTIVITY_NEW_TASK; this activity is not finished.
        DialogUtils.INSTANCE.showMsgToast(this, "信息提示", message);
        Intent intent = new Intent(InitApp.getAppContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // 取消消息数据推送
        MessagePusher.Companion.getInstance(CashManagementActivity.this).unsubscribeUserChannel();
    }


    @Override
    protected void showError(Object errorMsg) {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the header choice from initView so that a login or logout made on another screen
        // shows here on return; the phone falls back to the label text when none is stored.
        if (InitApp.getBoolean("logging_status", false)) {
            dataBinding.topVv.llIntegral.setVisibility(View.VISIBLE);
            dataBinding.topVv.llId.setVisibility(View.VISIBLE);
            dataBinding.topVv.ivIntegral.setVisibility(View.VISIBLE);
            dataBinding.topVv.ivId.setVisibility(View.VISIBLE);
            dataBinding.topVv.tvLogOut.setVisibility(View.GONE);
            dataBinding.topVv.tvIntegral.setText(InitApp.getFloat("score", 0) + "");
            dataBinding.topVv.tvId.setText(InitApp.getString("phone", "賬號:") + "");
            dataBinding.topVv.backButton.setVisibility(View.VISIBLE);
        } else {
            dataBinding.topVv.llIntegral.setVisibility(View.GONE);
            dataBinding.topVv.llId.setVisibility(View.GONE);
            dataBinding.topVv.ivIntegral.setVisibility(View.GONE);
            dataBinding.topVv.ivId.setVisibility(View.GONE);
            dataBinding.topVv.backButton.setVisibility(View.GONE);
            dataBinding.topVv.tvLogOut.setVisibility(View.VISIBLE);
        }

        // 恢复时重新启动计时器
        startIdleTimer();
        // Returning to the screen restarts the idle minute and reloads the balance from the
        // server.
        get_member_info();

    }


    @Override
    protected void onDestroy() {
        // The timer is cancelled and cleared so that its onFinish cannot touch the views of a
        // destroyed activity.
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer = null;
        }

        // 取消事件订阅
        if (mEventSubscription != null && !mEventSubscription.isUnsubscribed()) {
            // Ends both RxBus subscriptions so that events posted after destruction no longer
            // reach this activity.
            mEventSubscription.unsubscribe();
        }
        // Leaving this screen ends the session: the login keys are removed here even when no
        // logout event was posted.
        InitApp.deleteKey("logging_status");
        InitApp.deleteKey("access_token");
        InitApp.deleteKey("score");
        InitApp.deleteKey("phone");
        // Releases the message pusher, not just the user channel that the logout paths unsubscribe
        // from.
        MessagePusher.Companion.getInstance(CashManagementActivity.this).destroy();
        super.onDestroy();
    }
}
