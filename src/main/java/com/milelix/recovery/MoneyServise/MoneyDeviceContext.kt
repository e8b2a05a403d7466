/*
 * Holds the mutable bill acceptor serial settings and version fields, shared app-wide through this
 * object.
 */
package com.milelix.recovery.MoneyServise

object MoneyDeviceContext {

    //版本
    var VERSION_NAME: String = "其他廠商版本"
    var APP_TYPE: Int = 2

    //纸币器参数
    //纸币器所连接的串口设备路径， 设备通过该路径与系统通信
    @JvmField
    var MONEY_USB_NAME: String = "/dev/ttyS1"

    //纸币器串口通信波特率
    var MONEY_BAUD_RATE: Int = 9600


}
