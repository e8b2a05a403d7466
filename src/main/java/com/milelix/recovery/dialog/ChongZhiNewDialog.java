/*
 * Shows a dialog in the MaterialDesignDialog style with a given title and body and one button that
 * dismisses it. The two strings are fixed in the constructor, written into the views during
 * onCreate, and then the window is centered and sized to its content.
 */
package com.milelix.recovery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.milelix.recovery.R;

/**
 * A message with a title and one button that closes it.
 */
public class ChongZhiNewDialog extends Dialog {

    private final String title;
    private final String content;

    public ChongZhiNewDialog(@NonNull Context context, String title, String content) {
        super(context, R.style.MaterialDesignDialog);
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before the findViewById calls, or they would return null.
        setContentView(R.layout.dialog_action_chong1);

        TextView titleTv = findViewById(R.id.title_tv);
        TextView contentTv = findViewById(R.id.content_tv);
        TextView sumbitTv = findViewById(R.id.sumbit_tv);
        titleTv.setText(title);
        contentTv.setText(content);
        // The button only dismisses the dialog; other ways of closing follow the dialog's
        // defaults.
        sumbitTv.setOnClickListener(view -> dismiss());

        Window window = getWindow();
        // Window attributes are edited after the content is set, and WRAP_CONTENT in both
        // directions makes the size follow the text rather than the style.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }
}
