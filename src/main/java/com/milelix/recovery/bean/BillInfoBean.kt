/*
 * Immutable record of one banknote: its type byte, its value and its acceptance flag.
 */
package com.milelix.recovery.bean

data class BillInfoBean(
    val billType: Byte,  // 纸币种类
    val billValue: Int,  // 纸币面值（直接换算好）
    val isAccepted: Boolean  // 是否接收
)
