/*
 * Builds a centred confirm/cancel dialog. Its title and two button labels come from constructor
 * strings, and the layout's own text is kept for any string that is null or empty. Each button
 * dismisses the dialog first and then calls toSumbit or toCancel if a listener has been set. The
 * listener is read at click time, so it can be set before or after show().
 */
package com.milelix.recovery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.milelix.recovery.R;

public class ConfirmExchangeDialog extends Dialog {

    private final Context context;
    String title;
    String cancel;
    String sumbit;
    String content;
    OnToActionListener onToActionListener;
    private TextView titleTv;
    private TextView cancelTv;
    private TextView sumbitTv;

    public void setOnToActionListener(OnToActionListener onToActionListener) {
        this.onToActionListener = onToActionListener;
    }

    /**
     * Any of the three strings may be null; onCreate then leaves that view with the text from the
     * layout.
     */
    public ConfirmExchangeDialog(@NonNull Context context, String title, String cancel, String sumbit) {
        super(context, R.style.MaterialDesignDialog);
        this.context = context;
        this.title = title;
        this.cancel = cancel;
        this.sumbit = sumbit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_exchange);

        titleTv = findViewById(R.id.title_tv);
        sumbitTv = findViewById(R.id.sumbit_tv);
        cancelTv = findViewById(R.id.cancel_tv);

        // TextUtils.isEmpty is true for both null and "", so either one keeps the layout's label.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        if (!TextUtils.isEmpty(cancel)) {
            cancelTv.setText(cancel);
        }
        if (!TextUtils.isEmpty(sumbit)) {
            sumbitTv.setText(sumbit);
        }

        // dismiss runs before the callback, and the null check lets the dialog work with no
        // listener at all.
        sumbitTv.setOnClickListener(view -> {
            dismiss();
            if (onToActionListener != null) {
                onToActionListener.toSumbit();
            }
        });

        cancelTv.setOnClickListener(view -> {
            dismiss();
            if (onToActionListener != null) {
                onToActionListener.toCancel();
            }
        });

        // The dialog is centred and wrapped to its content, the same as the other dialogs in this
        // package.
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

    }

    /**
     * toSumbit answers the submit view and toCancel the cancel view; a back press or an outside
     * touch calls neither.
     */
    public interface OnToActionListener {
        void toSumbit();
        void toCancel();
    }
}
