/*
 * Robolectric unit tests of the frame rules: building, checking, splitting and parsing grid-board
 * frames with GridBoardProtocol, building and checking XC100 frames, and CommandLogManager's size
 * limit. Most cases build frames with the app's own builders and feed them back through its
 * parsers, so a change to either side shows up as a failed round trip.
 */
package com.milelix.recovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.milelix.recovery.CashDispenserServise.DispenserConstant;
import com.milelix.recovery.CashDispenserServise.XC100ProtocolUtil;
import com.milelix.recovery.cashDispensing.Xc100Protocol;
import com.milelix.recovery.utils.CommandLogManager;
import com.milelix.recovery.utils.GridBoardProtocol;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The frame rules that the grid board and the XC100 dispenser links rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

    @Test
    public void gridFramesCarryBothChecksumsAndRoundTrip() {
        // The connection frame must match these exact bytes.
        assertEquals("FA EA 01 08 00 09 12 FB EB",
                GridBoardProtocol.bytesToHexString(GridBoardProtocol.buildInitiateConnectionFrame()));
        GridBoardProtocol.ParsedFrame open = GridBoardProtocol.parseFrame(GridBoardProtocol.buildOpenGridFrame(2, 7));
        assertEquals(0x01, open.cmdSpecific);
        assertArrayEquals(new byte[]{2, 7}, open.data);
        // Out-of-range arguments, such as 27 first or 'a' (97) with 0, give an empty array rather
        // than an exception.
        assertEquals(0, GridBoardProtocol.buildOpenGridFrame(27, 1).length);
        assertEquals(0, GridBoardProtocol.buildOpenGridFrame('a', 0).length);

        byte[] corrupted = GridBoardProtocol.buildOpenAllGridsFrame();
        // Changing the byte three from the end must make parseFrame return null.
        corrupted[corrupted.length - 3]++;
        assertNull(GridBoardProtocol.parseFrame(corrupted));
    }

    @Test
    public void gridInputIsSplitIntoFramesAndABrokenTailIsLeft() {
        byte[] ack = GridBoardProtocol.buildFrame((byte) 0x01, (byte) 0x87, null);
        byte[] opened = GridBoardProtocol.buildFrame((byte) 0x01, (byte) 0x81, new byte[]{1, 3});
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        // The input is one stray 0x55, an ack frame, an open-grid reply, and then only the first 4
        // bytes of another ack.
        joined.write(0x55);
        joined.write(ack, 0, ack.length);
        joined.write(opened, 0, opened.length);
        joined.write(ack, 0, 4);
        List<GridBoardProtocol.ParsedFrame> frames = GridBoardProtocol.splitAndParseFrames(joined.toByteArray());
        // The stray byte is skipped and the cut-off tail yields no frame, which leaves two.
        assertEquals(2, frames.size());
        assertEquals((byte) 0x87, frames.get(0).cmdSpecific);
        assertArrayEquals(new byte[]{1, 3}, frames.get(1).data);
    }

    @Test
    public void heartbeatStatusReadsTheBitmapHighBitFirst() {
        // The data is model 1, 10 grids, then the bitmap read high bit first: 0b10100000 marks
        // grids 0 and 2, and in 0b01000000 the second-highest bit of the next byte marks grid 9.
        byte[] reply = GridBoardProtocol.buildFrame((byte) 0x01, (byte) 0x83,
                new byte[]{1, 10, (byte) 0b10100000, (byte) 0b01000000});
        GridBoardProtocol.HeartbeatStatus status = GridBoardProtocol.parseHeartbeatStatus(reply);
        assertEquals(1, status.cabinetModel);
        assertEquals(10, status.totalGrids);
        assertEquals(1, status.gridStatus[0]);
        assertEquals(0, status.gridStatus[1]);
        assertEquals(1, status.gridStatus[2]);
        assertEquals(1, status.gridStatus[9]);
        // Data of just {0xFF, 1} is not accepted as a status and gives null.
        assertNull(GridBoardProtocol.parseHeartbeatStatus(
                GridBoardProtocol.buildFrame((byte) 0x01, (byte) 0x83, new byte[]{(byte) 0xFF, 1})));
    }

    @Test
    public void xc100FramesAreCheckedAndCounted() {
        byte[] dispense = DispenserConstant.INSTANCE.getDispenseCmd(123);
        // A count of 123 is sent as the four ASCII digits 0123 (30 31 32 33) after the command
        // byte B.
        assertEquals("02 30 30 42 30 31 32 33 6A 03", Xc100Protocol.bytesToHex(dispense));
        // A request frame passes the same check that replies go through.
        assertTrue(XC100ProtocolUtil.INSTANCE.checkResponseFrame(dispense));
        assertEquals('B', XC100ProtocolUtil.INSTANCE.getResponseCmd(dispense));
        // A count of 1000 is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> DispenserConstant.INSTANCE.getDispenseCmd(1000));

        byte[] count = XC100ProtocolUtil.INSTANCE.packFrame('C', new byte[]{'0', '0', '1', '2'}, (byte) '0', (byte) '0');
        // The digits 0012 parse back as the count 12.
        assertEquals(12, XC100ProtocolUtil.INSTANCE.parseCurrentOutCount(count));
        // Bumping byte 8 must fail the check, and so must the two-byte array {2, 3}.
        count[8]++;
        assertFalse(XC100ProtocolUtil.INSTANCE.checkResponseFrame(count));
        assertFalse(XC100ProtocolUtil.INSTANCE.checkResponseFrame(new byte[]{2, 3}));

        // the test screen's fixed frames follow the same checksum
        assertTrue(XC100ProtocolUtil.INSTANCE.checkResponseFrame(Xc100Protocol.createOneBill()));
        assertTrue(XC100ProtocolUtil.INSTANCE.checkResponseFrame(Xc100Protocol.createClearErrCount()));
        assertTrue(XC100ProtocolUtil.INSTANCE.checkResponseFrame(Xc100Protocol.createGetPassword()));
    }

    @Test
    public void commandLogKeepsTheNewest500() {
        CommandLogManager log = CommandLogManager.MONEY;
        // MONEY is a shared log, so it is cleared before and after the test to keep other entries
        // out of the count.
        log.clear();
        // 501 entries, #0 through #500, go into a log that keeps 500.
        for (int i = 0; i <= 500; i++) {
            log.log(CommandLogManager.DIRECTION_SEND, "", "#" + i);
        }
        assertEquals(500, log.size());
        // The oldest entry, #0, is dropped, so the first one kept is #1.
        assertEquals("#1", log.getLogs().get(0).description);
        log.clear();
    }
}
