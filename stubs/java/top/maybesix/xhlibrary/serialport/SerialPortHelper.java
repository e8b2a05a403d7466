/*
 * Stand-in for the serial-port library top.maybesix.xhlibrary, which no registry serves. open()
 * opens the device path for reading and writing (the baud rate is left as the port has it); with
 * the setting serial.<path>=host:port it opens that TCP endpoint on this machine instead. A reader
 * thread hands each chunk of received bytes to the listener; sendHex writes the bytes its hex text
 * encodes; close() stops both.
 */
package top.maybesix.xhlibrary.serialport;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

import top.maybesix.xhlibrary.util.HexStringUtils;

public class SerialPortHelper {

    public interface OnSerialPortReceivedListener {
        void onSerialPortDataReceived(SerialPortData data);
    }

    private final String path;
    private OnSerialPortReceivedListener listener;
    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private Thread reader;

    public SerialPortHelper(String path, int baudRate) {
        this.path = path;
    }

    public void setSerialPortReceivedListener(OnSerialPortReceivedListener listener) {
        this.listener = listener;
    }

    public void open() throws IOException {
        String endpoint = System.getProperty("serial." + path);
        if (endpoint != null) {
            int colon = endpoint.lastIndexOf(':');
            socket = new Socket();
            socket.connect(new InetSocketAddress(endpoint.substring(0, colon),
                    Integer.parseInt(endpoint.substring(colon + 1))), 2000);
            in = socket.getInputStream();
            out = socket.getOutputStream();
        } else {
            out = new FileOutputStream(path);
            in = new FileInputStream(path);
        }
        reader = new Thread(this::readLoop, "serial " + path);
        reader.setDaemon(true);
        reader.start();
    }

    private void readLoop() {
        byte[] buffer = new byte[512];
        try {
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (listener != null) {
                    listener.onSerialPortDataReceived(new SerialPortData(Arrays.copyOf(buffer, n)));
                }
            }
        } catch (IOException ignored) {
            // the port was closed
        }
    }

    public void sendHex(String hex) throws IOException {
        out.write(HexStringUtils.hexString2ByteArray(hex));
        out.flush();
    }

    public void close() throws IOException {
        if (socket != null) {
            socket.close();
        } else {
            in.close();
            out.close();
        }
        if (reader != null) {
            reader.interrupt();
        }
    }
}
