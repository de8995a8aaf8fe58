/*
 * Writes log lines to the Android console and drops any call whose priority is below the
 * configured level. setConfig copies the level from the console config; until it is called, the
 * DEBUG default from BaseLogger applies.
 */
package com.weldano.playrtc.util.log.sink;

import android.util.Log;

import com.weldano.playrtc.config.impl.PlayRTCLogConfigImpl;

public final class ConsoleLogger extends BaseLogger {

    private PlayRTCLogConfigImpl.ConsoleLogConfigImpl config = null;

    public final void setConfig(final PlayRTCLogConfigImpl.ConsoleLogConfigImpl config) {
        this.config = config;
        this.logLevel = config.getLevel();
    }

    public final void debug(String tag, String msg) {
        // Android priorities rise from DEBUG (3) to ERROR (6). With the level set to Log.WARN (5),
        // debug and info calls are dropped while warn and error pass.
        if (Log.DEBUG >= this.logLevel) {
            Log.d(tag, msg);
        }
    }

    public final void debugFormat(String tag, String format, Object... args) {
        // The format string is expanded only when the level lets the call through.
        if (Log.DEBUG >= this.logLevel) {
            Log.d(tag, String.format(format, args));
        }
    }

    public final void info(String tag, String msg) {
        if (Log.INFO >= this.logLevel) {
            Log.i(tag, msg);
        }
    }

    public final void infoFormat(String tag, String format, Object... args) {
        if (Log.INFO >= this.logLevel) {
            Log.i(tag, String.format(format, args));
        }
    }

    public final void warn(String tag, String msg) {
        if (Log.WARN >= this.logLevel) {
            Log.w(tag, msg);
        }
    }

    public final void warnFormat(String tag, String format, Object... args) {
        if (Log.WARN >= this.logLevel) {
            Log.w(tag, String.format(format, args));
        }
    }

    public final void error(String tag, String msg) {
        if (Log.ERROR >= this.logLevel) {
            Log.e(tag, msg);
        }
    }

    public final void errorFormat(String tag, String format, Object... args) {
        if (Log.ERROR >= this.logLevel) {
            Log.e(tag, String.format(format, args));
        }
    }

}
// end of ConsoleLogger.java
