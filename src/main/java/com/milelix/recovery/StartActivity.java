/*
 * Serves as the startup screen: it clears the stored login values, then asks the server for this
 * machine's settings using the device id. On success it stores the score-in and score-out switches
 * and the machine id as openScreIn, openScreOut and apparatusId. It then subscribes the push
 * client to the machine channel and opens either the gift-exchange screen or the cash-management
 * screen before finishing. On failure it only shows the server's message and stays open.
 */
package com.milelix.recovery;

import android.content.Intent;

import com.milelix.recovery.api.Api;
import com.milelix.recovery.api.BaseObserverPrize;
import com.milelix.recovery.api.ResultPrize;
import com.milelix.recovery.base.BaseActivity;
import com.milelix.recovery.bean.MachineBean;
import com.milelix.recovery.databinding.ActivityStartBinding;
import com.milelix.recovery.utils.DialogUtils;
import com.milelix.recovery.utils.GetAndroidUniqueMark;
import com.milelix.recovery.viewModel.MainViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class StartActivity extends BaseActivity<MainViewModel, ActivityStartBinding> {

    @Override
    protected int initLayout() {
        return R.layout.activity_start;
    }

    @Override
    protected MainViewModel initViewModel() {
        // Returns null, so this screen works without a view model.
        return null;
    }

    @Override
    protected void showError(Object errorMsg) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // 每次進入都清空登入狀態，重新取得
        InitApp.deleteKey("logging_status");
        InitApp.deleteKey("access_token");
        InitApp.deleteKey("score");// 首頁餘額顯示
        InitApp.deleteKey("phone");
        this.isMachine_setting();//確認機台設定
    }

    private void isMachine_setting() {
        Api.getInstance().machine_setting(GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()), 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserverPrize<ResultPrize<MachineBean>>() {
                    @Override
                    public void onSuccess(ResultPrize<MachineBean> data) {

                        int open_gift_exchange = data.data.getOpen_gift_exchange();//1 進入禮券兌換，其他進入現金管理
                        InitApp.saveInt("openScreIn", data.data.getOpen_score_in());
                        InitApp.saveInt("openScreOut", data.data.getOpen_score_out());
                        InitApp.saveInt("apparatusId", data.data.getId());
                        //===============訂閱接收後台發送到機台的訊息=========================
                        MessagePusher inst = MessagePusher.Companion.getInstance(StartActivity.this);
                        // The machine-channel subscription runs in the ensureConnected callback,
                        // and navigation below proceeds as soon as that call returns.
                        inst.ensureConnected(() -> {
                            inst.subscribeMachineChannel();
                            return null;
                        });

                        Intent intent;
                        if (open_gift_exchange == 1) {
                            intent = new Intent(InitApp.getAppContext(), GiftActivity.class);
                        } else {
                            intent = new Intent(InitApp.getAppContext(), CashManagementActivity.class);
                        }
                        startActivity(intent);
                        // Finishing removes this screen, so going back from the next screen does
                        // not return here.
                        finish();
                    }

                    @Override
                    public void onError(int code, String message) {
                        // On error the screen stays open and the settings request is not sent
                        // again.
                        DialogUtils.INSTANCE.showMsgToast(StartActivity.this,"信息提示",message);
                    }
                });
    }
}
