/*
 * Records hardware command traffic in three independent channels, each a list capped at the newest
 * 500 entries. Any thread can append with log. Readers take snapshot copies with getLogs, and
 * clear empties a channel for every reader.
 */
package com.milelix.recovery.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 指令日志管理器 - 管理硬件通讯指令的接收和发送日志
 * 支持按设备类型（格子板 / 收钞机 / 出钞机）分别记录日志，共 3 个独立通道
 */
public class CommandLogManager {

    /** 格子板指令日志 */
    public static final CommandLogManager GRID = new CommandLogManager();
    /** 收钞机指令日志 */
    public static final CommandLogManager MONEY = new CommandLogManager();
    /** 出钞机指令日志 */
    public static final CommandLogManager DISPENSER = new CommandLogManager();

    public static class CommandLog {
        public String timeStr;
        public int direction; // 1=发送, 2=接收
        public String hexData;
        public String description;
        public long timestamp;

        public String getDirectionLabel() {
            // Any direction value other than DIRECTION_SEND, such as 0 or 3, is labelled as
            // receive.
            return direction == DIRECTION_SEND ? "发送" : "接收";
        }

        @Override
        public String toString() {
            return timeStr + " [" + getDirectionLabel() + "] " + description + " : " + hexData;
        }
    }

    public static final int DIRECTION_SEND = 1;
    public static final int DIRECTION_RECEIVE = 2;

    /**
     * The list is wrapped so that log, clear and size can be called from different threads without
     * corrupting it.
     */
    private final List<CommandLog> logs = Collections.synchronizedList(new ArrayList<>());

    private static final int MAX_LOG_SIZE = 500;
    /**
     * SimpleDateFormat is not thread-safe and this instance is shared by every caller of log on
     * this channel, so log formats under its lock.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());

    private CommandLogManager() {
    }

    public void log(int direction, String hexData, String description) {
        CommandLog log = new CommandLog();
        log.direction = direction;
        log.hexData = hexData;
        log.description = description;
        log.timestamp = System.currentTimeMillis();
        synchronized (dateFormat) {
            log.timeStr = dateFormat.format(new Date(log.timestamp));
        }

        logs.add(log);

        // Drops the oldest entries from the front, so the 501st call removes the first record and
        // the list keeps the latest 500.
        while (logs.size() > MAX_LOG_SIZE) {
            logs.remove(0);
        }
    }

    public List<CommandLog> getLogs() {
        // Returns a copy, so the caller can iterate over it while other threads keep appending.
        return new ArrayList<>(logs);
    }

    public void clear() {
        logs.clear();
    }

    public int size() {
        return logs.size();
    }
}
