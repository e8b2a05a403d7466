package com.milelix.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.milelix.recovery.MoneyServise.MoneyDeviceContext;
import com.milelix.recovery.MoneyServise.MoneyDeviceService;
import com.milelix.recovery.MoneyServise.RSManager;
import com.milelix.recovery.bean.RxBusBean;
import com.milelix.recovery.databinding.ActivityCashManagementBinding;
import com.milelix.recovery.databinding.ActivityGiftBinding;
import com.milelix.recovery.dialog.CopyDialog;
import com.milelix.recovery.utils.RxBus;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import standin.BillAcceptorStandIn;

/** Job 6: notes put into the bill acceptor are credited to the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ScoreInTest extends WithBackend {
    private BillAcceptorStandIn acceptor;
    /**
     * Stays null in tests that never start the service, which is why teardown checks it before
     * destroying.
     */
    private ServiceController<MoneyDeviceService> service;

    @Before
    public void startStandIns() throws Exception {
        acceptor = new BillAcceptorStandIn();
        System.setProperty("serial./dev/ttyS1", acceptor.endpoint());
    }

    @After
    public void stopStandIns() throws Exception {
        if (service != null) {
            service.destroy();
        }
        System.setProperty("serial./dev/ttyS1", "127.0.0.1:1");
        acceptor.close();
    }

    private void startAcceptorService() {
        // Creating and then starting the service opens the port. The wait blocks until the app has
        // sent 0x02, and only then is the connection asserted.
        service = Robolectric.buildService(MoneyDeviceService.class).create().startCommand(0, 1);
        TestSupport.waitFor("the power-up answer", () -> acceptor.received.contains((byte) 0x02));
        assertTrue(MoneyDeviceService.getInstance().isConnected());
    }

    /**
     * Logs in, starts the acceptor and opens the screen. It confirms the balance of 2750 before
     * clicking deposit, so the later balance checks measure only the two notes. The two functions
     * cast the untyped binding from TestSupport.binding to the screen's own binding class.
     */
    private <A extends Activity> void depositTwoNotes(Class<A> screen, Function<Object, View> depositButton,
                                                      Function<Object, TextView> balance) throws Exception {
        TestSupport.loginAs(backend.url(), "0912345678", "secret");
        startAcceptorService();
        try (ActivityController<A> controller = Robolectric.buildActivity(screen).setup()) {
            Object binding = TestSupport.binding(controller.get());
            TestSupport.waitFor("the balance", () -> balance.apply(binding).getText().toString().equals("2750"));
            depositButton.apply(binding).performClick();
            TestSupport.waitFor("the deposit dialog", () -> ShadowDialog.getLatestDialog() instanceof CopyDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            Dialog copy = ShadowDialog.getLatestDialog();
            // Opening the deposit dialog must turn the acceptor on, and this is checked before any
            // note goes in.
            assertTrue(acceptor.enabled);

            acceptor.command("insert 3");
            // First note: the backend score goes from 2750 to 3250, a credit of 500.
            TestSupport.waitFor("the first note", () -> backend.user("0912345678").get("score").getAsInt() == 3250);
            acceptor.command("insert 4");
            // Second note adds 1000. The dialog shows the running total 500 + 1000 = NT$1500, and
            // the screen's balance reaches 2750 + 1500 = 4250.
            TestSupport.waitFor("the dialog total", () -> "NT$1500".equals(
                    ((TextView) copy.findViewById(R.id.tv_copy)).getText().toString()));
            TestSupport.waitFor("the balance", () -> balance.apply(binding).getText().toString().equals("4250"));

            // The accomplish button must turn intake off again, which the wait on enabled
            // confirms.
            copy.findViewById(R.id.btn_accomplish).performClick();
            TestSupport.waitFor("the acceptor disabled", () -> !acceptor.enabled);
        }
    }

    @Test
    public void depositFromTheGiftWall() throws Exception {
        depositTwoNotes(GiftActivity.class, b -> ((ActivityGiftBinding) b).tvScreIn,
                b -> ((ActivityGiftBinding) b).topVv.tvIntegral);
    }

    @Test
    public void depositFromCashManagement() throws Exception {
        depositTwoNotes(CashManagementActivity.class, b -> ((ActivityCashManagementBinding) b).tvInsertCash,
                b -> ((ActivityCashManagementBinding) b).topVv.tvIntegral);
    }

    /**
     * No acceptor or dialog is involved here. A credit of 500 posted on RxBus from a background
     * thread must still reach the gift wall and produce the credit toast.
     */
    @Test
    public void aDepositCreditedAfterTheDialogClosedOnlyUpdatesTheWall() throws Exception {
        TestSupport.loginAs(backend.url(), "0912345678", "secret");
        try (ActivityController<GiftActivity> controller = Robolectric.buildActivity(GiftActivity.class).setup()) {
            // the acceptor's reply thread posts the credit
            Thread reply = new Thread(() -> RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_MONEY_SUCCESS, 500)));
            reply.start();
            // Joining ensures the post has happened before the wait, so only the screen's handling
            // remains to wait for.
            reply.join();
            TestSupport.waitFor("the credit toast", () -> "入帳成功".equals(TestSupport.toastText()));
        }
    }

    @Test
    public void theLinkDeliversToTheListenerSetAfterConnect() throws Exception {
        // Uses RSManager directly with the acceptor's port name and baud rate, with no service
        // involved.
        RSManager link = new RSManager();
        assertTrue(link.connect(MoneyDeviceContext.MONEY_USB_NAME, MoneyDeviceContext.INSTANCE.getMONEY_BAUD_RATE(), null));
        List<Byte> got = new CopyOnWriteArrayList<>();
        link.setDataReceivedListener(bytes -> {
            for (byte b : bytes) {
                got.add(b);
            }
        });
        TestSupport.waitFor("the power-up byte", () -> got.contains((byte) 0x80));
        // After removal, a second 0x80 must not be delivered, so the list keeps only the single
        // byte received earlier.
        link.removeDataReceivedListener();
        acceptor.send((byte) 0x80);
        // A fixed pause is used because there is no event to wait for when nothing should arrive.
        Thread.sleep(200);
        assertEquals(1, got.size());
        link.disconnect();
    }

    @Test
    public void depositIsRefusedLoggedOutOrWithoutAcceptor() throws Exception {
        try (ActivityController<CashManagementActivity> controller =
                     Robolectric.buildActivity(CashManagementActivity.class).setup()) {
            ActivityCashManagementBinding binding = TestSupport.binding(controller.get());
            binding.tvInsertCash.performClick();
            assertEquals("請先登錄", TestSupport.toastText());
            InitApp.saveBoolean("logging_status", true);
            binding.tvInsertCash.performClick();
            assertEquals("進鈔機未連接", TestSupport.toastText());
        }
    }

    @Test
    public void notesAreRefusedWhileDisabledOrLoggedOutAndBytesMayComeSplitOrJoined() throws Exception {
        startAcceptorService();
        // No one is logged in and no dialog is open, so the offered note must be answered with
        // 0x0F.
        acceptor.send((byte) 0x81, (byte) 0x0D);
        TestSupport.waitFor("refused while disabled", () -> acceptor.received.contains((byte) 0x0F));
        // Only the login event is posted, with no real login behind it. The app answers with 0x3E
        // and refuses the next offer with 0x0F again, bringing the received count to four.
        RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_USER_LOGIN));
        acceptor.send((byte) 0x81, (byte) 0x0D);
        TestSupport.waitFor("refused while logged out", () -> acceptor.received.size() == 4);

        TestSupport.loginAs(backend.url(), "0912345678", "secret");
        // The note's two bytes arrive 100 ms apart. The app must still join them and answer with
        // 0x02, the fifth byte.
        acceptor.send((byte) 0x81);
        Thread.sleep(100);
        acceptor.send((byte) 0x43);
        TestSupport.waitFor("the split note taken", () -> acceptor.received.size() == 5);
        // 0x10 and the next note's two bytes arrive together in one write. The app must still pick
        // out the note and answer it, the sixth byte.
        acceptor.send((byte) 0x10, (byte) 0x81, (byte) 0x44);
        TestSupport.waitFor("the joined note taken", () -> acceptor.received.size() == 6);
        // The credits are awaited only after this last 0x10. 2750 plus 3000 from the two notes
        // gives 5750.
        acceptor.send((byte) 0x10);
        TestSupport.waitFor("both notes credited", () -> backend.user("0912345678").get("score").getAsInt() == 5750);
        // Full order of the app's writes: the power-up answer, a refusal while disabled, the byte
        // sent after the login event, a refusal while logged out, then one answer per accepted
        // note.
        List<Byte> expected = Arrays.asList((byte) 0x02, (byte) 0x0F, (byte) 0x3E, (byte) 0x0F, (byte) 0x02, (byte) 0x02);
        assertEquals(expected, acceptor.received);
    }
}
