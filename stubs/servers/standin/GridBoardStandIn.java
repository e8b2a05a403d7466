/*
 * Stand-in for the grid board, a device: a TCP server on this machine (the serial stand-in's
 * endpoint for /dev/ttyS3) that speaks GridBoardProtocol's frames. It answers the connect frame
 * with 0x87, each heartbeat with 0x83 and its status (cabinet model 1, its grid count, a bitmap of
 * the closed grids), an open-grid frame with 0x81 and the cabinet and grid it opened, open-all
 * with 0x84. Told to fall silent, it answers nothing.
 */
package standin;

import com.milelix.recovery.utils.GridBoardProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GridBoardStandIn implements AutoCloseable {
    /** The command byte of every frame the host sent, in order. */
    public final List<Byte> commands = new CopyOnWriteArrayList<>();
    /** Index i is grid i + 1; true while it stands open. */
    public final boolean[] open;
    public volatile boolean silent;
    public volatile boolean hostConnected;

    private final ServerSocket server;

    public GridBoardStandIn(int grids) throws IOException {
        open = new boolean[grids];
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "grid board stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public String endpoint() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    private void acceptLoop() {
        try {
            while (true) {
                try (Socket socket = server.accept()) {
                    hostConnected = true;
                    InputStream in = socket.getInputStream();
                    OutputStream out = socket.getOutputStream();
                    byte[] pending = new byte[0];
                    byte[] chunk = new byte[256];
                    for (int n; (n = in.read(chunk)) > 0; ) {
                        pending = concat(pending, Arrays.copyOf(chunk, n));
                        int used = 0;
                        for (GridBoardProtocol.ParsedFrame frame : GridBoardProtocol.splitAndParseFrames(pending)) {
                            used += frame.frameData.length;
                            byte[] reply = answer(frame);
                            if (reply != null && !silent) {
                                out.write(reply);
                                out.flush();
                            }
                        }
                        pending = Arrays.copyOfRange(pending, used, pending.length);
                    }
                } catch (IOException hostLeft) {
                    // wait for the next host
                }
                hostConnected = false;
            }
        } catch (Exception closed) {
            // the stand-in was closed
        }
    }

    private synchronized byte[] answer(GridBoardProtocol.ParsedFrame frame) {
        commands.add(frame.cmdSpecific);
        switch (frame.cmdSpecific) {
            case 0x08:
                return GridBoardProtocol.buildFrame((byte) 0x01, (byte) 0x87, null);
            case 0x0B: {
                byte[] status = new byte[2 + (open.length + 7) / 8];
                status[0] = 1;
                status[1] = (byte) open.length;
                for (int i = 0; i < open.length; i++) {
                    if (!open[i]) {
                        status[2 + i / 8] |= (byte) (0x80 >> (i % 8));
                    }
                }
                return GridBoardProtocol.buildFrame((byte) 0x01, (byte) 0x83, status);
            }
            case 0x01: {
                int grid = frame.data[1] & 0xFF;
                if (grid < 1 || grid > open.length) {
                    return null;
                }
                open[grid - 1] = true;
                return GridBoardProtocol.buildFrame((byte) 0x01, (byte) 0x81, new byte[]{frame.data[0], frame.data[1]});
            }
            case 0x06:
                Arrays.fill(open, true);
                return GridBoardProtocol.buildFrame((byte) 0x01, (byte) 0x84, null);
            default:
                return null;
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] joined = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        return joined;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
