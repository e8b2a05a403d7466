/*
 * Immutable record of a dispensing job: the target count and its creation time.
 */
package com.milelix.recovery.bean

data class DispenseTask(
    val targetCount: Int,
    val createTime: Long // 创建时间
)
