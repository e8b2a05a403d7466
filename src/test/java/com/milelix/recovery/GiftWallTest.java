/*
 * Robolectric tests of the gift wall against the WithBackend backend. rows reduces the wall to
 * each row's cell count, so a layout reads like "2 3 3 4 4". cell finds a cell by the code in its
 * item_no text, and dialogText reads the latest dialog's message. Changing backend.state and then
 * pausing and resuming the activity makes it reload, which is how the tests switch machine layouts
 * and empty the cabinet list.
 */
package com.milelix.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.milelix.recovery.bean.CabinetBean;
import com.milelix.recovery.databinding.ActivityGiftBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** Job 4: the gift wall draws the cabinets in the machine's layout and answers taps on them. */
@RunWith(RobolectricTestRunner.class)
public class GiftWallTest extends WithBackend {
    /**
     * Row counts are separated by spaces, and trim drops the trailing space.
     */
    private static String rows(ActivityGiftBinding binding) {
        StringBuilder shape = new StringBuilder();
        for (int i = 0; i < binding.giftContainer.getChildCount(); i++) {
            shape.append(((ViewGroup) binding.giftContainer.getChildAt(i)).getChildCount()).append(' ');
        }
        return shape.toString().trim();
    }

    /**
     * Scans every row and returns null until a matching cell is drawn, which the waitFor
     * conditions rely on.
     */
    private static View cell(ActivityGiftBinding binding, String code) {
        for (int i = 0; i < binding.giftContainer.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) binding.giftContainer.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                TextView no = row.getChildAt(j).findViewById(R.id.item_no);
                if (no.getText().toString().equals(code)) {
                    return row.getChildAt(j);
                }
            }
        }
        return null;
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_tv)).getText().toString();
    }

    @Test
    public void wallFollowsTheMachineLayoutAndEmptyList() {
        try (ActivityController<GiftActivity> controller = Robolectric.buildActivity(GiftActivity.class).setup()) {
            ActivityGiftBinding binding = TestSupport.binding(controller.get());
            // The starting layout has rows of 2, 3, 3, 4 and 4 cells, sixteen in all.
            TestSupport.waitFor("16A", () -> rows(binding).equals("2 3 3 4 4"));
            assertEquals(View.VISIBLE, binding.topVv.tvLogOut.getVisibility());
            assertEquals(View.GONE, binding.topVv.llIntegral.getVisibility());
            // sorted by letter, then number; cells past the cabinets stay empty
            ViewGroup first = (ViewGroup) binding.giftContainer.getChildAt(0);
            assertEquals("A1", ((TextView) first.getChildAt(0).findViewById(R.id.item_no)).getText().toString());
            assertEquals("A2", ((TextView) first.getChildAt(1).findViewById(R.id.item_no)).getText().toString());
            assertEquals("800", ((TextView) first.getChildAt(1).findViewById(R.id.jiazhijifen_tv)).getText().toString());
            assertNotNull(cell(binding, "A10"));

            // Each layout's rows add up to the number in its name: 3+7+7+4+4 = 25, and 16B gives
            // 2+7+4+3 = 16.
            backend.state.addProperty("machine_cate", "25");
            // Pausing and resuming makes the activity fetch the layout and cabinets again.
            controller.pause().resume();
            TestSupport.waitFor("25", () -> rows(binding).equals("3 7 7 4 4"));
            backend.state.addProperty("machine_cate", "16B");
            controller.pause().resume();
            TestSupport.waitFor("16B", () -> rows(binding).equals("2 7 4 3"));

            // An empty cabinets array brings up the empty view and leaves the container with no
            // rows.
            backend.state.add("cabinets", new JsonArray());
            controller.pause().resume();
            TestSupport.waitFor("the empty view", () -> binding.emptyView.getVisibility() == View.VISIBLE);
            assertEquals(0, binding.giftContainer.getChildCount());
        }
    }

    @Test
    public void cellTapsShowDialogsOrOpenTheGift() {
        try (ActivityController<GiftActivity> controller = Robolectric.buildActivity(GiftActivity.class).setup()) {
            ActivityGiftBinding binding = TestSupport.binding(controller.get());
            TestSupport.waitFor("the cells", () -> cell(binding, "A3") != null);
            // A3 has nothing to exchange and A1's gift is already exchanged, and each says so in a
            // dialog.
            cell(binding, "A3").performClick();
            assertEquals("沒有可兌換商品", dialogText());
            cell(binding, "A1").performClick();
            assertEquals("商品已被兌換", dialogText());
            // Only an available gift starts GiftInfoActivity, and it carries its cabinet as the
            // "bean" extra.
            cell(binding, "A2").performClick();
            Intent opened = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(GiftInfoActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("A2", ((CabinetBean) opened.getParcelableExtra("bean")).getCode());
        }
    }
}
