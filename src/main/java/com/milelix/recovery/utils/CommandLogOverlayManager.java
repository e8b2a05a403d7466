/*
 * Shows an invisible 80dp touch target over the top-right corner of one Activity's content.
 * Tapping it opens a fullscreen dialog listing the records of one CommandLogManager channel,
 * chosen by three tabs. attach sets the Activity and adds the target, and detach removes it and
 * closes the dialog. While the dialog is open, a Handler on the Activity's main looper reloads the
 * list and the record count every second. The dialog's views, adapter and refresh callback live in
 * fields that dismissLogDialog clears, so every refresh path checks them for null. The selected
 * tab survives and is shown again next time.
 */
package com.milelix.recovery.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * 指令日志悬浮按钮管理器
 * 在 Activity 上显示一个悬浮按钮，点击弹出指令收发日志面板
 * 面板包含三个 Tab 分别展示格子板、收钞机、出钞机的指令日志
 */
public class CommandLogOverlayManager {

    /**
     * Tab indices, also passed to createTabButton; getCurrentManager maps them to the log
     * channels.
     */
    private static final int TAB_GRID = 0;
    private static final int TAB_MONEY = 1;
    private static final int TAB_DISPENSER = 2;

    /**
     * Set by attach and cleared by detach. updateTabButtonStyle uses it for dp conversion, so tab
     * styling needs an attached Activity.
     */
    private Activity currentActivity;
    private View overlayButton;

    /**
     * Dialog-scoped state, non-null only between showLogDialog and dismissLogDialog.
     */
    private Dialog logDialog;
    private ListView listView;
    private LogAdapter logAdapter;
    /**
     * Handler and self-reposting callback of the one-second refresh; both are null while no
     * refresh is scheduled.
     */
    private Handler refreshHandler;
    private Runnable refreshRunnable;

    // Tab
    private int currentTab = TAB_GRID;
    private LinearLayout tabBar;
    private TextView tabGridBtn;
    private TextView tabMoneyBtn;
    private TextView tabDispenserBtn;

    // 单例
    private static volatile CommandLogOverlayManager instance;

    private CommandLogOverlayManager() {
    }

