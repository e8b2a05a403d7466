package com.milelix.recovery.cashDispensing;

/**
 * XC100 外设通信协议实现类
 * 格式: [STX][Device ID1][Device ID2][Cmd][Data1][Data2][Data3][Data4][CHK][ETX]
 * <p>
 * 数据区为4个字节，不足部分填0x30 ('0')
 * 所有数字均转换为 ASCII '0'~'9'
 */
public class Xc100Protocol {

    // 固定控制符
    private static final byte STX = 0x02;
    private static final byte ETX = 0x03;

    // 默认 Device ID（填 '0'）
    private static final byte DEFAULT_ID1 = 0x30; // '0'
    private static final byte DEFAULT_ID10 = 0x30; // '0'

    /**
     * This holds static helpers only and is never instantiated.
     */
    private Xc100Protocol() {
    }

    /**
     * 出一张纸币指令（固定帧）
     */
    public static byte[] createOneBill() {
        // This fixed frame is 10 bytes long and has a single-byte check at index 8, as buildFrame
        // produces.
        byte[] frame = new byte[10];
        frame[0] = STX; // 02
        frame[1] = 0x30; // 0
        frame[2] = 0x30; // 0
        frame[3] = 'B';
        frame[4] = 0x30; // 0
        frame[5] = 0x30; // 0
        frame[6] = 0x30; // 0
        frame[7] = 0x31; // 1（后4位有效数据）

        frame[8] = 0x65;
        frame[9] = ETX;
        return frame;

    }

    /**
     * clear Err Count
     * <p>
     * 指令：I
     * 用途：清除纸钞出口的错误计数器
     */
    public static byte[] createClearErrCount() {
       //02 30 30 49 30 30 30 33 6E 03
        byte[] frame = new byte[10];
        frame[0] = STX; // 02
        frame[1] = 0x30; // 0
        frame[2] = 0x30; // 0
        frame[3] = 0x49; // I
        frame[4] = 0x30; // 0
        frame[5] = 0x30; // 0
        frame[6] = 0x30; // 0
        frame[7] = 0x33; // 3（后4位有效数据）

        frame[8] = 0x6E;
        frame[9] = ETX;
        return frame;

    }

    /**
     * get Password
     *
     * 指令：P 用途：获取当前密码 无传送数据，预留保留区全部填 0
     */
    public static byte[] createGetPassword() {
        // All four data bytes are ASCII '0', so the 4-byte copy in buildFrame always has enough
        // input.
        return buildFrame('P', new byte[]{0x30, 0x30, 0x30, 0x30});
    }

    /**
     * 通用方法：构建标准帧
     */
    private static byte[] buildFrame(char cmd, byte[] dataBytes) {
        // The layout is STX, ID1, ID2, CMD, four data bytes, CHK and ETX, for 10 bytes in total.
        byte[] frame = new byte[10];
        int index = 0;

        // [STX]
        frame[index++] = STX;

        // [Device ID1] [Device ID2] – 默认两位地址
        frame[index++] = DEFAULT_ID1;
        frame[index++] = DEFAULT_ID10;

        // [CMD]
        frame[index++] = (byte) cmd;

        // [Data1..Data4]
        System.arraycopy(dataBytes, 0, frame, index, 4);
        index += 4;

        // [Chk] the low byte of the sum, as in the fixed frames
        int checksum = 0;
        for (int i = 0; i < index; i++) {
            checksum += (frame[i] & 0xFF);
        }
        frame[index++] = (byte) checksum;

        // [ETX]
        frame[index] = ETX;

        return frame;
    }

    public static String bytesToHex(byte[] bytes) {
        // Null or empty input gives "" rather than an exception.
        if (bytes == null || bytes.length == 0) return "";

        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte is formatted as two upper-case hex digits followed by a space. The final
            // trim removes the trailing space, so {0x02, 0x30} gives "02 30".
            sb.append(String.format("%02X ", b));
        }
        return sb.toString().trim();
    }
}
