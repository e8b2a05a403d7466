package com.milelix.recovery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milelix.recovery.CashDispenserServise.CashDispenserServise;
import com.milelix.recovery.MoneyServise.MoneyDeviceService;
import com.milelix.recovery.OpenCabinetServise.GridBoardService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.BackendStandIn;
import standin.BillAcceptorStandIn;
import standin.GridBoardStandIn;
import standin.PushStandIn;
import standin.Xc100StandIn;

/**
 * The start: runs the whole app as the kiosk would, doing Android's part under Robolectric. The
 * stand-ins start on this machine and the settings point at them, Robolectric boots InitApp from
 * the manifest, this creates each service that InitApp started, opens StartActivity and each
 * screen that the app starts, and prints and screenshots every screen it reaches. With the
 * argument start.args=dispenser it opens the XC100 test screen instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    private static BackendStandIn backend;
    private static GridBoardStandIn board;
    private static BillAcceptorStandIn acceptor;
    private static Xc100StandIn dispenser;
    /**
     * Counts screenshots so each file name carries the order in which screens were reached.
     */
    private int screens;

    @BeforeClass
    public static void startStandIns() throws Exception {
        backend = new BackendStandIn(BackendStandIn.seed());
        PushStandIn push = new PushStandIn();
        // When the backend replaces a user's token, it publishes the event on that user's push
        // channel, named user- plus the user.
        backend.onTokenReplaced = (user, event) -> push.publish("user-" + user, event);
        board = new GridBoardStandIn(16);
        acceptor = new BillAcceptorStandIn();
        dispenser = new Xc100StandIn(50);
        System.setProperty("recovery.api", backend.url());
        System.setProperty("recovery.push", push.url());
        System.setProperty("serial./dev/ttyS3", board.endpoint());
        System.setProperty("serial./dev/ttyS1", acceptor.endpoint());
        System.setProperty("usbserial.endpoint", dispenser.endpoint());
        System.out.println("stand-ins: backend " + backend.url() + ", push " + push.url() + ", grid board "
                + board.endpoint() + ", bill acceptor " + acceptor.endpoint() + ", XC100 " + dispenser.endpoint());
    }

    @Test
    public void run() throws Exception {
        // The USB device is plugged before either path, so the dispenser is present for both.
        TestSupport.plugUsbDevice();
        if ("dispenser".equals(System.getProperty("start.args"))) {
            ActivityController<CashDispensingActivity> screen = Robolectric.buildActivity(CashDispensingActivity.class).setup();
            // Connect is clicked, then three seconds of settling let the dispenser reply before
            // the screen is captured.
            screen.get().findViewById(R.id.btnConnect).performClick();
            settle(3000);
            show(screen.get());
            return;
        }
        startServices();
        Activity current = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Each queued intent is used to build the next activity. The loop ends once a screen has
        // started nothing after its three seconds of settling.
        while (current != null) {
            settle(3000);
            show(current);
            Intent next = shadowOf(current).getNextStartedActivity();
            current = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("grid board state " + gridBoard.get().getConnectionState()
                + ", bill acceptor connected " + MoneyDeviceService.getInstance().isConnected()
                + ", XC100 connected " + CashDispenserServise.isConnected());
    }

    /**
     * Set by startServices when it builds the grid board service, and read for the handshake wait
     * and the final report. It stays null on the dispenser path, which returns before that report.
     */
    private ServiceController<GridBoardService> gridBoard;

    /** Creates and starts each service that InitApp asked for, as Android would. */
    private void startServices() throws Exception {
        List<ServiceController<? extends Service>> started = new ArrayList<>();
        Intent intent;
        // Drains the application's queue of started-service intents, creating each service without
        // starting it yet.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ServiceController<? extends Service> service = Robolectric.buildService(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create();
            started.add(service);
            if (service.get() instanceof GridBoardService) {
                gridBoard = (ServiceController<GridBoardService>) service;
            }
        }
        // All services are created and both device ports must be open before any startCommand.
        // Each service is then started in the order InitApp asked.
        TestSupport.waitFor("the devices' ports", () -> CashDispenserServise.isConnected()
                && MoneyDeviceService.getInstance().isConnected());
        for (ServiceController<? extends Service> service : started) {
            service.startCommand(0, 1);
        }
        // Returns only once the grid board's connection state equals 2.
        TestSupport.waitFor("the grid board handshake", () -> gridBoard.get().getConnectionState() == 2);
    }

    /** Runs the main looper while requests and device replies complete. */
    private static void settle(long millis) throws InterruptedException {
        // Uses wall-clock time because device replies come from other threads. The main looper is
        // drained every 50 ms until the deadline.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Prints the screen's visible texts and saves a screenshot of it under target/. */
    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        System.out.println(String.join(" | ", texts));
        // The bitmap matches the decor view's laid-out size, which the @Config qualifiers set to
        // 1080 by 1920 dp at mdpi, one pixel per dp.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The pre-increment numbers the first file 1. The target directory must already exist for
        // the stream to open.
        File file = new File("target/screen-" + (++screens) + "-" + activity.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("screenshot " + file.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // Hidden views and everything under them are skipped, so only visible texts are printed,
        // in depth-first order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
