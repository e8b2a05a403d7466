package com.milelix.recovery.bean;

/**
 * A QR login session's state: waiting, scanned or expired.
 */
public class StatusBean {
    /**
     * Raw text; this class does not check it against the three states.
     */
    private String status;

    public String getStatus() {
        return status;
    }
}
