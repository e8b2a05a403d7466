/*
 * Robolectric test of the XC100 test screen against an Xc100StandIn reached through the
 * usbserial.endpoint property. It connects, pays one note and clears errors, waiting each time on
 * the screen's log or status text. It then checks the stock left and the command letters the
 * dispenser recorded, in order.
 */
package com.milelix.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Xc100StandIn;

/** Job 11: the XC100 test screen connects the USB dispenser, pays one note and clears errors. */
@RunWith(RobolectricTestRunner.class)
public class DispenserTestScreenTest {
    private Xc100StandIn dispenser;

    /**
     * Repointing the property before closing means later reads of it no longer reach this
     * dispenser.
     */
    @After
    public void stopDispenser() throws Exception {
        System.setProperty("usbserial.endpoint", "127.0.0.1:1");
        dispenser.close();
    }

    @Test
    public void connectPayOneNoteAndClearErrors() throws Exception {
        // The starting stock is 5, so paying one note must leave 4.
        dispenser = new Xc100StandIn(5);
        System.setProperty("usbserial.endpoint", dispenser.endpoint());
        TestSupport.plugUsbDevice();
        try (ActivityController<CashDispensingActivity> controller =
                     Robolectric.buildActivity(CashDispensingActivity.class).setup()) {
            CashDispensingActivity screen = controller.get();
            TextView log = screen.findViewById(R.id.tvLog);
            TextView status = screen.findViewById(R.id.tvConnectStatus);
            screen.findViewById(R.id.btnConnect).performClick();
            TestSupport.waitFor("the connection", () -> status.getText().toString().equals("连接状态：已连接XC100出钞机"));

            screen.findViewById(R.id.btnOutBill).performClick();
            // The log must show the complete reply frame to the payout, not only the request.
            TestSupport.waitFor("the note", () -> log.getText().toString().contains("设备返回数据：02 30 30 42 30 30 30 31 65 03"));
            assertEquals(4, dispenser.stock);
            screen.findViewById(R.id.btnClearErr).performClick();
            TestSupport.waitFor("the clear", () -> log.getText().toString().contains("下发指令: 02 30 30 49 30 30 30 33 6E 03"));
            TestSupport.waitFor("its answer", () -> dispenser.commands.equals(Arrays.asList('B', 'I')));
            assertTrue(log.getText().toString().contains("完整接收帧: 02 30 30 49"));
        }
    }
}
