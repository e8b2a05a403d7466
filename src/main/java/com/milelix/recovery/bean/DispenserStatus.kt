package com.milelix.recovery.bean

// 出币器状态类
data class DispenserStatus(
    val machineState: Char,    // 存币机有效状态
    val errCode: Char,         // 错误信息码
    val s1Lock: Boolean,       // S1开关锁状态
    val s4Lock: Boolean,       // S4开关锁状态
    val isNormal: Boolean,     // 是否正常
    val currentOutCount: Int = 0 // 当前出币数
)
