/*
 * Holds console and file log settings as two fixed nested objects. Console defaults to WARN and
 * its level can change; file defaults to INFO, with a settable path and a seven-day retention.
 * levelName turns a priority into its label.
 */
package com.weldano.playrtc.config.impl;

import android.util.Log;

import com.weldano.playrtc.config.PlayRTCLogConfig;

/**
 * Levels are android.util.Log priorities. The file log is off until a path is set.
 */
public final class PlayRTCLogConfigImpl extends PlayRTCLogConfig {

    public static final class ConsoleLogConfigImpl {
        private int level = Log.WARN;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }
    }

    public static final class FileLogConfigImpl {
        private int level = Log.INFO;
        private String logPath = null;
        /**
         * There is no setter, so every session keeps 7 days.
         */
        private int retentionDays = 7;

        public int getLevel() {
            return level;
        }

        public String getLogPath() {
            return logPath;
        }

        public void setLogPath(String logPath) {
            this.logPath = logPath;
        }

        public int getRetentionDays() {
            return retentionDays;
        }
    }

    public final ConsoleLogConfigImpl console = new ConsoleLogConfigImpl();
    public final FileLogConfigImpl file = new FileLogConfigImpl();

    /**
     * Any value outside the five priorities, such as Log.ASSERT, maps to NONE; for example,
     * levelName(Log.WARN) gives WARN.
     */
    public static String levelName(int level) {
        switch (level) {
            case Log.VERBOSE: return "VERBOSE";
            case Log.DEBUG: return "DEBUG";
            case Log.INFO: return "INFO";
            case Log.WARN: return "WARN";
            case Log.ERROR: return "ERROR";
            default: return "NONE";
        }
    }
}
