/*
 * Shows a centred, fixed-size loading dialog whose layout is inflated through data binding, with a
 * message line that callers can replace. The constructor does all of the setup, and touching
 * outside the dialog does not dismiss it. setLoadingMsg writes into the bound text view.
 */
package com.milelix.recovery.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.milelix.recovery.R;
import com.milelix.recovery.databinding.DialogLoadingBinding;
import com.milelix.recovery.utils.DensityUtil;

public class LoadingDialog extends Dialog {
    private DialogLoadingBinding binding;
    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.LoadingDialog);

        this.setCanceledOnTouchOutside(false);

        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_loading, null, false);

        this.setContentView(binding.getRoot());

        Window window = this.getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        // 673 and 413 are passed through DensityUtil.dip2px before being stored as the window's
        // pixel width and height.
        params.width = DensityUtil.dip2px(context, 673);
        params.height = DensityUtil.dip2px(context, 413);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    public void setLoadingMsg(String message) {
        // A null or empty message is ignored, so whatever text is already shown stays in place.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        binding.tvMsg.setText(message);
    }
}
