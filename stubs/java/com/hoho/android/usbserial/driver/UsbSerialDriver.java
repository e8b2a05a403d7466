/*
 * Stand-in for usb-serial-for-android: the driver of one USB-serial adapter and its ports.
 */
package com.hoho.android.usbserial.driver;

import java.util.List;

public interface UsbSerialDriver {
    List<UsbSerialPort> getPorts();
}
