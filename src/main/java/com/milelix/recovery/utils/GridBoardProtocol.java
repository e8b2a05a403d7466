/*
 * Builds, checks and decodes the byte frames of a serial protocol for a grid board, and runs a
 * resend loop that waits for an acknowledgement. Every frame goes out through buildFrame and is
 * checked by parseFrame, in this order: two header bytes, a category byte, a specific byte, a
 * one-byte data length, the data, an XOR check, a sum check and two tail bytes.
 * splitAndParseFrames cuts a stream holding several frames into pieces and hands each one to
 * parseFrame. The is...Ack helpers and parseHeartbeatStatus are built on parseFrame. sendWithRetry
 * polls a static volatile flag that receiving code must set through notifyAckReceived, so sender
 * and receiver share state only through these static flags.
 */
package com.milelix.recovery.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class GridBoardProtocol {
    private static final String TAG = "GridBoardProtocol";


    /**
     * Every frame starts with 0xFA 0xEA and ends with 0xFB 0xEB. parseFrame rejects anything whose
     * ends differ, and splitAndParseFrames uses the header pair to find where a frame starts.
     */
    public static final byte FRAME_HEADER_1 = (byte) 0xFA;
    public static final byte FRAME_HEADER_2 = (byte) 0xEA;
    public static final byte FRAME_TAIL_1   = (byte) 0xFB;  // 帧尾第一个字节
    public static final byte FRAME_TAIL_2   = (byte) 0xEB;

    /**
     * Each command category here has the value 0x01, so the specific byte alone tells commands and
     * replies apart. Every *_ACK specific value has its high bit set.
     */
    public static final byte CMD_CATEGORY_CONNECTION   = 0x01;

    public static final byte CMD_CONNECTION_INITIATE = (byte) 0x08;
    public static final byte CMD_CONNECTION_ACK      = (byte) 0x87;

    public static final byte CMD_CATEGORY_HEARTBEAT = 0x01;
    public static final byte CMD_HEARTBEAT = (byte) 0x0B;
    public static final byte CMD_HEARTBEAT_ACK = (byte) 0x83;


    public static final byte CMD_OPEN_GRID        = (byte) 0x01;
    public static final byte CMD_OPEN_GRID_ACK    = (byte) 0x81;
    public static final byte CMD_OPEN_ALL_GRIDS   = (byte) 0x06;
    public static final byte CMD_OPEN_ALL_GRIDS_ACK = (byte) 0x84;

    // ============================================================
    // 相关常量
    // ============================================================

    /** 单次发送超时时间（毫秒）：0.3秒 */
    public static final long RETRY_TIMEOUT_MS = 300;
    /** 最大重发次数 */
    public static final int MAX_RETRY_COUNT = 3;
    /** 最大柜子编号（A~Z） */
    public static final int MAX_CABINET_NUMBER = 26;

    /**
     * ACK确认标志（线程安全）
     * 收到ACK回复时设为true，用于重发机制的结果判断
     */
    private static volatile boolean ackReceivedFlag = false;
    /** 心跳ACK确认标志（线程安全） */
    private static volatile boolean heartbeatAckReceivedFlag = false;

    // ============================================================
    // 拆包结果类
    // ============================================================

    /**
     * 解析后的单帧对象，包含完整的帧信息
     */
    public static class ParsedFrame {
        /** 完整的原始帧数据（含帧头帧尾） */
        public byte[] frameData;
        /** 命令大类 */
        public byte cmdCategory;
        /** 命令小类 */
        public byte cmdSpecific;
        /** 数据域长度 */
        public int dataLength;
        /** 数据域内容 */
        public byte[] data;
        /** 异或校验值 */
        public byte xorCheck;
        /** 求和校验值 */
        public byte sumCheck;

        @Override
        public String toString() {
            // Each byte is printed as two uppercase hex digits. data goes through
            // bytesToHexString, so an empty data field prints as nothing after "data=".
            return "ParsedFrame{" +
                    "cmdCategory=0x" + String.format("%02X", cmdCategory) +
                    ", cmdSpecific=0x" + String.format("%02X", cmdSpecific) +
                    ", dataLength=" + dataLength +
                    ", data=" + bytesToHexString(data) +
                    ", xorCheck=0x" + String.format("%02X", xorCheck) +
                    ", sumCheck=0x" + String.format("%02X", sumCheck) +
                    '}';
        }
    }

    // ============================================================
    // 心跳状态类
    // ============================================================

    /**
     * 心跳回复中解析出的格子状态信息
     */
    public static class HeartbeatStatus {
        /** 柜子型号，0xFF=传输结束标记 */
        public int cabinetModel;
        /** 总格数 */
        public int totalGrids;
        /** 每个格子状态：0=打开状态，1=关闭状态（数组下标0对应1号格子） */
        public int[] gridStatus;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("HeartbeatStatus{柜子型号=").append(cabinetModel)
                    .append(", 总格数=").append(totalGrids)
                    .append(", 格子状态=[");
            // Grids are numbered from 1. Status 1 is shown as closed and any other value as open,
            // matching how parseHeartbeatStatus fills gridStatus.
            for (int i = 0; i < gridStatus.length; i++) {
                sb.append((i + 1)).append("号:")
                        .append(gridStatus[i] == 1 ? "关闭" : "打开");
                if (i < gridStatus.length - 1) sb.append(", ");
            }
            sb.append("]}");
            return sb.toString();
        }
    }

    // ============================================================
    // 回调接口
    // ============================================================

    /**
     * 格子板操作回调接口
     * 使用异步重发机制时，通过此回调通知结果
     */
    public interface GridBoardCallback {
        /**
         * 收到格子板ACK回复时回调
         *
         * @param frame       原始完整帧数据
         * @param cmdCategory 命令大类
         * @param cmdSpecific 命令小类
         * @param dataLength  数据域长度
         * @param data        数据域内容
         */
        void onResponse(byte[] frame, byte cmdCategory, byte cmdSpecific,
                        int dataLength, byte[] data);

        /**
         * 达到最大重发次数仍未收到ACK回复时回调
         *
         * @param cmdCategory 命令大类
         * @param cmdSpecific 命令小类
         */
        void onConnectionError(byte cmdCategory, byte cmdSpecific);
    }

    /**
     * 发送动作接口，由外部实现具体的发送逻辑
     */
    public interface SendAction {
        /**
         * 发送完整帧数据
         *
         * @param frame 完整的帧数据
         */
        void onSend(byte[] frame);
    }
    /**
     * 构造完整帧
     *
     * @param cmdCategory 命令大类
     * @param cmdSpecific 命令小类
     * @param data        数据域内容（可以为null或空数组）
     * @return 完整的帧字节数组
     */
    public static byte[] buildFrame(byte cmdCategory, byte cmdSpecific, byte[] data) {
        // Null data is treated as an empty data field, which gives the 9-byte minimum frame.
        if (data == null) {
            data = new byte[0];
        }
        // The length field is a single byte, so data must stay at 255 bytes or fewer; only the low
        // 8 bits of this count are written into the frame.
        int dataLength = data.length;

        // 帧总长度：帧头2 + 命令大类1 + 命令小类1 + 数据长度1 + 数据域N + 异或1 + 求和1 + 帧尾2
        int frameLength = 2 + 1 + 1 + 1 + dataLength + 1 + 1 + 2;

        ByteArrayOutputStream stream = new ByteArrayOutputStream(frameLength);

        // 帧头
        stream.write(FRAME_HEADER_1);
        stream.write(FRAME_HEADER_2);

        // 命令大类 + 命令小类 + 数据域长度
        stream.write(cmdCategory);
        stream.write(cmdSpecific);
        stream.write(dataLength & 0xFF);

        // 数据域
        stream.write(data, 0, dataLength);

        // 校验计算（从命令大类开始到数据域结束）
        byte xorCheck = calculateXor(cmdCategory, cmdSpecific, (byte) (dataLength & 0xFF), data);
        // The sum also covers the XOR result, so the XOR must be computed first. For
        // buildInitiateConnectionFrame, XOR = 01^08^00 = 09 and sum = 01+08+00+09 = 0x12.
        byte sumCheck = calculateSum(cmdCategory, cmdSpecific, (byte) (dataLength & 0xFF), data, xorCheck);

        // 异或校验 + 求和校验 + 帧尾
        stream.write(xorCheck);
        stream.write(sumCheck);
        stream.write(FRAME_TAIL_1);
        stream.write(FRAME_TAIL_2);

        return stream.toByteArray();
    }

    // ============================================================
    // 建立链接
    // ============================================================

    /**
     * 构造建立链接帧
     * 帧格式：FA EA 01 08 00 09 12 FB EB
     */
    public static byte[] buildInitiateConnectionFrame() {
        return buildFrame(CMD_CATEGORY_CONNECTION, CMD_CONNECTION_INITIATE, null);
    }

    /**
     * 构造建立链接回复帧
     */
    public static byte[] buildConnectionAckFrame() {
        return buildFrame(CMD_CATEGORY_CONNECTION, CMD_CONNECTION_ACK, null);
    }

    /**
     * Heartbeat uses category 0x01, the same byte as the connection commands, with specific 0x0B
     * and no data.
     */
    public static byte[] buildHeartbeatFrame() {
        return buildFrame(CMD_CATEGORY_HEARTBEAT, CMD_HEARTBEAT, null);
    }

    public static boolean isHeartbeatAck(byte[] response) {
        ParsedFrame parsed = parseFrame(response);
        // False for any frame that parseFrame rejects, so a corrupted reply looks the same as a
        // different command.
        return parsed != null
                && parsed.cmdCategory == CMD_CATEGORY_HEARTBEAT
                && parsed.cmdSpecific == CMD_HEARTBEAT_ACK;
    }

    // ============================================================
    // 开启指定柜子指定格子
    // ============================================================

    /**
     * 构造开启指定柜子指定格子的帧
     * 数据域：[柜子号1字节] [格子号1字节]
     * 帧格式：FA EA 01 01 02 [柜子号] [格子号] [XOR] [SUM] FB EB
     *
     * @param cabinetNumber 柜子编号：1=A柜, 2=B柜, ..., 26=Z柜
     * @param gridNumber    格子编号：1~255
     * @return 完整的帧字节数组
     */
    public static byte[] buildOpenGridFrame(int cabinetNumber, int gridNumber) {
        // Out-of-range input is logged and answered with an empty array rather than an exception,
        // so callers must check the length before sending.
        if (cabinetNumber < 1 || cabinetNumber > MAX_CABINET_NUMBER) {
            Log.e(TAG, "柜子编号超出范围: " + cabinetNumber + "，有效范围: 1-" + MAX_CABINET_NUMBER);
            return new byte[0];
        }
        if (gridNumber < 1 || gridNumber > 255) {
            Log.e(TAG, "格子编号超出范围: " + gridNumber + "，有效范围: 1-255");
            return new byte[0];
        }

        // For cabinet 2 and grid 5, the data is 02 05. XOR = 01^01^02^02^05 = 05 and sum =
        // 1+1+2+2+5+5 = 0x10, so the frame is FA EA 01 01 02 02 05 05 10 FB EB.
        byte[] data = new byte[2];
        data[0] = (byte) (cabinetNumber & 0xFF);
        data[1] = (byte) (gridNumber & 0xFF);

        return buildFrame(CMD_CATEGORY_CONNECTION, CMD_OPEN_GRID, data);
    }

    /**
     * 构造开启指定柜子指定格子的帧（用字母表示柜子，字母顺序对应数字序号）
     * A=1, B=2, ..., Z=26
     *
     * @param cabinetLetter 柜子字母：'A'~'Z'
     * @param gridNumber    格子编号：1~255
     * @return 完整的帧字节数组
     */
    public static byte[] buildOpenGridFrame(char cabinetLetter, int gridNumber) {
        // Lowercase letters work because cabinetLetterToNumber upper-cases the letter first; for
        // example, 'c' becomes 3.
        int cabinetNumber = cabinetLetterToNumber(cabinetLetter);
        if (cabinetNumber < 0) {
            Log.e(TAG, "无效的柜子字母: " + cabinetLetter);
            return new byte[0];
        }
        return buildOpenGridFrame(cabinetNumber, gridNumber);
    }

    /**
     * 判断收到的帧是否为"开启指定柜子指定格子回复"帧（ACK判断）
     */
    public static boolean isOpenGridAck(byte[] frame) {
        ParsedFrame parsed = parseFrame(frame);
        // Only the two command bytes are compared, not the cabinet or grid the reply may refer to.
        return parsed != null
                && parsed.cmdCategory == CMD_CATEGORY_CONNECTION
                && parsed.cmdSpecific == CMD_OPEN_GRID_ACK;
    }

    // ============================================================
    // 开启全部格子
    // ============================================================

    /**
     * 构造开启全部格子的帧
     * 格式：包头(2) + 命令大类(1) + 命令小类(1) + 数据域长度(1) + 数据域(0) + XOR校验(1) + 求和校验(1) + 包尾(2)
     *
     * @return 完整的帧字节数组
     */
    public static byte[] buildOpenAllGridsFrame() {
        return buildFrame(CMD_CATEGORY_CONNECTION, CMD_OPEN_ALL_GRIDS, null);
    }

    /**
     * 判断收到的帧是否为"开启全部格子回复"帧
     */
    public static boolean isOpenAllGridsAck(byte[] frame) {
        ParsedFrame parsed = parseFrame(frame);
        return parsed != null
                && parsed.cmdCategory == CMD_CATEGORY_CONNECTION
                && parsed.cmdSpecific == CMD_OPEN_ALL_GRIDS_ACK;
    }

    // ============================================================
    // 校验计算
    // ============================================================

    /**
     * 计算异或校验
     * 范围：命令大类 + 命令小类 + 数据域长度 + 数据域所有字节
     */
    public static byte calculateXor(byte cmdCategory, byte cmdSpecific, byte dataLength, byte[] data) {
        // XOR works bit by bit, so using signed Java bytes does not change the 8-bit result. Null
        // data adds nothing.
        byte xor = (byte) (cmdCategory ^ cmdSpecific ^ dataLength);
        if (data != null) {
            for (byte b : data) {
                xor ^= b;
            }
        }
        return xor;
    }

    /**
     * 计算求和校验
     * 范围：命令大类 + 命令小类 + 数据域长度 + 数据域所有字节 + 异或校验
     */
    public static byte calculateSum(byte cmdCategory, byte cmdSpecific, byte dataLength,
                                    byte[] data, byte xorCheck) {
        // Each byte is masked with 0xFF so negative bytes count as 128 to 255. The int total is
        // then cut to its low 8 bits; for example, 0xFB + 0x10 = 0x10B keeps 0x0B.
        int sum = (cmdCategory & 0xFF) + (cmdSpecific & 0xFF) + (dataLength & 0xFF);
        if (data != null) {
            for (byte b : data) {
                sum += (b & 0xFF);
            }
        }
        sum += (xorCheck & 0xFF);
        return (byte) (sum & 0xFF);
    }

    // ============================================================
    // 帧解析
    // ============================================================

    /**
     * 校验并解析完整帧，返回解析后的 ParsedFrame 对象
     * 校验项：帧头、帧尾、帧长度、异或校验、求和校验
     *
     * @param frameData 完整的帧字节数组（至少8字节）
     * @return 解析后的 ParsedFrame 对象，校验失败返回 null
     */
    public static ParsedFrame parseFrame(byte[] frameData) {
        // Eight bytes is only a quick lower bound. The smallest real frame is nine bytes, and an
        // eight-byte input that gets past this test still fails the length comparison.
        if (frameData == null || frameData.length < 8) {
            Log.w(TAG, "帧数据长度不足，至少需要8字节");
            return null;
        }

        // 校验帧头
        if (frameData[0] != FRAME_HEADER_1 || frameData[1] != FRAME_HEADER_2) {
            Log.w(TAG, "帧头错误");
            return null;
        }

        // 校验帧尾
        int len = frameData.length;
        if (frameData[len - 2] != FRAME_TAIL_1 || frameData[len - 1] != FRAME_TAIL_2) {
            Log.w(TAG, "帧尾错误");
            return null;
        }

        byte cmdCategory = frameData[2];
        byte cmdSpecific = frameData[3];
        int dataLength = frameData[4] & 0xFF;

        // 校验帧总长度 = 帧头2 + 命令大类1 + 命令小类1 + 数据长度1 + 数据域N + 异或1 + 求和1 + 帧尾2
        int expectedLength = 2 + 1 + 1 + 1 + dataLength + 1 + 1 + 2;
        // The declared length must match the array exactly, so extra or missing bytes cause
        // rejection and a stream of several frames must go through splitAndParseFrames first. For
        // example, a length byte of 0x02 requires exactly 11 bytes.
        if (frameData.length != expectedLength) {
            Log.w(TAG, "帧长度不匹配，期望: " + expectedLength + "，实际: " + frameData.length);
            return null;
        }

        // 提取数据域
        byte[] data = new byte[dataLength];
        if (dataLength > 0) {
            System.arraycopy(frameData, 5, data, 0, dataLength);
        }

        // 提取校验值
        byte xorCheck = frameData[5 + dataLength];
        byte sumCheck = frameData[5 + dataLength + 1];

        // 校验异或
        byte calcXor = calculateXor(cmdCategory, cmdSpecific, (byte) (dataLength & 0xFF), data);
        if (calcXor != xorCheck) {
            Log.w(TAG, "异或校验失败，计算值: " + String.format("%02X", calcXor)
                    + "，接收值: " + String.format("%02X", xorCheck));
            return null;
        }

        // 校验求和
        byte calcSum = calculateSum(cmdCategory, cmdSpecific, (byte) (dataLength & 0xFF), data, xorCheck);
        if (calcSum != sumCheck) {
            Log.w(TAG, "校验和失败，计算值: " + String.format("%02X", calcSum)
                    + "，接收值: " + String.format("%02X", sumCheck));
            return null;
        }

        // 构建 ParsedFrame 对象返回
        ParsedFrame parsed = new ParsedFrame();
        // frameData is the caller's own array and is not copied. data is a new array copied out of
        // it.
        parsed.frameData = frameData;
        parsed.cmdCategory = cmdCategory;
        parsed.cmdSpecific = cmdSpecific;
        parsed.dataLength = dataLength;
        parsed.data = data;
        parsed.xorCheck = xorCheck;
        parsed.sumCheck = sumCheck;
        return parsed;
    }

    /**
     * 从粘包数据中分割并解析出多帧
     * 按帧头帧尾切割，对每个分割出的帧依次调用 parseFrame 进行校验解析
     *
     * @param data 可能包含多帧的完整数据
     * @return 解析成功的 ParsedFrame 列表，按数据中出现顺序排列
     */
    public static List<ParsedFrame> splitAndParseFrames(byte[] data) {
        List<ParsedFrame> frames = new ArrayList<>();
        // Short or null input gives an empty list, never null.
        if (data == null || data.length < 8) {
            return frames;
        }

        int offset = 0;
        // The loop runs only while at least 8 bytes remain from offset, which keeps the reads at
        // offset+1 and offset+4 inside the array.
        while (offset < data.length - 7) {
            // 寻找帧头
            if (data[offset] != FRAME_HEADER_1 || data[offset + 1] != FRAME_HEADER_2) {
                // Noise before a header is skipped one byte at a time.
                offset++;
                continue;
            }

            // 读取数据域长度
            int dataLength = data[offset + 4] & 0xFF;
            int expectedFrameLength = 2 + 1 + 1 + 1 + dataLength + 1 + 1 + 2;

            // A frame cut off at the end stops the scan. Its bytes are left out of the result, and
            // nothing reports how many bytes were consumed.
            if (offset + expectedFrameLength > data.length) {
                // 数据不完整，停止解析
                Log.w(TAG, "帧数据不完整，期望长度: " + expectedFrameLength
                        + "，剩余长度: " + (data.length - offset));
                break;
            }

            // 验证帧尾
            int tailIndex = offset + expectedFrameLength;
            // If the tail is not where the length byte says it should be, the header match is
            // treated as false and the scan moves on by one byte. This lets a real header that
            // starts inside the false frame still be found.
            if (data[tailIndex - 2] != FRAME_TAIL_1 || data[tailIndex - 1] != FRAME_TAIL_2) {
                Log.w(TAG, "帧尾不匹配，跳过当前帧头，offset=" + offset);
                offset++;
                continue;
            }

            // 提取完整帧并解析
            byte[] frameData = new byte[expectedFrameLength];
            System.arraycopy(data, offset, frameData, 0, expectedFrameLength);

            // parseFrame checks the header and tail again and adds both checksum tests.
            ParsedFrame parsed = parseFrame(frameData);
            if (parsed != null) {
                frames.add(parsed);
            } else {
                // 解析失败，跳过当前帧
                Log.w(TAG, "帧解析失败，跳过，offset=" + offset + "，帧数据: "
                        + bytesToHexString(frameData));
            }

            // After a frame has been cut out, whether or not its checksums passed, the scan jumps
            // past its whole length. For example, with 00 FA EA 01 08 00 09 12 FB EB, offset 0 is
            // skipped, a header is found at 1, length 0 gives 9 bytes, the tail matches at 8 and
            // 9, and the frame is parsed.
            offset += expectedFrameLength;
        }

        return frames;
    }

    /**
     * 判断收到的帧是否为"建立链接回复"帧（ACK判断）
     */
    public static boolean isConnectionAck(byte[] frame) {
        ParsedFrame parsed = parseFrame(frame);
        // Connection and heartbeat share category 0x01, so this test differs from isHeartbeatAck
        // only in the specific byte it expects (0x87 instead of 0x83).
        return parsed != null
                && parsed.cmdCategory == CMD_CATEGORY_CONNECTION
                && parsed.cmdSpecific == CMD_CONNECTION_ACK;
    }

    // ============================================================
    // 异步重发机制
    // ============================================================

    /**
     * 发送帧并自动重发（带超时检测），如果连续3次未收到ACK回复，认为格子板未连接
     *
     * 机制说明：
     * - 发送帧后等待0.3秒，检测是否收到ACK回复
     * - 如果未收到ACK，重发
     * - 连续3次未收到ACK → 回调 onConnectionError
     * - 收到ACK → 回调 onResponse
     *
     * @param sendAction  发送动作接口，由外部实现具体的发送逻辑
     * @param cmdCategory 命令大类
     * @param cmdSpecific 命令小类
     * @param data        数据域内容（可为null）
     * @param callback    结果回调
     */
    public static void sendWithRetry(SendAction sendAction, byte cmdCategory,
                                     byte cmdSpecific, byte[] data,
                                     GridBoardCallback callback) {
        // Defaults are 300 ms per attempt and 3 attempts. With no ACK, the error callback
        // therefore comes after roughly 900 ms plus the time spent sending.
        sendWithRetry(sendAction, cmdCategory, cmdSpecific, data, callback,
                RETRY_TIMEOUT_MS, MAX_RETRY_COUNT);
    }

    /**
     * 发送帧并自动重发（可自定义超时时间和重试次数）
     *
     * @param sendAction   发送动作接口
     * @param cmdCategory  命令大类
     * @param cmdSpecific  命令小类
     * @param data         数据域内容
     * @param callback     结果回调
     * @param timeoutMs    单次等待超时时间（毫秒）
     * @param maxRetry     最大重试次数
     */
    public static void sendWithRetry(SendAction sendAction, byte cmdCategory,
                                     byte cmdSpecific, byte[] data,
                                     GridBoardCallback callback,
                                     long timeoutMs, int maxRetry) {
        // The frame is built once, on the caller's thread, and the same bytes are resent on every
        // attempt.
        final byte[] frame = buildFrame(cmdCategory, cmdSpecific, data);

        // Each call starts a new thread and returns at once. Both callbacks run on that new
        // thread, not on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 重置ACK标志
                resetAckFlag();
                boolean acked = false;

                // A maxRetry of zero or less sends nothing and goes straight to onConnectionError.
                for (int attempt = 0; attempt < maxRetry; attempt++) {
                    // 发送帧
                    try {
                        // A send that throws is only logged. The loop still waits out the timeout
                        // and then tries again.
                        sendAction.onSend(frame);
                        Log.d(TAG, "发送帧: " + bytesToHexString(frame)
                                + "，第 " + (attempt + 1) + "/" + maxRetry + " 次");
                    } catch (Exception e) {
                        Log.e(TAG, "发送帧异常", e);
                    }

                    // 等待ACK回复，直到超时
                    long startTime = System.currentTimeMillis();
                    // The flag is polled every 10 ms, so an ACK is noticed up to about 10 ms late,
                    // and a wait can run slightly past timeoutMs.
                    while (System.currentTimeMillis() - startTime < timeoutMs) {
                        if (isAckReceivedInternal()) {
                            acked = true;
                            break;
                        }
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            // Restores the interrupt status and ends this wait. Later waits then
                            // end at their first sleep, because sleep throws at once while the
                            // status is set.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }

                    if (acked) {
                        break;
                    }

                    // 未收到ACK，准备下一次重发
                    if (attempt < maxRetry - 1) {
                        Log.w(TAG, "未收到ACK回复，0.3秒后重发（第 " + (attempt + 1) + " 次重发）...");
                    }
                }

                if (acked) {
                    Log.d(TAG, "收到ACK回复，命令执行成功");
                    if (callback != null) {
                        // onResponse receives the frame that was sent and the caller's own data,
                        // not the board's reply, because the flag carries no reply content.
                        callback.onResponse(frame, cmdCategory, cmdSpecific,
                                data != null ? data.length : 0, data);
                    }
                } else {
                    Log.e(TAG, "连续 " + maxRetry + " 次未收到ACK回复，报与格子板连接错误");
                    if (callback != null) {
                        callback.onConnectionError(cmdCategory, cmdSpecific);
                    }
                }
            }
        }).start();
    }

    /**
     * 检查是否已收到ACK回复
     */
    public static boolean isAckReceivedInternal() {
        return ackReceivedFlag;
    }

    /**
     * 通知发送引擎：已收到ACK回复
     */
    public static void notifyAckReceived() {
        // Receiving code must call this for sendWithRetry to stop early; nothing in this class
        // calls it.
        ackReceivedFlag = true;
    }

    /**
     * 重置ACK标志（每次发送新帧前重置）
     */
    public static void resetAckFlag() {
        // sendWithRetry calls this once at the start of each worker thread.
        ackReceivedFlag = false;
    }

    /**
     * 共享状态工具：检查心跳ACK是否已收到
     */
    public static boolean isHeartbeatAckReceived() {
        // heartbeatAckReceivedFlag is read and changed only through this method and the two below;
        // no other code here touches it.
        return heartbeatAckReceivedFlag;
    }

    /**
     * 共享状态工具：通知心跳ACK已收到
     */
    public static void notifyHeartbeatAckReceived() {
        heartbeatAckReceivedFlag = true;
    }

    /**
     * 共享状态工具：重置心跳ACK标志
     */
    public static void resetHeartbeatAckFlag() {
        heartbeatAckReceivedFlag = false;
    }

    // ============================================================
    // 心跳状态解析
    // ============================================================

    /**
     * 从心跳回复帧中解析格子状态信息
     *
     * 心跳回复帧数据域格式：[柜子型号(1字节)] [总格数(1字节)] [状态位图(N字节)]
     * - 状态位图按bit1~bit(总格数)排列，每字节存储8个格子状态
     * - bit=0 表示该格子打开状态
     * - bit=1 表示该格子关闭状态
     *
     * @param frame    解析后的 ParsedFrame 对象
     * @return 解析后的 HeartbeatStatus 对象，解析失败返回 null
     */
    public static HeartbeatStatus parseHeartbeatStatus(ParsedFrame frame) {
        // At least the model byte and the grid-count byte are required.
        if (frame == null || frame.data == null || frame.data.length < 2) {
            Log.w(TAG, "心跳回复数据域长度不足，至少需要2字节（柜子型号+总格数）");
            return null;
        }

        // 检查是否为心跳回复帧
        if (frame.cmdSpecific != CMD_HEARTBEAT_ACK) {
            Log.w(TAG, "非心跳回复帧，无法解析格子状态");
            return null;
        }

        HeartbeatStatus status = new HeartbeatStatus();

        // 第1字节：柜子型号
        status.cabinetModel = frame.data[0] & 0xFF;
        // 柜子型号 0xFF 表示传输结束标记
        if (status.cabinetModel == 0xFF) {
            Log.d(TAG, "心跳状态传输结束标记（柜子型号=0xFF，跳过）");
            return null;
        }

        // 第2字节：总格数
        status.totalGrids = frame.data[1] & 0xFF;

        // 剩余字节：状态位图
        int bitmapStartIndex = 2;
        // The bitmap may hold fewer bytes than totalGrids needs. Grids with no bit default to 0
        // (open), and bitmap bytes beyond what is needed are ignored.
        int bitmapBytesCount = frame.data.length - bitmapStartIndex;

        // 解析每个格子的状态
        status.gridStatus = new int[status.totalGrids];
        for (int i = 0; i < status.totalGrids; i++) {
            // 下标i的格子对应位图第i/8个字节中的一个bit
            int byteIndex = i / 8;
            // Bits are read most significant first, so grid 1 is bit 7 of the first bitmap byte.
            // For example, totalGrids 10 with bitmap 80 40 gives grid 1 = 1 and grid 10 (i=9, byte
            // 1, bit 6) = 1, with every other grid 0.
            int bitIndex = 7 - (i % 8);  // 高位在前，低位在后
            if (byteIndex < bitmapBytesCount) {
                int bitValue = (frame.data[bitmapStartIndex + byteIndex] >> bitIndex) & 1;
                // bit=0 打开状态, bit=1 关闭状态
                status.gridStatus[i] = bitValue;
            } else {
                // 数据不足，默认为打开状态
                status.gridStatus[i] = 0;
            }
        }

        return status;
    }

    /**
     * 从完整帧字节数组中解析心跳状态
     * 先解析帧，再调用 parseHeartbeatStatus(ParsedFrame)
     *
     * @param frame 完整帧字节数组
     * @return 解析后的 HeartbeatStatus 对象，解析失败返回 null
     */
    public static HeartbeatStatus parseHeartbeatStatus(byte[] frame) {
        // A frame that parseFrame rejects gives null, the same result as the other failure cases.
        ParsedFrame parsed = parseFrame(frame);
        if (parsed == null) {
            return null;
        }
        return parseHeartbeatStatus(parsed);
    }

    // ============================================================
    // 工具方法
    // ============================================================

    /**
     * 将字节数组转换为十六进制字符串
     *
     * @param bytes 字节数组
     * @return 十六进制字符串，如 "FA EA 01 08 00 09 12 FB EB"
     */
    public static String bytesToHexString(byte[] bytes) {
        // Null and empty input both give an empty string.
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Each byte becomes two uppercase hex digits, with one space between bytes and none at
            // the end.
            sb.append(String.format("%02X", bytes[i]));
            if (i < bytes.length - 1) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * 将十六进制字符串转换为字节数组
     *
     * @param hexString 十六进制字符串，如 "FA EA 01 08 00"
     * @return 字节数组
     */
    public static byte[] hexStringToBytes(String hexString) {
        // Only plain spaces are removed; tabs, newlines or separators such as ':' fail the digit
        // check below.
        String clean = hexString.replace(" ", "");
        // The even-length check runs after spaces are removed, so "FA E" fails because "FAE" has
        // three digits.
        if (clean.length() % 2 != 0) {
            throw new IllegalArgumentException("十六进制字符串长度必须为偶数");
        }
        int byteLength = clean.length() / 2;
        byte[] result = new byte[byteLength];
        for (int i = 0; i < byteLength; i++) {
            int high = Character.digit(clean.charAt(2 * i), 16);
            int low = Character.digit(clean.charAt(2 * i + 1), 16);
            if (high == -1 || low == -1) {
                throw new IllegalArgumentException("包含非十六进制字符");
            }
            // Character.digit accepts either letter case, so "fa" and "FA" both give 0xFA.
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }

    /**
     * 柜子编号转字母（1~26 对应 A~Z）
     *
     * @param cabinetNumber 柜子编号：1~26
     * @return 对应的字母，无效返回 '?'
     */
    public static char cabinetNumberToLetter(int cabinetNumber) {
        if (cabinetNumber < 1 || cabinetNumber > MAX_CABINET_NUMBER) {
            return '?';
        }
        // The reverse of cabinetLetterToNumber: 3 gives 'C'.
        return (char) ('A' + cabinetNumber - 1);
    }

    /**
     * 柜子字母转编号（A~Z 对应 1~26）
     *
     * @param cabinetLetter 柜子字母
     * @return 对应的编号，无效返回 -1
     */
    public static int cabinetLetterToNumber(char cabinetLetter) {
        int upper = Character.toUpperCase(cabinetLetter);
        // Any character that is not 'A' to 'Z' after upper-casing returns -1, including digits and
        // letters outside the Latin alphabet.
        if (upper < 'A' || upper > 'Z') {
            return -1;
        }
        return upper - 'A' + 1;
    }
}
