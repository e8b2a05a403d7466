package com.milelix.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.milelix.recovery.bean.RxBusBean;
import com.milelix.recovery.databinding.ActivityLoginBinding;
import com.milelix.recovery.utils.RxBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import rx.Subscription;

/** Jobs 1, 2 and 3: the start screen hands over, and a user logs in by account or by QR code. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest extends WithBackend {
    private Intent startScreenOpens(int openGiftExchange) {
        // open_gift_exchange decides the next screen: 1 opens GiftActivity and 0 opens
        // CashManagementActivity.
        backend.state.getAsJsonObject("machine").addProperty("open_gift_exchange", openGiftExchange);
        try (ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup()) {
            StartActivity start = controller.get();
            TestSupport.waitFor("the next screen", start::isFinishing);
            // apparatusId 7 and openScreOut 1 come from the backend's machine record and must be
            // saved by the time the start screen finishes.
            assertEquals(7, InitApp.getInt("apparatusId", 0));
            assertEquals(1, InitApp.getInt("openScreOut", 0));
            return shadowOf(start).getNextStartedActivity();
        }
    }

    @Test
    public void startOpensGiftWallOrCashManagement() {
        assertEquals(GiftActivity.class.getName(), startScreenOpens(1).getComponent().getClassName());
        assertEquals(CashManagementActivity.class.getName(), startScreenOpens(0).getComponent().getClassName());
    }

    @Test
    public void failedMachineSettingShowsToastAndStays() {
        // With the backend closed, the machine-setting request fails. The start screen must toast
        // the connection error and stay open.
        backend.close();
        try (ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup()) {
            TestSupport.waitFor("the toast", () -> TestSupport.toastText() != null);
            assertEquals("连接错误", TestSupport.toastText());
            assertFalse(controller.get().isFinishing());
        }
    }

    @Test
    public void accountLoginChecksFieldsAndPassword() {
        List<Object> events = new ArrayList<>();
        // Subscribed before the screen opens so the login event is captured. The finally block
        // unsubscribes so that later events do not keep filling this list.
        Subscription subscription = RxBus.getInstance().toObservable(RxBusBean.class).subscribe(events::add);
        try (ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup()) {
            LoginActivity login = controller.get();
            ActivityLoginBinding binding = TestSupport.binding(login);
            binding.llTabAccount.performClick();
            assertEquals(View.VISIBLE, binding.llAccount.getVisibility());

            // Fields are checked in order: an empty username is flagged first, and only once it is
            // filled is the empty password flagged.
            binding.rlLogin.performClick();
            assertEquals("請輸入機器帳號", binding.etUsername.getError().toString());
            binding.etUsername.setText("0912345678");
            binding.rlLogin.performClick();
            assertEquals("請輸入密碼", binding.etPassword.getError().toString());

            // The backend refuses the wrong password, a toast appears and the screen stays open.
            binding.etPassword.setText("wrong");
            binding.rlLogin.performClick();
            TestSupport.waitFor("the refusal", () -> "賬號或密碼錯誤".equals(TestSupport.toastText()));
            assertFalse(login.isFinishing());

            binding.etPassword.setText("secret");
            binding.rlLogin.performClick();
            TestSupport.waitFor("the login", login::isFinishing);
            assertTrue(InitApp.getBoolean("logging_status", false));
            // After a good login, the token is stored with its Bearer prefix, together with the
            // phone and the score 2750 as a float.
            assertTrue(InitApp.getString("access_token", "").startsWith("Bearer "));
            assertEquals("0912345678", InitApp.getString("phone", ""));
            assertEquals(2750f, InitApp.getFloat("score", 0), 0);
            assertTrue(events.stream().anyMatch(e -> ((RxBusBean) e).rxBusType == RxBusBean.LOGIN_SUCCESSFULLY));
        } finally {
            subscription.unsubscribe();
        }
    }

    @Test
    public void qrLoginThroughScanAndCode() throws Exception {
        try (ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup()) {
            LoginActivity login = controller.get();
            ActivityLoginBinding binding = TestSupport.binding(login);
            TestSupport.waitFor("the QR code", () -> binding.ivQrCode.getDrawable() != null);
            String payload = decode(((BitmapDrawable) binding.ivQrCode.getDrawable()).getBitmap());
            String session = payload.substring(payload.indexOf(':') + 1);
            String code = TestSupport.post(backend.url() + "/stand-in/qr_scan",
                    "qrSessionId=" + session + "&phone=0987654321", "phone").getAsJsonObject("data").get("code").getAsString();

            // Two seconds of looper time let the screen pick up the scan and swap the QR code for
            // the code boxes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            TestSupport.waitFor("the code input", () -> binding.rlAuthCode.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, binding.rlQrCode.getVisibility());

            // Chooses a wrong code that cannot equal the real one: 0000, or 1111 when the real
            // code is 0000.
            String wrong = code.equals("0000") ? "1111" : "0000";
            type(binding, wrong);
            TestSupport.waitFor("the refusal", () -> "驗證碼錯誤".equals(TestSupport.toastText()));
            type(binding, code);
            TestSupport.waitFor("the login", login::isFinishing);
            assertEquals("0987654321", InitApp.getString("phone", ""));
        }
    }

    /**
     * Empties every box first so an earlier attempt leaves no digits, then puts one character per
     * box from the left. The code therefore must not be longer than the number of boxes.
     */
    private static void type(ActivityLoginBinding binding, String code) {
        ViewGroup boxes = binding.codeInputView;
        for (int i = 0; i < boxes.getChildCount(); i++) {
            ((EditText) boxes.getChildAt(i)).setText("");
        }
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    /**
     * Copies the bitmap's pixels row by row into one array, with a stride equal to the width, so
     * ZXing can binarize it and read the QR code.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        assertNotNull(text);
        return text;
    }
}
