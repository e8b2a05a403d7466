package com.milelix.recovery;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

/** Waits for work on other threads while the main looper runs, and finds views by their text. */
final class TestSupport {
    private TestSupport() {
    }

    static void waitFor(String what, BooleanSupplier condition) {
        waitFor(10_000, what, condition);
    }

    static void waitFor(long millis, String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The message of the last toast that DialogUtils showed. */
    static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_content)).getText().toString();
    }

    /** Whether any toast that DialogUtils showed carried this message. */
    static boolean toastShown(String text) {
        return ShadowToast.showedCustomToast(text, R.id.tv_content);
    }

    /** Takes the started services in order until one with this action; null when none is left. */
    static android.content.Intent startedService(String action) {
        android.content.Intent intent;
        do {
            intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !action.equals(intent.getAction()));
        return intent;
    }

    /** Plugs a USB-serial adapter into the machine, with the app's permission to use it. */
    static void plugUsbDevice() {
        android.hardware.usb.UsbDevice device = new android.hardware.usb.UsbDevice.Builder("/dev/bus/usb/001/002",
                0x1A86, 0x7523, 0, 0, 0, "QinHeng", "XC100", "1.0", new android.hardware.usb.UsbConfiguration[0],
                "XC100-1", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "XC100-1";
                    }
                });
        android.hardware.usb.UsbManager usb = (android.hardware.usb.UsbManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
    }

    /** A form POST to a stand-in, as another device or a phone would send it. */
    static JsonObject post(String url, String form, String device) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("no", device);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /** Logs the user in at the backend for this kiosk, and stores the session as the app does. */
    static void loginAs(String backendUrl, String phone, String password) throws IOException {
        JsonObject data = post(backendUrl + "/api/login", "phone=" + phone + "&password=" + password,
                com.milelix.recovery.base.DefaultContext.INSTANCE.getDEVICE_ID()).getAsJsonObject("data");
        InitApp.saveBoolean("logging_status", true);
        InitApp.saveString("access_token", "Bearer " + data.get("access_token").getAsString());
        InitApp.saveString("phone", phone);
        InitApp.saveInt("userId", data.getAsJsonObject("user").get("id").getAsInt());
    }

    /** The screen's data binding, as BaseActivity keeps it. */
    @SuppressWarnings("unchecked")
    static <T> T binding(android.app.Activity activity) {
        try {
            java.lang.reflect.Field field = com.milelix.recovery.base.BaseActivity.class.getDeclaredField("dataBinding");
            field.setAccessible(true);
            return (T) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
