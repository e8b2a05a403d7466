/*
 * Stand-in for the board maker's SDK (ZtlApi), a device: it gives the device id from the setting
 * ztl.deviceId, else a fixed id.
 */
package ZtlApi;

import android.content.Context;

public class ZtlManager {
    private static final ZtlManager instance = new ZtlManager();

    public static ZtlManager GetInstance() {
        return instance;
    }

    public void setContext(Context context) {
    }

    public String getDeviceID() {
        return System.getProperty("ztl.deviceId", "KIOSK-0001");
    }
}
