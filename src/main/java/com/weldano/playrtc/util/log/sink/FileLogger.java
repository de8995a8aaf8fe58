/*
 * Appends timestamped log lines to one file per day in a configured directory, and prunes old
 * files. configure has to run first: it stores the level, deletes files past the retention period
 * and opens the day's file for appending. The level-filtered methods then format each line and
 * pass it to writeLine, and close releases the writer. Without a successful configure there is no
 * writer, and every write returns false.
 */
package com.weldano.playrtc.util.log.sink;

import android.text.TextUtils;
import android.util.Log;

import com.weldano.playrtc.config.impl.PlayRTCLogConfigImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class FileLogger extends BaseLogger {

    private FileWriter writer = null;
    private PlayRTCLogConfigImpl.FileLogConfigImpl config = null;
    private Date today = null;

    /**
     * Produces lines such as "<timestamp> [INFO] [tag] message" ending in a newline. The literal
     * checked by isEmpty is not empty, so the millisecond timestamp pattern is the one used.
     */
    private static String formatLine(String level, String tag, Date date, String message) {
        String dateFormat = "yyyyMMdd";
        if (!TextUtils.isEmpty("yyyy-MM-dd HH:mm:ss.SSS")) {
            dateFormat = "yyyy-MM-dd HH:mm:ss.SSS";
        }

        String parsedDate = new SimpleDateFormat(dateFormat, Locale.KOREA).format(date);
        return String.format("%s [%s] [%s] %s\n", parsedDate, level, tag, message);
    }

    /**
     * Creates the log directory if needed and deletes log files (named yyyyMMdd.log)
     * older than the configured retention period.
     *
     * @return false if the path is empty or the directory cannot be listed
     */
    private boolean deleteOldLogs(String path) {
        // A null or empty path means nothing is deleted and configure opens no file.
        if (path == null || path.isEmpty()) {
            return false;
        }

        File logDirectory = new File(path);
        if (!logDirectory.exists()) {
            logDirectory.mkdirs();
        }

        // listFiles returns null when the directory could not be created or read.
        File[] logFileList = logDirectory.listFiles();
        if (logFileList == null) {
            return false;
        }

        int logFileCount = logFileList.length;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        GregorianCalendar calendar = new GregorianCalendar();
        // The cutoff is today minus the retention days, formatted like the file names, and each
        // name without ".log" is compared to it as a string. With 7 retention days, a file named
        // for eight days ago sorts before the cutoff and is deleted, while one named for exactly
        // seven days ago is kept.
        calendar.add(Calendar.DATE, this.config.getRetentionDays() * -1);

        String currentDate = formatter.format(calendar.getTime());
        for (int i = 0; i < logFileCount; ++i) {
            File logFile = logFileList[i];
            String fileName = logFile.getName().replace(".log", "");
            if (fileName.compareTo(currentDate) < 0) {
                logFile.delete();
            }
        }

        return true;
    }

    private boolean writeLine(String line) {
        // Reads the field once and locks on that object. The field is checked again inside the
        // lock because close may have cleared it in between. An IOException is printed and
        // reported as false.
        FileWriter writer = this.writer;
        if (writer == null) {
            return false ;
        }

        synchronized (writer) {
            try {
                if (this.writer != null) {
                    this.writer.write(line);
                    this.writer.flush();
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false ;
    }

    public final void close() {
        // Locks the same writer object that writeLine uses, so a write in progress finishes before
        // the close. An IOException on close is ignored.
        FileWriter writer = this.writer;
        try {
            if (writer != null) {
                synchronized (writer) {
                    this.writer.close();
                    this.writer = null;
                }
            }
        } catch (IOException e) {
        }
    }

    public final void configure(PlayRTCLogConfigImpl.FileLogConfigImpl config) {
        this.config = config;
        this.logLevel = config.getLevel();
        // The date captured here fixes the file name, so lines keep going to this file until
        // configure runs again.
        this.today = new Date();

        String logDir = config.getLogPath();
        boolean deleted = this.deleteOldLogs(logDir);
        // When the directory cannot be listed, configure returns before touching the writer, so
        // any writer opened earlier stays in use.
        if (!deleted) {
            return ;
        }

        File parsedLogDir = new File(logDir);
        String logFilePath = null;
        if (logDir != null && parsedLogDir.exists()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
            logFilePath = logDir + File.separator + format.format(this.today) + ".log";
        }

        if (logFilePath != null) {
            // Closes the writer from an earlier configure before opening the new one. Append mode
            // keeps the lines already in the same day's file.
            this.close();

            try {
                this.writer = new FileWriter(logFilePath, true);
            } catch (IOException e) {
                e.printStackTrace();
                this.writer = null;
            }
        }
    }

    public final void debug(String tag, String message) {
        // Uses the same level filter as ConsoleLogger: with the level at Log.INFO (4), debug lines
        // are dropped. Each line is stamped with the time of the call.
        if (Log.DEBUG >= this.logLevel) {
            this.writeLine(formatLine("DEBUG", tag, new Date(), message));
        }
    }

    public final void debugFormat(String tag, String format, Object... args) {
        if (Log.DEBUG >= this.logLevel) {
            this.writeLine(formatLine("DEBUG", tag, new Date(), String.format(format, args)));
        }
    }

    public final void info(String tag, String message) {
        if (Log.INFO >= this.logLevel) {
            this.writeLine(formatLine("INFO", tag, new Date(), message));
        }
    }

    public final void infoFormat(String tag, String format, Object... args) {
        if (Log.INFO >= this.logLevel) {
            this.writeLine(formatLine("INFO", tag, new Date(), String.format(format, args)));
        }
    }


    public final void warn(String tag, String message) {
        if (Log.WARN >= this.logLevel) {
            this.writeLine(formatLine("WARN", tag, new Date(), message));
        }
    }

    public final void warnFormat(String tag, String format, Object... args) {
        if (Log.WARN >= this.logLevel) {
            this.writeLine(formatLine("WARN", tag, new Date(), String.format(format, args)));
        }
    }

    public final void error(String tag, String message) {
        if (Log.ERROR >= this.logLevel) {
            this.writeLine(formatLine("ERROR", tag, new Date(), message));
        }
    }

    public final void errorFormat(String tag, String format, Object... args) {
        if (Log.ERROR >= this.logLevel) {
            this.writeLine(formatLine("ERROR", tag, new Date(), String.format(format, args)));
        }
    }

}
// end of FileLogger.java
