/*
 * Holds fixed dispenser serial settings and default machine id and raw password values.
 */
package com.milelix.recovery.CashDispenserServise

object CashDispenserContext {
    //出钞参数
    const val DISPENSER_USB_NAME: String = "/dev/ttyS1"
    const val DISPENSER_BAUD_RATE: Int = 9600

    /**动态密码 机器id */
    const val DEFAULT_MACHINE_ID = 0
    const val DEFAULT_RAW_PWD = "123434"
}
