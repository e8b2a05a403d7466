package com.milelix.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.milelix.recovery.CashDispenserServise.CashDispenserServise;
import com.milelix.recovery.CashDispenserServise.DispenserConstant;
import com.milelix.recovery.bean.RxBusBean;
import com.milelix.recovery.databinding.ActivityCashManagementBinding;
import com.milelix.recovery.databinding.ActivityGiftBinding;
import com.milelix.recovery.dialog.CashDispensingDialog;
import com.milelix.recovery.utils.RxBus;

import java.util.Arrays;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn;
import standin.Xc100StandIn;

/** Job 7: the balance is paid out in notes of 1000 and the outcome reported to the backend. */
@RunWith(RobolectricTestRunner.class)
public class ScoreOutTest extends WithBackend {
    /**
     * Its stock counts the notes left and its commands list records what the app sent. It stays
     * null in tests that never call startDispenser.
     */
    private Xc100StandIn dispenser;
    private ServiceController<CashDispenserServise> service;

    @After
    public void stopStandIns() throws Exception {
        if (service != null) {
            service.destroy();
        }
        System.setProperty("usbserial.endpoint", "127.0.0.1:1");
        if (dispenser != null) {
            dispenser.close();
        }
    }

    private void startDispenser(int stock) throws Exception {
        dispenser = new Xc100StandIn(stock);
        System.setProperty("usbserial.endpoint", dispenser.endpoint());
        // The USB device is plugged before the service is created.
        TestSupport.plugUsbDevice();
        service = Robolectric.buildService(CashDispenserServise.class).create().startCommand(0, 1);
        TestSupport.waitFor("the dispenser", CashDispenserServise::isConnected);
    }

    private static String score(BackendStandIn backend) {
        return backend.user("0912345678").get("score").getAsString();
    }

    private <A extends Activity> void payOut(Class<A> screen, Function<Object, View> button,
                                             Function<Object, TextView> balance, Runnable outcome) throws Exception {
        TestSupport.loginAs(backend.url(), "0912345678", "secret");
        try (ActivityController<A> controller = Robolectric.buildActivity(screen).setup()) {
            Object binding = TestSupport.binding(controller.get());
            // Every pay-out starts from 2750, so the button is only clicked after this balance has
            // loaded.
            TestSupport.waitFor("the balance", () -> balance.apply(binding).getText().toString().equals("2750"));
            button.apply(binding).performClick();
            outcome.run();
        }
    }

    /** The result dialog shows the order, and the backend keeps what was not paid back. */
    private Runnable dialogShowsTheOrderAndBackendKeeps(String score) {
        // The order is for whole notes of 1000, so a balance of 2750 is always shown as NT$2000.
        // The backend's score then reflects what was actually handed out.
        return () -> {
            TestSupport.waitFor("the result dialog", () -> ShadowDialog.getLatestDialog() instanceof CashDispensingDialog);
            assertEquals("NT$2000", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvAmount)).getText().toString());
            TestSupport.waitFor("the balance " + score, () -> score(backend).equals(score));
        };
    }

    @Test
    public void payOutFromTheGiftWall() throws Exception {
        // With 10 notes in stock, both notes of the 2000 order are paid. The backend keeps 2750 -
        // 2000 = 750, and the stock drops to 8.
        startDispenser(10);
        payOut(GiftActivity.class, b -> ((ActivityGiftBinding) b).tvScreOut,
                b -> ((ActivityGiftBinding) b).topVv.tvIntegral, dialogShowsTheOrderAndBackendKeeps("750"));
        assertEquals(8, dispenser.stock);
    }

    @Test
    public void payOutFromCashManagementPartlyAndNotAtAll() throws Exception {
        // With one note in stock, the 2000 order pays only 1000. The dialog still shows NT$2000,
        // but the backend keeps 2750 - 1000 = 1750.
        startDispenser(1);
        payOut(CashManagementActivity.class, b -> ((ActivityCashManagementBinding) b).tvCashDispensing,
                b -> ((ActivityCashManagementBinding) b).topVv.tvIntegral, dialogShowsTheOrderAndBackendKeeps("1750"));

        // Clearing the recorded commands and restoring the score to 2750 sets up a second pay-out
        // from the now empty dispenser.
        dispenser.commands.clear();
        backend.user("0912345678").addProperty("score", 2750);
        // Nothing can be paid this time. The score must stay 2750, and the order messages must
        // include the text that DispenserConstant's ERROR_MAP holds for 'o'.
        payOut(CashManagementActivity.class, b -> ((ActivityCashManagementBinding) b).tvCashDispensing,
                b -> ((ActivityCashManagementBinding) b).topVv.tvIntegral,
                () -> TestSupport.waitFor("the failure reported", () -> score(backend).equals("2750")
                        && backend.orderMessages().contains(DispenserConstant.INSTANCE.getERROR_MAP().get('o'))));
    }

    @Test
    public void aRefusedOutcomeReportIsShownOnBothScreens() throws Exception {
        TestSupport.loginAs(backend.url(), "0912345678", "secret");
        // Each screen is opened and closed in turn, and each must handle the same refused report.
        for (Class<? extends Activity> screen : Arrays.asList(GiftActivity.class, CashManagementActivity.class)) {
            try (ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup()) {
                // Reset so that a toast left from the previous screen cannot satisfy this screen's
                // wait.
                ShadowToast.reset();
                // no payout was ordered, so the backend knows no order to record the failure against
                RxBus.getInstance().post(new RxBusBean(RxBusBean.CASH_DISPENSING_FAILED, "出鈔失敗", 0));
                TestSupport.waitFor("the refusal on " + screen.getSimpleName(), () -> TestSupport.toastShown("訂單不存在"));
            }
        }
    }

    @Test
    public void payOutIsRefusedBelow1000OrWithoutDispenser() throws Exception {
        // This user's balance is 100, below the 1000 needed for one note.
        TestSupport.loginAs(backend.url(), "0987654321", "hunter2");
        try (ActivityController<GiftActivity> controller = Robolectric.buildActivity(GiftActivity.class).setup()) {
            ActivityGiftBinding binding = TestSupport.binding(controller.get());
            binding.tvScreOut.performClick();
            // No dispenser is started yet, so the click is refused for the missing USB connection
            // before the balance is considered.
            assertEquals("出鈔機未連接，請檢查 USB 連接", TestSupport.toastText());
            startDispenser(10);
            TestSupport.waitFor("the balance", () -> binding.topVv.tvIntegral.getText().toString().equals("100"));
            binding.tvScreOut.performClick();
            // Once connected, the click is refused for the low balance instead. Neither refusal
            // sends a command to the dispenser.
            assertEquals("餘額不足1000，無法出鈔", TestSupport.toastText());
            assertTrue(dispenser.commands.isEmpty());
        }
    }
}
