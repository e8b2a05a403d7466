/*
 * Stand-in for the bill acceptor, a device: a TCP server on this machine (the serial stand-in's
 * endpoint for the acceptor's port) that speaks its byte protocol. It sends the power-up byte 0x80
 * on connect, takes 0x3E (enable) and 0x5E (disable), and, while enabled, holds an inserted note in
 * escrow (0x81 and the bill type) until the host answers: 0x02 stacks it (0x10), 0x0F returns it
 * (0x11). The notes to insert come from command(), a line such as "insert 3" for type 3.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillAcceptorStandIn implements AutoCloseable {
    private static final byte[] BILL_TYPES = {0x01, 0x09, 0x0D, 0x43, 0x44};

    /** Every byte the host sent, in order. */
    public final List<Byte> received = new CopyOnWriteArrayList<>();
    public volatile boolean enabled;

    private final ServerSocket server;
    private volatile OutputStream out;
    private volatile boolean escrow;

    public BillAcceptorStandIn() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "bill acceptor stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public String endpoint() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    public void command(String line) throws IOException {
        String[] words = line.trim().split("\\s+");
        if (words.length == 2 && words[0].equals("insert") && enabled && !escrow) {
            escrow = true;
            send((byte) 0x81, BILL_TYPES[Integer.parseInt(words[1]) - 1]);
        }
    }

    /** Writes raw bytes to the host, as a misbehaving or chatty acceptor would. */
    public synchronized void send(byte... bytes) throws IOException {
        out.write(bytes);
        out.flush();
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket socket = server.accept();
                out = socket.getOutputStream();
                escrow = false;
                // a device powers up a moment after the port opens
                Thread.sleep(200);
                send((byte) 0x80);
                InputStream in = socket.getInputStream();
                for (int b; (b = in.read()) >= 0; ) {
                    onHostByte((byte) b);
                }
            }
        } catch (IOException | InterruptedException closed) {
            // the stand-in was closed
        }
    }

    private void onHostByte(byte b) throws IOException {
        received.add(b);
        if (b == 0x3E) {
            enabled = true;
        } else if (b == 0x5E) {
            enabled = false;
        } else if ((b == 0x02 || b == 0x0F) && escrow) {
            escrow = false;
            send(b == 0x02 ? (byte) 0x10 : (byte) 0x11);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
