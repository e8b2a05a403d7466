/*
 * Stand-in for the serial-port library top.maybesix.xhlibrary, which no registry serves: one chunk
 * of bytes received from the port.
 */
package top.maybesix.xhlibrary.serialport;

public class SerialPortData {
    private final byte[] recData;

    public SerialPortData(byte[] recData) {
        this.recData = recData;
    }

    public byte[] getRecData() {
        return recData;
    }
}
