/*
 * Robolectric tests of push delivery through a PushStandIn whose URL is set in the recovery.push
 * property. The machine channel test lets StartActivity subscribe, then publishes open_door and
 * close_screen. It checks that the grid service is asked to open every grid and that the open
 * screens finish. The user channel test logs in through the login screen and holds the
 * subscription until the push server confirms connections. A second login of the same user then
 * makes the backend publish a token-replaced event, and the test checks the forced logout and that
 * a further login shows no second expiry toast.
 */
package com.milelix.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.milelix.recovery.OpenCabinetServise.GridBoardService;
import com.milelix.recovery.databinding.ActivityGiftBinding;
import com.milelix.recovery.databinding.ActivityLoginBinding;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.PushStandIn;

/** Job 9: pushed messages on the machine and user channels reach the screens. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest extends WithBackend {
    private PushStandIn push;

    @Before
    public void startServers() throws Exception {
        push = new PushStandIn();
        // When the backend replaces a user's token, it publishes the event on that user's channel,
        // named "user-" plus the user.
        backend.onTokenReplaced = (user, event) -> push.publish("user-" + user, event);
        System.setProperty("recovery.push", push.url());
    }

    @After
    public void stopServers() throws Exception {
        // The pusher is a singleton, so destroying it here keeps its connection from carrying into
        // the next test.
        MessagePusher.Companion.getInstance(RuntimeEnvironment.getApplication()).destroy();
        System.setProperty("recovery.push", "ws://127.0.0.1:1");
        push.close();
    }

    @Test
    public void machineChannelOpensDoorsAndClosesScreens() throws Exception {
        try (ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup()) {
            // Closing StartActivity afterwards does not end the machine subscription, since the
            // screens built next still receive its events.
            TestSupport.waitFor("the machine channel", () -> push.isSubscribed("machine-KIOSK-0001"));
        }
        ActivityController<GiftActivity> gift = Robolectric.buildActivity(GiftActivity.class).setup();
        ActivityController<CashManagementActivity> cash = Robolectric.buildActivity(CashManagementActivity.class).setup();

        // open_door goes through an HTTP post to the publish URL rather than through publish.
        TestSupport.post(push.publishUrl(), "channel=machine-KIOSK-0001&event=open_door", "");
        Intent[] service = new Intent[1];
        TestSupport.waitFor("the grid board service",
                () -> (service[0] = TestSupport.startedService(GridBoardService.ACTION_OPEN_ALL_GRIDS)) != null);
        assertEquals(GridBoardService.class.getName(), service[0].getComponent().getClassName());

        push.publish("machine-KIOSK-0001", "close_screen");
        // Both screens are destroyed by hand because they were not opened in try-with-resources.
        TestSupport.waitFor("both screens closing", () -> gift.get().isFinishing() && cash.get().isFinishing());
        cash.destroy();
        gift.destroy();
    }

    @Test
    public void userChannelFollowsTheLoginAndEndsAnExpiredSession() throws Exception {
        // With confirmAtOnce off, the server holds subscriptions until confirmConnections is
        // called.
        push.confirmAtOnce = false;
        ActivityController<GiftActivity> gift = Robolectric.buildActivity(GiftActivity.class).setup();
        try (ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup()) {
            ActivityLoginBinding login = TestSupport.binding(controller.get());
            login.etUsername.setText("0912345678");
            login.etPassword.setText("secret");
            login.rlLogin.performClick();
            TestSupport.waitFor("the login", controller.get()::isFinishing);
        }
        // The pause gives a subscription time to appear, so its absence shows that it waits for
        // confirmation.
        Thread.sleep(300);
        assertFalse(push.isSubscribed("user-1"));
        push.confirmConnections();
        TestSupport.waitFor("the user channel", () -> push.isSubscribed("user-1"));

        // the same user logs in on another kiosk: the backend tells this one that its token is gone
        TestSupport.post(backend.url() + "/api/login", "phone=0912345678&password=secret", "OTHER-KIOSK");
        // The logout clears logging_status, changes the gift screen's header and starts
        // LoginActivity.
        TestSupport.waitFor("the logout", () -> !InitApp.getBoolean("logging_status", false));
        ActivityGiftBinding binding = TestSupport.binding(gift.get());
        assertEquals(android.view.View.VISIBLE, binding.topVv.tvLogOut.getVisibility());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(gift.get()).getNextStartedActivity().getComponent().getClassName());
        TestSupport.waitFor("the unsubscription", () -> !push.isSubscribed("user-1"));

        // logging in again: the login screen's requests are answered, with no second expiry toast
        int toasts = ShadowToast.shownToastCount();
        try (ActivityController<LoginActivity> again = Robolectric.buildActivity(LoginActivity.class).setup()) {
            ActivityLoginBinding login = TestSupport.binding(again.get());
            TestSupport.waitFor("the QR code", () -> login.ivQrCode.getDrawable() != null);
            assertEquals(toasts, ShadowToast.shownToastCount());
        }
        gift.destroy();
    }
}
