/*
 * Carries one event: an int type code, picked from the constants below, plus whichever payload
 * fields the chosen constructor fills in. Each constructor sets a different subset of logText,
 * data, billCode, count, totalAmount and banknote_num, and every field it skips keeps null or 0,
 * so a reader must look only at the fields that go with the type it received.
 */
package com.milelix.recovery.bean;

public class RxBusBean {
    public static int TYPE_OPEN_DOOR = 1;
    public static int TYPE_OPEN_DOOR_E1 = 2;
    public static int TYPE_OPEN_DOOR_E2 = 3;
    public static int TYPE_UPDATE_LIST = 4;
    public static int TYPE_UPDATE_LIST_LOG = 5;
    public static int TYPE_GIFT_LOG = 6;
    public static int TYPE_MONEY_SUCCESS = 7;
    //格子板连接
    public static int TYPE_GRID_BOARD_CONNECTED = 8;
    //格子板连接错误
    public static int TYPE_GRID_BOARD_ERROR = 9;
    public static int TYPE_ACCOUNT_FAILURE = 10;
    //格子板心跳没有收到
    public static int TYPE_GRID_BOARD_HEARTBEAT_DISCONNECTED = 11;
    public static int TYPE_GRID_BOARD_STATUS_UPDATE = 12;
    public static int TYPE_OPEN_GRID_SUCCESS = 13;
    public static int TYPE_OPEN_ALL_GRIDS_SUCCESS = 14;
    //用户登录
    public static int TYPE_USER_LOGIN = 15;
    //用户登出
    public static int TYPE_USER_LOGOUT = 16;
    //Token过期
    public static int TOKEN_LOCE_EFFICACY = 17;
    //金额退币
    public static int TYPE_DISPENSE_BY_AMOUNT = 18;
    //出币成功
    public static int CASH_DISPENSING_SUCCESSFUL = 19;
    //部分出币
    public static int PARTIAL_CASH_DISPENSING = 20;
    //出币失败
    public static int CASH_DISPENSING_FAILED = 22;
    //登录成功
    public static int LOGIN_SUCCESSFULLY = 23;
    //点钞机设备已启用
    public static int ENABLE_CASH_DISPENSING = 24;
    //点钞机设备已停用
    public static int DISABLE_CASH_DISPENSING = 25;
    //激活点钞设备
    public static int ACTIVATE_THE_CASH_MACHINE = 26;
    //停用点钞设备
    public static int DISABLE_THE_CASH_MACHINE = 27;


    /**
     * One of the codes above. Every constructor except the empty one sets it, and it alone tells
     * which payload fields were filled.
     */
    public int rxBusType;
    public String logText;
    public Object data;
    /**
     * Boxed, so it stays null unless the (int, Byte, int) constructor ran, and getBillCode hands
     * that null back unchanged.
     */
    private Byte billCode;
    private int count;




    public RxBusBean(int rxBusType) {
        this.rxBusType = rxBusType;
    }

    public RxBusBean() {
    }

    public RxBusBean(int rxBusType, Byte  billCode,int count) {
        this.rxBusType = rxBusType;
        this.billCode = billCode;
        this.count = count;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public int totalAmount;
    public RxBusBean(int rxBusType, int totalAmount) {
        this.rxBusType = rxBusType;
        this.totalAmount= totalAmount;

    }
    public Byte getBillCode() {
        return billCode;
    }

    public int getCount() {
        return count;
    }

    public int banknote_num;
    /**
     * When the third argument is an int literal, Java prefers this overload to the Object one, so
     * new RxBusBean(t, "x", 3) sets banknote_num to 3 and leaves data null. Passing an Integer
     * object selects the Object overload instead.
     */
    public RxBusBean(int rxBusType, String logText, int banknote_num) {
        this.rxBusType = rxBusType;
        this.logText = logText;
        this.banknote_num = banknote_num;
    }

    public RxBusBean(int rxBusType, String logText, Object data) {
        this.rxBusType = rxBusType;
        this.logText = logText;
        this.data = data;
    }

    public RxBusBean(int rxBusType, String logText) {
        this.rxBusType = rxBusType;
        this.logText = logText;
    }
}
