package com.milelix.recovery.bean;

/**
 * The number of a newly created gift order.
 */
public class CreateCabinetOrderBean {
    private String order_no;

    /**
     * Null when the response carries no order_no.
     */
    public String getOrder_no() {
        return order_no;
    }
}
