package com.milelix.recovery.bean;

/**
 * A gift order as the backend keeps it.
 */
public class CabinetOrderBean {
    private String created_at;

    /**
     * Kept as the backend's string; nothing here parses it as a date.
     */
    public String getCreated_at() {
        return created_at;
    }
}
