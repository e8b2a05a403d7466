/*
 * Robolectric tests of the gift detail screen and the exchange flow, run against the backend from
 * WithBackend and a 16-grid GridBoardStandIn reached through the serial./dev/ttyS3 property. The
 * detail helper builds the screen from a cabinet's backend JSON, and confirm presses the confirm
 * button of the latest dialog. The exchange test logs in, starts GridBoardService and waits for
 * its handshake. It then confirms an exchange, hands the recorded open-grid intent to the service
 * itself, and checks the board, the backend's score and cabinet status, and the success screen.
 */
package com.milelix.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.milelix.recovery.OpenCabinetServise.GridBoardService;
import com.milelix.recovery.bean.CabinetBean;
import com.milelix.recovery.databinding.ActivityExchangeSuccessfulBinding;
import com.milelix.recovery.databinding.ActivityGiftInfoBinding;
import com.milelix.recovery.retrofit.GsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import standin.GridBoardStandIn;

/** Job 5: a gift is exchanged for points and its grid opens. */
@RunWith(RobolectricTestRunner.class)
public class GiftExchangeTest extends WithBackend {
    private GridBoardStandIn board;

    @Before
    public void startStandIns() throws Exception {
        // A fresh board for every test, and the property points the /dev/ttyS3 port at it.
        board = new GridBoardStandIn(16);
        System.setProperty("serial./dev/ttyS3", board.endpoint());
    }

    @After
    public void stopStandIns() throws Exception {
        // Repointing before closing keeps later readers of the property away from this board.
        System.setProperty("serial./dev/ttyS3", "127.0.0.1:1");
        board.close();
    }

    /** The detail screen of a cabinet, opened as the gift wall opens it. */
    private ActivityController<GiftInfoActivity> detail(int cabinetId) {
        JsonObject cabinet = backend.cabinet(cabinetId);
        // The app's own Gson turns the JSON into the CabinetBean that is passed as the "bean"
        // extra.
        CabinetBean bean = GsonUtils.getGson().fromJson(cabinet, CabinetBean.class);
        return Robolectric.buildActivity(GiftInfoActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GiftInfoActivity.class).putExtra("bean", bean)).setup();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.sumbit_tv).performClick();
    }

    @Test
    public void detailShowsImagesWithDots() {
        try (ActivityController<GiftInfoActivity> controller = detail(11)) {
            ActivityGiftInfoBinding binding = TestSupport.binding(controller.get());
            TestSupport.waitFor("the detail", () -> binding.contentTv.getVisibility() == View.VISIBLE);
            assertEquals("Keeps tea hot.", binding.contentTv.getText().toString());
            // The value is shown with thousands separators, as in "1,200".
            assertEquals("1,200", binding.itemJineTv.getText().toString());
            // One indicator dot per detail image, and this cabinet has two.
            assertEquals(2, binding.indicatorLayout.getChildCount());
        }
    }

    @Test
    public void loggedOutConfirmOpensLoginFirst() {
        try (ActivityController<GiftInfoActivity> controller = detail(12)) {
            ActivityGiftInfoBinding binding = TestSupport.binding(controller.get());
            binding.sumbitBt.performClick();
            // With no user logged in, confirming starts LoginActivity instead of exchanging.
            confirm();
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void exchangeChargesOpensTheGridAndShowsTheOrder() throws Exception {
        TestSupport.loginAs(backend.url(), "0912345678", "secret");
        ServiceController<GridBoardService> service = Robolectric.buildService(GridBoardService.class).create().startCommand(0, 1);
        // State 2 is the one GridBoardTest pairs with the connected event, and the exchange needs
        // the board link up.
        TestSupport.waitFor("the handshake", () -> service.get().getConnectionState() == 2);

        Intent success;
        try (ActivityController<GiftInfoActivity> controller = detail(12)) {
            ActivityGiftInfoBinding binding = TestSupport.binding(controller.get());
            binding.sumbitBt.performClick();
            confirm();
            Intent[] open = new Intent[1];
            TestSupport.waitFor("the open-grid request",
                    () -> (open[0] = TestSupport.startedService(GridBoardService.ACTION_OPEN_GRID)) != null);
            // Cabinet 12 asks for grid number 2.
            assertEquals(2, open[0].getIntExtra(GridBoardService.EXTRA_GRID_NUMBER, 0));
            service.withIntent(open[0]).startCommand(0, 2);
            TestSupport.waitFor("the success screen", () -> shadowOf(controller.get()).peekNextStartedActivity() != null);
            success = shadowOf(controller.get()).getNextStartedActivity();
        } finally {
            // The service is destroyed in finally so its serial link is released even when an
            // assertion fails.
            service.destroy();
        }
        // Grid number 2 is index 1 in the board's zero-based open array.
        assertTrue(board.open[1]);
        assertEquals(1950, backend.user("0912345678").get("score").getAsInt());
        assertEquals(1, backend.cabinet(12).get("status").getAsInt());
        try (ActivityController<ExchangeSuccessfulActivity> controller =
                     Robolectric.buildActivity(ExchangeSuccessfulActivity.class, success).setup()) {
            ActivityExchangeSuccessfulBinding binding = TestSupport.binding(controller.get());
            assertEquals("Umbrella", binding.itemNameTv.getText().toString());
            // The order time must be a full yyyy-MM-dd HH:mm:ss timestamp after its label.
            assertTrue(binding.tvOrderTime.getText().toString().matches("下單時間：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        }
    }
}
