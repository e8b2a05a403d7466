/*
 * Checks three ways a kiosk session ends: 60 seconds without activity, a confirmed logout, and a
 * token replaced by a login elsewhere. Each test starts logged in as the user with balance 2750,
 * through the @Before method. Time is advanced on Robolectric's main looper rather than by real
 * waiting, so the idle timeout fires at an exact simulated moment. Logged-in state is read from
 * the logging_status flag through InitApp.
 */
package com.milelix.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.milelix.recovery.bean.RxBusBean;
import com.milelix.recovery.databinding.ActivityGiftBinding;
import com.milelix.recovery.utils.RxBus;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 10: a session ends on 60 s idle, on a confirmed logout, and when its token expires. */
@RunWith(RobolectricTestRunner.class)
public class SessionEndTest extends WithBackend {
    @Before
    public void logIn() throws Exception {
        TestSupport.loginAs(backend.url(), "0912345678", "secret");
    }

    @Test
    public void idleMinuteLogsOutButStays() {
        try (ActivityController<GiftActivity> controller = Robolectric.buildActivity(GiftActivity.class).setup()) {
            ActivityGiftBinding binding = TestSupport.binding(controller.get());
            TestSupport.waitFor("the balance", () -> binding.topVv.tvIntegral.getText().toString().equals("2750"));
            // 59 s of idle looper time is one second short of the timeout, so the flag is still
            // set. Two more seconds pass 60 s, and the session ends.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
            assertEquals(true, InitApp.getBoolean("logging_status", false));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertFalse(InitApp.getBoolean("logging_status", false));
            // The gift wall stays open after the idle logout, with the log-out view still visible
            // and the activity not finishing.
            assertEquals(View.VISIBLE, binding.topVv.tvLogOut.getVisibility());
            assertFalse(controller.get().isFinishing());
        }
    }

    @Test
    public void pausedSuccessScreenKeepsTheSessionUntilResumed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExchangeSuccessfulActivity.class)
                .putExtra("name", "Mug").putExtra("price", "300").putExtra("created_at", "2026-12-13 09:00:00");
        try (ActivityController<ExchangeSuccessfulActivity> controller =
                     Robolectric.buildActivity(ExchangeSuccessfulActivity.class, intent).setup()) {
            // While the screen is paused, a money event and 61 s of looper time must not end the
            // session or close the screen.
            controller.pause();
            RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_MONEY_SUCCESS, 500));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertTrue(InitApp.getBoolean("logging_status", false));
            assertFalse(controller.get().isFinishing());
            // After resuming, another 61 s does end the session: the flag clears and the success
            // screen finishes.
            controller.resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertFalse(InitApp.getBoolean("logging_status", false));
            assertTrue(controller.get().isFinishing());
        }
    }

    @Test
    public void confirmedLogoutOpensLogin() {
        try (ActivityController<GiftActivity> controller = Robolectric.buildActivity(GiftActivity.class).setup()) {
            ActivityGiftBinding binding = TestSupport.binding(controller.get());
            // The back button opens a confirm dialog. Clicking its sumbit_tv view must start
            // LoginActivity and clear the flag.
            binding.topVv.backButton.performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            confirm.findViewById(R.id.sumbit_tv).performClick();
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
            assertFalse(InitApp.getBoolean("logging_status", false));
        }
    }

    @Test
    public void expiredTokenLogsOutAndOpensLogin() throws Exception {
        try (ActivityController<GiftActivity> controller = Robolectric.buildActivity(GiftActivity.class).setup()) {
            TestSupport.waitFor("the wall", () -> TestSupport.<ActivityGiftBinding>binding(controller.get())
                    .giftContainer.getChildCount() > 0);
            // the same user logs in on another machine, so this kiosk's token is no longer current
            TestSupport.post(backend.url() + "/api/login", "phone=0912345678&password=secret", "OTHER-KIOSK");
            // The pause and resume cycle leads the screen to find its token no longer current. It
            // must then start LoginActivity, show the offline toast and clear the flag.
            controller.pause().resume();
            TestSupport.waitFor("the login screen", () -> {
                // peekNextStartedActivity leaves the intent queued, so polling it repeatedly does
                // not use it up.
                android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
            });
            assertTrue(TestSupport.toastShown("您的賬號已下綫，請重新登錄。"));
            assertFalse(InitApp.getBoolean("logging_status", false));
        }
    }
}
