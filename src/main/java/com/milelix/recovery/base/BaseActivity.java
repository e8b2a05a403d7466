package com.milelix.recovery.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.milelix.recovery.utils.ActivityUtil;
import com.milelix.recovery.utils.CommandLogOverlayManager;
import com.milelix.recovery.view.LoadingDialog;

/**
 * Every screen but the dispenser test screen: binds its layout into dataBinding, then builds its
 * views and data. The command log button is attached to the screen each time it resumes, and the
 * resumed screen is the top one that ActivityUtil hands out.
 */
public abstract class BaseActivity<VM extends BaseViewModel, B extends ViewDataBinding> extends AppCompatActivity {

    protected B dataBinding;
    protected VM viewModel;
    private LoadingDialog loadingDialog;

    protected abstract int initLayout();

    protected abstract VM initViewModel();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void showError(Object errorMsg);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding is set before initViewModel, initView and initData, so subclasses can use
        // dataBinding in all three.
        dataBinding = DataBindingUtil.setContentView(this, initLayout());
        viewModel = initViewModel();
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so a screen that is returned to becomes the top one again.
        ActivityUtil.getInstance().setTopActivity(this);
        CommandLogOverlayManager.getInstance().attach(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away, which stops it from outliving the
        // screen.
        dismissDialog();
        super.onDestroy();
    }

    /**
     * Shows the one loading dialog of this screen with the given message.
     */
    protected void showDialog(String message) {
        // Created on first use and reused afterwards. The message is updated even when the dialog
        // is already showing.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setLoadingMsg(message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
