package com.milelix.gamepro.device;

import top.maybesix.xhlibrary.serialport.SerialPortHelper;

/**
 * Tells whether a device sits behind a serial port.
 */
public class SerialPortChecker {

    /**
     * True when the port opens at that baud rate; it is closed again at once.
     */
    public static boolean isSerialPortConnected(String path, int baudRate) {
        // Any exception while opening or closing counts as not connected.
        try {
            SerialPortHelper port = new SerialPortHelper(path, baudRate);
            port.open();
            port.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
