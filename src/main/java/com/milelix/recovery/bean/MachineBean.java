package com.milelix.recovery.bean;

/**
 * The machine's settings: which screen opens, which cash buttons show, and the notes left in
 * the dispenser.
 */
public class MachineBean {
    /**
     * These fields have no setters here, so unless filled by reflection they stay 0.
     */
    private int id;
    /**
     * The three open_ flags are plain ints read as switches; this class does not limit them to 0
     * or 1.
     */
    private int open_gift_exchange;
    private int open_score_in;
    private int open_score_out;
    private int banknote_num;

    public int getId() {
        return id;
    }

    public int getOpen_gift_exchange() {
        return open_gift_exchange;
    }

    public int getOpen_score_in() {
        return open_score_in;
    }

    public int getOpen_score_out() {
        return open_score_out;
    }

    public int getBanknote_num() {
        return banknote_num;
    }
}
