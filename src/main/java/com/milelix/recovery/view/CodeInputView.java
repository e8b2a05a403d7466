/*
 * Builds a horizontal row of single-digit boxes for entering a numeric code, each with a rounded
 * outline. init creates every box first and then wires the listeners, so each box can find its
 * neighbours by index in the shared editTextList. Typing a digit moves focus to the next box, and
 * pressing delete in an empty box moves focus back. Once every box holds exactly one character,
 * the registered listener receives the joined code. clearCode empties all boxes and returns focus
 * to the first one.
 */
package com.milelix.recovery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class CodeInputView extends LinearLayout {
    // 配置参数
    private int itemSize = 120;        // 单个输入框大小（px）
    /**
     * Applied as both the left and right margin, so two neighbouring boxes sit 16 + 16 = 32 px
     * apart.
     */
    private int itemMargin = 16;       // 输入框间距（px）
    private int radius = 16;           // 圆角半径（px）
    private int strokeColor = 0xFFAAAAAA; // 描边颜色（浅灰）
    private int textSize = 48;         // 文字大小（sp）
    /**
     * Sets how many boxes init creates, and CODE_COUNT - 1 is the last index, where forward focus
     * moves stop.
     */
    private static final int CODE_COUNT = 4; // 4个输入框

    /**
     * Holds the boxes in display order; a box's position here is the index its listeners use to
     * find its neighbours.
     */
    private List<EditText> editTextList = new ArrayList<>();
    /**
     * Stays null until it is set; the text watcher checks for null before calling it.
     */
    private OnCodeCompleteListener listener;

    public interface OnCodeCompleteListener {
        void onComplete(String code);
    }

    public void setOnCodeCompleteListener(OnCodeCompleteListener listener) {
        this.listener = listener;
    }

    public CodeInputView(Context context) {
        super(context);
        init();
    }

    public CodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CodeInputView(Context context, AttributeSet attrs, int def) {
        super(context, attrs, def);
        init();
    }

    /**
     * Every box must exist before bindInputLogic runs, because each listener looks up the box
     * before or after it by index.
     */
    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        // 初始化4个输入框
        for (int i = 0; i < CODE_COUNT; i++) {
            EditText editText = createSingleEditText();
            editTextList.add(editText);
            addView(editText);
        }

        // 绑定自动跳转逻辑
        bindInputLogic();
    }

    /**
     * 创建单个输入框
     */
    private EditText createSingleEditText() {
        // The one-character length filter set below is what lets afterTextChanged and
        // isAllInputComplete treat a length of 1 as a filled box.
        EditText editText = new EditText(getContext());
        // 1. 基础样式设置
        LayoutParams lp = new LayoutParams(itemSize, itemSize);
        lp.setMargins(itemMargin, 0, itemMargin, 0);
        editText.setLayoutParams(lp);
        editText.setMaxLines(1);
        editText.setTextSize(textSize);
        editText.setGravity(Gravity.CENTER); // 文字居中
        editText.setInputType(InputType.TYPE_CLASS_NUMBER); // 纯数字输入
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)}); // 单个字符
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT); // 键盘显示“下一项”

        // 2. 圆角描边背景
        RoundBorderDrawable roundBg = new RoundBorderDrawable(radius, strokeColor);
        editText.setBackground(roundBg);

        return editText;
    }

    /**
     * 自动跳转核心逻辑
     */
    private void bindInputLogic() {
        for (int i = 0; i < editTextList.size(); i++) {
            EditText currentEdit = editTextList.get(i);
            // Copied into an effectively final local so the anonymous listeners below capture this
            // box's own index.
            int currentIndex = i;

            // 输入监听：自动跳下一个
            currentEdit.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // 输入内容后，跳转下一个焦点
                    if (s.length() == 1 && currentIndex < CODE_COUNT - 1) {
                        // Only boxes before the last one advance; with four boxes, filling index 3
                        // leaves focus where it is.
                        editTextList.get(currentIndex + 1).requestFocus();
                    }
                    // 输入完成，回调完整验证码
                    if (isAllInputComplete() && listener != null) {
                        // This check runs after every change in any box, so the listener fires
                        // again each time the code becomes full, for example after a digit is
                        // deleted and retyped.
                        listener.onComplete(getFullCode());
                    }
                }
            });

            // 删除按键：返回上一个输入框
            currentEdit.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down half of delete is handled, so one press moves focus at
                    // most once.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Delete in a non-empty box returns false and is left to the EditText,
                        // which removes the digit. Example: the boxes hold '1', '2' and '', and
                        // the third has focus; delete moves focus to the second box with the
                        // cursor after '2', and the event is consumed.
                        if (currentEdit.getText().length() == 0 && currentIndex > 0) {
                            EditText prevEdit = editTextList.get(currentIndex - 1);
                            prevEdit.requestFocus();
                            prevEdit.setSelection(prevEdit.getText().length());
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    // 获取完整验证码（示例：4个输入框返回"1234"）
    public String getFullCode() {
        // Joins the box contents in list order; empty boxes add nothing, so '1', '', '3', '' gives
        // "13".
        StringBuilder code = new StringBuilder();
        for (EditText et : editTextList) {
            code.append(et.getText().toString());
        }
        return code.toString();
    }

    // 判断所有输入框是否填满
    private boolean isAllInputComplete() {
        for (EditText et : editTextList) {
            // Any box whose length is not exactly 1 makes the code incomplete.
            if (et.getText().toString().length() != 1) {
                return false;
            }
        }
        return true;
    }

    // 清空输入框
    public void clearCode() {
        for (EditText et : editTextList) {
            et.setText("");
        }
        // Each setText above also runs that box's watcher, which does not advance focus because
        // the text is now empty.
        editTextList.get(0).requestFocus();
    }

    /**
     * 圆角描边 Drawable（仅描边）
     */
    private static class RoundBorderDrawable extends Drawable {
        private int radius;
        private Paint strokePaint;
        private RectF rectF;

        public RoundBorderDrawable(int radius, int strokeColor) {
            this.radius = radius;
            // 描边画笔
            strokePaint = new Paint();
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(3);
            strokePaint.setStyle(Paint.Style.STROKE); // 仅描边
            strokePaint.setAntiAlias(true);

            // Allocated once and refilled from the current bounds on every draw call.
            rectF = new RectF();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // 使用实际布局边界
            rectF.set(getBounds());
            // 无填充，按圆角半径画描边
            canvas.drawRoundRect(rectF, radius, radius, strokePaint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT; // 支持透明背景
        }
    }
}
