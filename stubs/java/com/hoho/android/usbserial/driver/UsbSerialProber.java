/*
 * Stand-in for usb-serial-for-android. The default prober takes any USB device; its one port
 * reads and writes the TCP endpoint of the setting usbserial.endpoint (host:port) on this machine.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.List;

public class UsbSerialProber {
    private static final UsbSerialProber defaultProber = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return defaultProber;
    }

    /**
     * Gives a driver for any device. The library's prober returns null for a device that none of
     * its drivers supports. Each call here builds a new port.
     */
    public UsbSerialDriver probeDevice(UsbDevice device) {
        List<UsbSerialPort> ports = Collections.singletonList(new SocketPort());
        return () -> ports;
    }

    private static class SocketPort implements UsbSerialPort {
        private Socket socket;
        private InputStream in;
        private OutputStream out;
        private boolean dtr;
        private boolean rts;

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            String endpoint = System.getProperty("usbserial.endpoint");
            if (endpoint == null) {
                throw new IOException("usbserial.endpoint is not set");
            }
            int colon = endpoint.lastIndexOf(':');
            socket = new Socket();
            socket.connect(new InetSocketAddress(endpoint.substring(0, colon),
                    Integer.parseInt(endpoint.substring(colon + 1))), 2000);
            in = socket.getInputStream();
            out = socket.getOutputStream();
        }

        /**
         * Ignores the line settings, which the library applies to the adapter.
         */
        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) {
        }

        @Override
        public boolean getDTR() {
            return dtr;
        }

        @Override
        public void setDTR(boolean value) {
            dtr = value;
        }

        @Override
        public boolean getRTS() {
            return rts;
        }

        @Override
        public void setRTS(boolean value) {
            rts = value;
        }

        @Override
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            // A zero timeout becomes a 1 ms wait here, while the library treats zero as waiting
            // with no limit.
            socket.setSoTimeout(Math.max(timeoutMillis, 1));
            try {
                int n = in.read(dest);
                if (n < 0) {
                    throw new IOException("port closed");
                }
                return n;
            } catch (SocketTimeoutException e) {
                return 0;
            }
        }

        @Override
        public void write(byte[] src, int timeoutMillis) throws IOException {
            out.write(src);
            out.flush();
        }

        @Override
        public void close() throws IOException {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
