/*
 * Stand-in for the XC100 note dispenser, a device: a TCP server on this machine (the USB-serial
 * stand-in's endpoint) that answers each 10-byte frame with a frame of the same command, summed
 * the XC100ProtocolUtil way. B starts paying its count from the stock given at the start, a note
 * every 100 ms; S reports the machine state ('1' paying, '0' idle) and the error code; C the count
 * paid by the last B; I clears the error and the count. A stock that runs out ends the payment
 * with fault 'o'.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Xc100StandIn implements AutoCloseable {
    /** The command letter of every frame the host sent, in order. */
    public final List<Character> commands = new CopyOnWriteArrayList<>();
    public volatile int stock;

    private final ServerSocket server;
    private int target;
    private int paid;
    private char error = '0';
    private long paidAt;

    public Xc100StandIn(int stock) throws IOException {
        this.stock = stock;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "xc100 stand-in");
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
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    OutputStream out = socket.getOutputStream();
                    byte[] frame = new byte[10];
                    while (true) {
                        in.readFully(frame);
                        out.write(answer(frame));
                        out.flush();
                    }
                } catch (IOException hostLeft) {
                    // wait for the next host
                }
            }
        } catch (Exception closed) {
            // the stand-in was closed
        }
    }

    private synchronized byte[] answer(byte[] frame) {
        char cmd = (char) frame[3];
        commands.add(cmd);
        pay();
        byte[] data = {frame[4], frame[5], frame[6], frame[7]};
        if (cmd == 'B') {
            target = (frame[5] - '0') * 100 + (frame[6] - '0') * 10 + (frame[7] - '0');
            paid = 0;
            paidAt = System.currentTimeMillis();
            pay();
        } else if (cmd == 'S') {
            data = new byte[]{(byte) (paid < target && error == '0' ? '1' : '0'), (byte) error, '0', '0'};
        } else if (cmd == 'C') {
            data = new byte[]{'0', (byte) ('0' + paid / 100), (byte) ('0' + paid / 10 % 10), (byte) ('0' + paid % 10)};
        } else if (cmd == 'I') {
            error = '0';
            target = 0;
            paid = 0;
        }
        byte[] reply = {0x02, frame[1], frame[2], (byte) cmd, data[0], data[1], data[2], data[3], 0, 0x03};
        int sum = 0;
        for (int i = 0; i < 8; i++) {
            sum += reply[i] & 0xFF;
        }
        reply[8] = (byte) sum;
        return reply;
    }

    /** Pays the notes that are due by now; an empty stock stops the payment with fault 'o'. */
    private void pay() {
        while (paid < target && error == '0' && System.currentTimeMillis() >= paidAt) {
            if (stock == 0) {
                error = 'o';
                return;
            }
            stock--;
            paid++;
            paidAt += 100;
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
