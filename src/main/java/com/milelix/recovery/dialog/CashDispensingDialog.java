/*
 * Shows a centred dialog, sized to its content, that reports a cash amount and a time given at
 * construction. onCreate inflates dialog_cash_dispensing, writes both values into their text views
 * with fixed prefixes, and wires the submit button to dismiss the dialog.
 */
package com.milelix.recovery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.milelix.recovery.R;

public class CashDispensingDialog extends Dialog {

    private final Context context;
    OnToActionListener onToActionListener;
    private TextView time_tv;
    private final int amount;
    private final String time;
    private Button sumbit_bt;
    private TextView tvAmount;

    public void setOnToActionListener(OnToActionListener onToActionListener) {
        this.onToActionListener = onToActionListener;
    }

    /**
     * amount and time are final and are read only in onCreate, so they must be known before the
     * dialog is built.
     */
    public CashDispensingDialog(@NonNull Context context, int amount, String time) {
        super(context, R.style.MaterialDesignDialog);
        this.context = context;
        this.amount = amount;
        this.time = time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cash_dispensing);

        tvAmount = findViewById(R.id.tvAmount);

        time_tv = findViewById(R.id.time_tv);


        sumbit_bt = findViewById(R.id.sumbit_bt);

        sumbit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(); // 点击确定按钮关闭对话框
            }
        });

        // The int is appended after the NT$ prefix, so 500 shows as NT$500. A null time string
        // would be printed as the text null.
        tvAmount.setText("NT$" + amount);
        time_tv.setText("出鈔時間：" + time);






        // The window attributes are changed after setContentView so the dialog sits centred and
        // wraps its content instead of taking the size its style gives it.
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

    }

    /**
     * toSumbit takes a boxed Integer, so a caller may pass null.
     */
    public interface OnToActionListener {
        void toSumbit(Integer type);
        void toCancel();
    }
}
