/*
 * Robolectric test that puts one entry in each of the three shared command logs, opens the log
 * panel from StartActivity and drives its tabs and its clear and close buttons. Each tab is
 * identified by the description of the newest entry in the panel's ListView, which lastDescription
 * reads through the depth-first find helper.
 */
package com.milelix.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.milelix.recovery.utils.CommandLogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 12: the hidden top-right button opens the command log panel of the three devices. */
@RunWith(RobolectricTestRunner.class)
public class CommandLogPanelTest {

    @Test
    public void panelShowsEachDeviceLogClearsAndCloses() {
        // Each log gets its own description, so the tab on display can be told apart by it; the
        // entries are written before the activity starts.
        CommandLogManager.GRID.log(CommandLogManager.DIRECTION_SEND, "FA EA 01 08 00 09 12 FB EB", "发起连接");
        CommandLogManager.MONEY.log(CommandLogManager.DIRECTION_RECEIVE, "80", "纸币器回复");
        CommandLogManager.DISPENSER.log(CommandLogManager.DIRECTION_SEND, "02 30 30 53", "轮询状态");
        try (ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup()) {
            ViewGroup content = controller.get().findViewById(android.R.id.content);
            // The button is taken to be the last child added to the content frame.
            View button = content.getChildAt(content.getChildCount() - 1);
            assertTrue(button.performClick());

            Dialog panel = ShadowDialog.getLatestDialog();
            View root = panel.getWindow().getDecorView();
            // The grid log is the tab shown when the panel opens.
            assertEquals("发起连接", lastDescription(root));
            TestSupport.findText(root, "收钞机").performClick();
            assertEquals("纸币器回复", lastDescription(root));
            TestSupport.findText(root, "出钞机").performClick();
            assertEquals("轮询状态", lastDescription(root));

            // Clearing acts on the tab on display, the dispenser log here, and resets the stats
            // line to zero records.
            TestSupport.findText(root, "清空").performClick();
            assertEquals(0, CommandLogManager.DISPENSER.size());
            assertEquals("共 0 条记录", ((android.widget.TextView) root.findViewWithTag("stats_tv")).getText().toString());
            TestSupport.findText(root, "关闭").performClick();
            assertFalse(panel.isShowing());
        }
    }

    /**
     * Reads the adapter's last item, the newest entry, so entries left in the shared logs by
     * earlier code do not change the answer.
     */
    private static String lastDescription(View root) {
        ListAdapter adapter = find(root).getAdapter();
        return ((CommandLogManager.CommandLog) adapter.getItem(adapter.getCount() - 1)).description;
    }

    /**
     * Depth-first search that returns the first ListView found under the view, or null when there
     * is none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
