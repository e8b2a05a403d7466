/*
 * Shows a running total of inserted money in a centred dialog that cannot be closed by touching
 * outside it. The total lives in a static field, so every instance shares it, and it survives
 * dismissal until resetAmount or setAmount replaces it; getTotalAmount reads it with no instance
 * needed. addAmount refreshes the text at once when the view exists, and onCreate shows the
 * current total when the dialog first appears. Both buttons dismiss the dialog and then call the
 * listener's single toSumbit callback.
 */
package com.milelix.recovery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.milelix.recovery.R;

public class CopyDialog extends Dialog {

    private final Context context;

    OnToActionListener onToActionListener;

    private Button btn_accomplish;
    private TextView tv_copy;
    private Button btn_cancel;

    /**
     * Because it is static, a change made through one dialog is seen by the next one, and it
     * starts at 0 only once per class load.
     */
    private static int totalInsertedAmount = 0;

    public void setOnToActionListener(OnToActionListener onToActionListener) {
        this.onToActionListener = onToActionListener;
    }

    public CopyDialog(@NonNull Context context) {
        super(context, R.style.MaterialDesignDialog);
        this.context = context;
    }

    /**
     * This replaces the total but does not refresh the text, so a shown dialog keeps the old
     * figure until addAmount or onCreate runs.
     */
    public void setAmount(int amount) {
        totalInsertedAmount = amount;
    }

    /**
     * For example, a total of 100 plus addAmount(50) gives 150 and the text NT$150; int addition
     * wraps past Integer.MAX_VALUE.
     */
    public void addAmount(int amount) {
        totalInsertedAmount = totalInsertedAmount + amount;
        updateAmountDisplay();
    }

    public static int getTotalAmount() {
        return totalInsertedAmount;
    }

    /**
     * This clears only the field; an open dialog's text stays the same until its next refresh.
     */
    public static void resetAmount() {
        totalInsertedAmount = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_copy);

        tv_copy = findViewById(R.id.tv_copy);

        btn_cancel = findViewById(R.id.btn_cancel);

        btn_accomplish = findViewById(R.id.btn_accomplish);

        btn_accomplish.setOnClickListener(v -> {
            dismiss();
            if (onToActionListener != null) {
                onToActionListener.toSumbit();
            }
        });

        btn_cancel.setOnClickListener(v -> {
            dismiss();
            if (onToActionListener != null) {
                onToActionListener.toSumbit();
            }
        });
        // This shows any total built up before the dialog was created, since earlier addAmount
        // calls found tv_copy null and changed only the field.
        updateAmountDisplay();
        // Only the buttons or the back key close the dialog.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    private void updateAmountDisplay() {
        // tv_copy is null until onCreate runs, so addAmount calls made before then update only the
        // stored total.
        if (tv_copy != null) {
            tv_copy.setText("NT$" + totalInsertedAmount);
        }
    }

    public interface OnToActionListener {

        void toSumbit();
    }
}
