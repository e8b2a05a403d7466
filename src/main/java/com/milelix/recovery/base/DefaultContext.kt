/*
 * Process-wide holder for a mutable device ID and a fixed push endpoint.
 */
package com.milelix.recovery.base

object DefaultContext {
    var DEVICE_ID = ""
    const val PUSHER_MESSAGE = "wss://push.example"
}
