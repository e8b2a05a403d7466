/*
 * Robolectric tests of GridBoardService over the serial./dev/ttyS3 link to a 16-grid
 * GridBoardStandIn, recording the RxBus events the service posts. Each test starts the service
 * through startBoardService and follows its connection state, where 2 goes with the connected
 * event and 3 with the connection error toast. Setting the board's silent flag withholds its
 * replies, which makes a handshake fail or heartbeats go missing.
 */
package com.milelix.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.PowerManager;

import com.milelix.recovery.OpenCabinetServise.GridBoardService;
import com.milelix.recovery.bean.RxBusBean;
import com.milelix.recovery.databinding.ActivityGiftBinding;
import com.milelix.recovery.utils.RxBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import rx.Subscription;
import standin.GridBoardStandIn;

/** Job 8: the grid board link's handshake, heartbeat and reconnect, and opening every grid. */
@RunWith(RobolectricTestRunner.class)
public class GridBoardTest extends WithBackend {
    private GridBoardStandIn board;
    private ServiceController<GridBoardService> service;
    /**
     * CopyOnWriteArrayList lets bus deliveries append while the waitFor conditions read the list.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private Subscription subscription;

    @Before
    public void startStandIns() throws Exception {
        board = new GridBoardStandIn(16);
        System.setProperty("serial./dev/ttyS3", board.endpoint());
        // The subscription comes before any service start because the bus delivers only events
        // posted after a subscriber exists.
        subscription = RxBus.getInstance().toObservable(RxBusBean.class).subscribe(e -> events.add(e.rxBusType));
    }

    @After
    public void stopStandIns() throws Exception {
        subscription.unsubscribe();
        // Teardown destroys the service unconditionally, so every test must have started it.
        service.destroy();
        System.setProperty("serial./dev/ttyS3", "127.0.0.1:1");
        board.close();
    }

    /** Creates and starts the service as Android does once InitApp started it, while its port still opens. */
    private void startBoardService() {
        service = Robolectric.buildService(GridBoardService.class).create().startCommand(0, 1);
    }

    @Test
    public void handshakeConnectsAndOpenAllButtonOpensEveryGrid() {
        startBoardService();
        TestSupport.waitFor("the handshake", () -> service.get().getConnectionState() == 2);
        assertTrue(events.contains(RxBusBean.TYPE_GRID_BOARD_CONNECTED));
        try (ActivityController<GiftActivity> controller = Robolectric.buildActivity(GiftActivity.class).setup()) {
            ActivityGiftBinding binding = TestSupport.binding(controller.get());
            binding.btnOpenAllGrids.performClick();
            // The button only requests the service, so the test takes that intent and delivers it
            // to the running service.
            Intent openAll = TestSupport.startedService(GridBoardService.ACTION_OPEN_ALL_GRIDS);
            PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
            service.withIntent(openAll).startCommand(0, 2);
            // Running the open-all command creates no new wake lock: the latest one is still the
            // one seen before it ran.
            assertSame(lock, ShadowPowerManager.getLatestWakeLock());
            TestSupport.waitFor("the toast", () -> "所有格子已打開完成".equals(TestSupport.toastText()));
            // Every one of the 16 grids must have been opened.
            for (boolean open : board.open) {
                assertTrue(open);
            }
        }
    }

    @Test
    public void silentBoardGivesConnectionError() {
        board.silent = true;
        try (ActivityController<GiftActivity> controller = Robolectric.buildActivity(GiftActivity.class).setup()) {
            // The activity is set up first so it is present to show the error toast.
            startBoardService();
            TestSupport.waitFor("the error toast", () -> "格子板連接錯誤".equals(TestSupport.toastText()));
            assertEquals(3, service.get().getConnectionState());
            // The silent board receives exactly three commands before the service settles in state
            // 3.
            assertEquals(3, board.commands.size());
        }
    }

    @Test
    public void threeMissedHeartbeatsDisconnectAndReconnect() {
        startBoardService();
        TestSupport.waitFor("the handshake", () -> service.get().getConnectionState() == 2);
        board.silent = true;
        // The 45_000 wait is longer than the default to leave room for three heartbeats to be
        // missed.
        TestSupport.waitFor(45_000, "the heartbeat loss",
                () -> events.contains(RxBusBean.TYPE_GRID_BOARD_HEARTBEAT_DISCONNECTED));
        board.silent = false;
        // The reconnect counts only if a connected event comes after the heartbeat loss, which is
        // checked by comparing positions in the list.
        TestSupport.waitFor("the reconnect", () -> service.get().getConnectionState() == 2
                && events.lastIndexOf(RxBusBean.TYPE_GRID_BOARD_CONNECTED)
                > events.indexOf(RxBusBean.TYPE_GRID_BOARD_HEARTBEAT_DISCONNECTED));
    }
}
