package com.milelix.recovery.bean;

/**
 * A score-out order: its number, the score it pays and when it was made.
 */
public class ScoreOrderResultBean {
    private String order_no;
    private int score;
    /**
     * Kept as the string received; nothing here parses it into a date.
     */
    private String date_time;

    public String getOrder_no() {
        return order_no;
    }

    public int getScore() {
        return score;
    }

    public String getDate_time() {
        return date_time;
    }
}
