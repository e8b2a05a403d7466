/*
 * Mutable serial device path and baud rate for the grid board, shared process-wide.
 */
package com.milelix.recovery.OpenCabinetServise

object GridBoardContext {
    var GRID_USB_NAME = "/dev/ttyS3"
    var GRID_BAUD_RATE = 115200
}