    /**
     * Double-checked lazy creation. The volatile field lets callers skip the lock once the
     * instance is published, and the second check inside the lock stops two threads from each
     * creating one.
     */
    public static CommandLogOverlayManager getInstance() {
        if (instance == null) {
            synchronized (CommandLogOverlayManager.class) {
                if (instance == null) {
                    instance = new CommandLogOverlayManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取当前选中 Tab 对应的日志管理器
     */
    private CommandLogManager getCurrentManager() {
        // Any value other than TAB_MONEY or TAB_DISPENSER falls back to the grid channel.
        switch (currentTab) {
            case TAB_MONEY:
                return CommandLogManager.MONEY;
            case TAB_DISPENSER:
                return CommandLogManager.DISPENSER;
            case TAB_GRID:
            default:
                return CommandLogManager.GRID;
        }
    }

    /**
     * 获取指定 Tab 的名称
     */
    private String getTabName(int tab) {
        // Returns the label for a tab index, or an empty string for any other value.
        switch (tab) {
            case TAB_GRID:
                return "格子板";
            case TAB_MONEY:
                return "收钞机";
            case TAB_DISPENSER:
                return "出钞机";
            default:
                return "";
        }
    }

    /**
     * 将悬浮按钮附着到指定 Activity
     * 同一 Activity 且按钮已存在时重复调用将被忽略。
     */
    public void attach(Activity activity) {
        // Calling again with the same Activity while its button exists does nothing. A different
        // Activity first goes through detach, so the manager only ever tracks one button and one
        // dialog across activities.
        if (currentActivity == activity && overlayButton != null) {
            return;
        }
        detach();
        currentActivity = activity;
        addOverlayButton(activity);
    }

    /**
     * 移除悬浮按钮并关闭日志面板
     */
    public void detach() {
        removeOverlayButton();
        dismissLogDialog();
        currentActivity = null;
    }

    /**
     * 在 Activity 内容区域右上角添加 80x80dp 透明按钮
     */
    private void addOverlayButton(final Activity activity) {
        // Any failure here, such as a missing content view, is printed and leaves the Activity
        // without a working button.
        try {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            // android.R.id.content holds the Activity's own layout, so a child added here is drawn
            // over it without changing that layout.
            FrameLayout contentLayout = decorView.findViewById(android.R.id.content);

            // 使用纯 View 作为触摸区域，保证整个区域可点击
            overlayButton = new View(activity);
            // Sizes are converted to pixels for the screen density; for example, at density 2.0
            // the target is 160px square with 20px margins.
            int sizePx = dpToPx(activity, 80);
            int marginPx = dpToPx(activity, 10);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(sizePx, sizePx);
            params.gravity = Gravity.TOP | Gravity.END;
            params.topMargin = marginPx;
            params.rightMargin = marginPx;
            overlayButton.setLayoutParams(params);

            // 确保可点击
            overlayButton.setClickable(true);
            // Not focusable, so it does not take key focus from the Activity's own views while
            // still receiving taps.
            overlayButton.setFocusable(false);
            // 透明背景
            overlayButton.setBackgroundColor(Color.TRANSPARENT);

            // 点击打开日志面板
            overlayButton.setOnClickListener(v -> showLogDialog(activity));

            contentLayout.addView(overlayButton);
            // Moves the target to the end of the child order so it draws above the content and
            // gets touches first.
            contentLayout.bringChildToFront(overlayButton);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从当前 Activity 移除悬浮按钮
     */
    private void removeOverlayButton() {
        // Only a button that still has a parent is removed and forgotten; removal errors are
        // printed rather than thrown.
        if (overlayButton != null && overlayButton.getParent() != null) {
            try {
                ViewGroup parent = (ViewGroup) overlayButton.getParent();
                parent.removeView(overlayButton);
            } catch (Exception e) {
                e.printStackTrace();
            }
            overlayButton = null;
        }
    }

    /**
     * 展示包含 Tab 切换的全屏日志面板 Dialog
     */
    private void showLogDialog(final Activity activity) {
        // Closing any earlier dialog first stops its refresh loop and drops its views before the
        // fields are reassigned to the new ones.
        dismissLogDialog();

        logDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        logDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        logDialog.setCancelable(true);
        logDialog.setCanceledOnTouchOutside(true);
        // Back key and outside taps close the panel without dismissLogDialog, so it runs here too.
        logDialog.setOnDismissListener(d -> { if (d == logDialog) dismissLogDialog(); });

        // 构建面板视图
        LinearLayout rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.parseColor("#E0222222"));
        rootLayout.setPadding(dpToPx(activity, 16), dpToPx(activity, 16),
                dpToPx(activity, 16), dpToPx(activity, 16));

        // ===== 头部：标题 + 清空按钮 + 关闭按钮 =====
        LinearLayout headerLayout = new LinearLayout(activity);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);

        TextView titleText = new TextView(activity);
        titleText.setText("指令日志");
        titleText.setTextColor(Color.parseColor("#5FFFD3"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        titleText.setTypeface(null, Typeface.BOLD);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        headerLayout.addView(titleText, titleParams);

        TextView clearButton = new TextView(activity);
        clearButton.setText("清空");
        clearButton.setTextColor(Color.parseColor("#FF6B6B"));
        clearButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        clearButton.setPadding(dpToPx(activity, 16), dpToPx(activity, 8),
                dpToPx(activity, 16), dpToPx(activity, 8));
        GradientDrawable clearBg = new GradientDrawable();
        clearBg.setCornerRadius(dpToPx(activity, 6));
        clearBg.setColor(Color.parseColor("#33FF6B6B"));
        clearButton.setBackground(clearBg);
        // Clears the channel itself, not just the list view, so the records are gone for every
        // reader. The list and count are reloaded at once instead of on the next tick.
        clearButton.setOnClickListener(v -> {
            getCurrentManager().clear();
            refreshLogList();
        });
        headerLayout.addView(clearButton);

        TextView closeButton = new TextView(activity);
        closeButton.setText("关闭");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        closeButton.setPadding(dpToPx(activity, 16), dpToPx(activity, 8),
                dpToPx(activity, 16), dpToPx(activity, 8));
        GradientDrawable closeBg = new GradientDrawable();
        closeBg.setCornerRadius(dpToPx(activity, 6));
        closeBg.setColor(Color.parseColor("#44666666"));
        closeButton.setBackground(closeBg);
        closeButton.setOnClickListener(v -> dismissLogDialog());
        headerLayout.addView(closeButton);

        rootLayout.addView(headerLayout,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

        // ===== Tab 切换栏 =====
        tabBar = new LinearLayout(activity);
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        tabBar.setPadding(0, dpToPx(activity, 8), 0, 0);

        tabGridBtn = createTabButton(activity, "格子板", TAB_GRID);
        tabMoneyBtn = createTabButton(activity, "收钞机", TAB_MONEY);
        tabDispenserBtn = createTabButton(activity, "出钞机", TAB_DISPENSER);

        // One params object serves all three tabs. Width 0 with weight 1 gives each tab an equal
        // third of the bar, less its 4dp side margins.
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(0,
                dpToPx(activity, 36), 1f);
        tabParams.leftMargin = dpToPx(activity, 4);
        tabParams.rightMargin = dpToPx(activity, 4);

        tabBar.addView(tabGridBtn, tabParams);
        tabBar.addView(tabMoneyBtn, tabParams);
        tabBar.addView(tabDispenserBtn, tabParams);

        // Must run after the three tab views exist, since it styles each of them. currentTab is
        // not reset on dismissal, so the last chosen tab is highlighted again.
        updateTabSelection();

        rootLayout.addView(tabBar,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

        // 分隔线
        View divider = new View(activity);
        divider.setBackgroundColor(Color.parseColor("#335FFFD3"));
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(activity, 1));
        dividerParams.topMargin = dpToPx(activity, 8);
        dividerParams.bottomMargin = dpToPx(activity, 8);
        rootLayout.addView(divider, dividerParams);

        // ===== ListView (可滚动) =====
        listView = new ListView(activity);
        listView.setDivider(null);
        // The order matters: setDivider(null) also sets the divider height to zero, so the 4dp
        // empty gap between rows has to be set afterwards.
        listView.setDividerHeight(dpToPx(activity, 4));
        // The adapter takes its first snapshot of the current channel here.
        logAdapter = new LogAdapter(activity);
        listView.setAdapter(logAdapter);

        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
        rootLayout.addView(listView, listParams);

        // 底部统计信息
        LinearLayout footerLayout = new LinearLayout(activity);
        footerLayout.setOrientation(LinearLayout.HORIZONTAL);
        footerLayout.setGravity(Gravity.CENTER_VERTICAL);
        footerLayout.setPadding(0, dpToPx(activity, 8), 0, 0);

        TextView statsText = new TextView(activity);
        statsText.setTextColor(Color.parseColor("#AAFFFFFF"));
        statsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        statsText.setText("共 " + getCurrentManager().size() + " 条记录");
        // The tag is how updateStatsText finds this view later, since no field holds it.
        statsText.setTag("stats_tv");
        footerLayout.addView(statsText);

        rootLayout.addView(footerLayout,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

        logDialog.setContentView(rootLayout);

        // 全屏窗口尺寸
        Window window = logDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // MATCH_PARENT on both axes, with a transparent window background, lets the root
            // layout's own background be the only fill over the whole screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        logDialog.show();
        if (logAdapter.getCount() > 0) {
            // Scrolls to the newest record; for example, with 500 records position 499 is
            // selected.
            listView.setSelection(logAdapter.getCount() - 1);
        }

        // 启动定时自刷新
        startAutoRefresh(activity);
    }

    /**
     * 创建 Tab 按钮
     */
    private TextView createTabButton(Activity activity, String text, final int tabIndex) {
        TextView tab = new TextView(activity);
        tab.setText(text);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setGravity(Gravity.CENTER);
        tab.setTypeface(null, Typeface.BOLD);
        tab.setPadding(0, dpToPx(activity, 8), 0, dpToPx(activity, 8));
        // Each tab captures its own index for switchTab.
        tab.setOnClickListener(v -> switchTab(tabIndex));
        return tab;
    }

    /**
     * 切换 Tab
     */
    private void switchTab(int tab) {
        // Clicking the selected tab does nothing. Otherwise the adapter reloads from the new
        // channel and the view jumps to its newest record.
        if (currentTab == tab) return;
        currentTab = tab;
        updateTabSelection();
        if (logAdapter != null) {
            logAdapter.refreshData();
            logAdapter.notifyDataSetChanged();
        }
        updateStatsText();
        if (listView != null && logAdapter != null && logAdapter.getCount() > 0) {
            listView.setSelection(logAdapter.getCount() - 1);
        }
    }

    /**
     * 更新 Tab 选中态样式
     */
    private void updateTabSelection() {
        updateTabButtonStyle(tabGridBtn, currentTab == TAB_GRID);
        updateTabButtonStyle(tabMoneyBtn, currentTab == TAB_MONEY);
        updateTabButtonStyle(tabDispenserBtn, currentTab == TAB_DISPENSER);
    }

    /**
     * 设置单个 Tab 按钮样式
     */
    private void updateTabButtonStyle(TextView tab, boolean selected) {
        if (selected) {
            tab.setTextColor(Color.parseColor("#5FFFD3"));
            GradientDrawable bg = new GradientDrawable();
            // A fresh background drawable is made on each call, with corners converted through
            // currentActivity.
            bg.setCornerRadius(dpToPx(currentActivity, 6));
            bg.setColor(Color.parseColor("#335FFFD3"));
            tab.setBackground(bg);
        } else {
            tab.setTextColor(Color.parseColor("#88FFFFFF"));
            tab.setBackground(null);
        }
    }

    /**
     * 刷新日志列表显示
     */
    private void refreshLogList() {
        if (logAdapter != null) {
            // Decided before reloading, from the rows the user sees now. The list follows new
            // records only if the last visible row is within 3 of the end: with a count of 100, a
            // last visible row of 97 follows, while 90 leaves the scroll position alone.
            boolean atBottom = listView != null && logAdapter.getCount() > 0 &&
                    (logAdapter.getCount() - listView.getLastVisiblePosition()) <= 3;
            logAdapter.refreshData();
            logAdapter.notifyDataSetChanged();
            if (atBottom && listView != null && logAdapter.getCount() > 0) {
                listView.setSelection(logAdapter.getCount() - 1);
            }
        }
        updateStatsText();
    }

    /**
     * 更新底部统计文字
     */
    private void updateStatsText() {
        // A no-op once the dialog is closed, because dismissLogDialog sets logDialog to null.
        if (logDialog != null && logDialog.isShowing()) {
            View decorView = logDialog.getWindow() != null ? logDialog.getWindow().getDecorView() : null;
            if (decorView != null) {
                TextView statsText = decorView.findViewWithTag("stats_tv");
                if (statsText != null) {
                    statsText.setText("共 " + getCurrentManager().size() + " 条记录");
                }
            }
        }
    }

    /**
     * 关闭日志面板
     */
    private void dismissLogDialog() {
        // Stops the refresh loop first so no tick runs against views that are about to be dropped.
        // Errors from dismiss are printed and the fields are still cleared.
        stopAutoRefresh();
        if (logDialog != null && logDialog.isShowing()) {
            try {
                logDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        logDialog = null;
        listView = null;
        logAdapter = null;
        tabBar = null;
        tabGridBtn = null;
        tabMoneyBtn = null;
        tabDispenserBtn = null;
    }

    /**
     * 启动定时刷新（每秒刷新日志面板内容）
     */
    private void startAutoRefresh(Activity activity) {
        stopAutoRefresh();
        // Using the Activity's main looper keeps each refresh on the thread that owns the views.
        refreshHandler = new Handler(activity.getMainLooper());
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                refreshLogList();
                // The callback reposts itself every 1000 ms until stopAutoRefresh removes it and
                // clears the handler; the first run comes one second after the dialog is shown.
                if (refreshHandler != null) {
                    refreshHandler.postDelayed(this, 1000);
                }
            }
        };
        refreshHandler.postDelayed(refreshRunnable, 1000);
    }

    /**
     * 停止定时刷新
     */
    private void stopAutoRefresh() {
        // Removes any pending tick, so a refresh already queued for the old dialog does not run.
        if (refreshHandler != null && refreshRunnable != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
        refreshHandler = null;
        refreshRunnable = null;
    }

    /**
     * dp 转 px
     */
    private static int dpToPx(Activity activity, int dp) {
        // applyDimension returns a float that the cast truncates; for example, 10dp at density
        // 1.33 gives 13.3 and then 13px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, activity.getResources().getDisplayMetrics());
    }

    /**
     * 日志列表适配器
     */
    private class LogAdapter extends BaseAdapter {
        /**
         * A snapshot copy rather than the live list. The count the ListView sees changes only when
         * refreshData is followed by notifyDataSetChanged, even while other threads keep logging.
         */
        private List<CommandLogManager.CommandLog> logs;
        private final Activity activity;

        LogAdapter(Activity activity) {
            this.activity = activity;
            // As an inner class it reads the outer currentTab through getCurrentManager, so each
            // reload follows tab switches.
            this.logs = getCurrentManager().getLogs();
        }

        public void refreshData() {
            this.logs = getCurrentManager().getLogs();
        }

        @Override
        public int getCount() {
            return logs.size();
        }

        @Override
        public CommandLogManager.CommandLog getItem(int position) {
            return logs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so the same record gets a different id once older records
            // drop out.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new row from the record at this position on every call, without using
            // convertView.
            CommandLogManager.CommandLog logItem = getItem(position);
            LinearLayout itemLayout = new LinearLayout(activity);
            itemLayout.setOrientation(LinearLayout.VERTICAL);
            itemLayout.setPadding(dpToPx(activity, 12), dpToPx(activity, 10),
                    dpToPx(activity, 12), dpToPx(activity, 10));

            // 背景：按收发方向区分颜色
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dpToPx(activity, 8));
            // Any direction other than DIRECTION_SEND is styled as receive, matching
            // CommandLog.getDirectionLabel.
            if (logItem.direction == CommandLogManager.DIRECTION_SEND) {
                bg.setColor(Color.parseColor("#1A2196F3")); // 发送 - 浅蓝色
            } else {
                bg.setColor(Color.parseColor("#1A4CAF50")); // 接收 - 浅绿色
            }
            itemLayout.setBackground(bg);

            // 第一行：方向标签 + 时间
            LinearLayout headerLayout = new LinearLayout(activity);
            headerLayout.setOrientation(LinearLayout.HORIZONTAL);
            headerLayout.setGravity(Gravity.CENTER_VERTICAL);

            TextView directionTag = new TextView(activity);
            GradientDrawable tagBg = new GradientDrawable();
            tagBg.setCornerRadius(dpToPx(activity, 4));
            if (logItem.direction == CommandLogManager.DIRECTION_SEND) {
                directionTag.setText("发送");
                directionTag.setTextColor(Color.parseColor("#2196F3"));
                tagBg.setColor(Color.parseColor("#332196F3"));
            } else {
                directionTag.setText("接收");
                directionTag.setTextColor(Color.parseColor("#4CAF50"));
                tagBg.setColor(Color.parseColor("#334CAF50"));
            }
            directionTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            directionTag.setTypeface(null, Typeface.BOLD);
            directionTag.setPadding(dpToPx(activity, 8), dpToPx(activity, 2),
                    dpToPx(activity, 8), dpToPx(activity, 2));
            directionTag.setBackground(tagBg);
            headerLayout.addView(directionTag);

            TextView timeText = new TextView(activity);
            timeText.setText(logItem.timeStr);
            timeText.setTextColor(Color.parseColor("#88FFFFFF"));
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            timeParams.leftMargin = dpToPx(activity, 8);
            headerLayout.addView(timeText, timeParams);

            itemLayout.addView(headerLayout);

            // 描述行
            if (logItem.description != null && !logItem.description.isEmpty()) {
                TextView descText = new TextView(activity);
                descText.setText(logItem.description);
                descText.setTextColor(Color.parseColor("#DDFFFFFF"));
                descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                descParams.topMargin = dpToPx(activity, 4);
                itemLayout.addView(descText, descParams);
            }

            // 16进制指令内容
            TextView hexText = new TextView(activity);
            // hexData is shown as given, in a monospace face.
            hexText.setText(logItem.hexData);
            hexText.setTextColor(Color.parseColor("#5FFFD3"));
            hexText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            hexText.setTypeface(android.graphics.Typeface.MONOSPACE);
            LinearLayout.LayoutParams hexParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            hexParams.topMargin = dpToPx(activity, 4);
            itemLayout.addView(hexText, hexParams);

            return itemLayout;
        }
    }
}
