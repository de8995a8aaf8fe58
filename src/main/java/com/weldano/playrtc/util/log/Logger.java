/*
 * Routes log messages to static console and file sinks and sends serialized records to a service
 * sink. setConfig creates the console sink and, when a log path is set, the file sink;
 * setServiceHelper creates the service sink; until then the matching calls do nothing. The
 * byte-masked methods pick sinks by bit, while the unmasked ones write to both sinks at a fixed
 * level each. Being static, the sinks and their configuration are shared by all callers.
 */
package com.weldano.playrtc.util.log;

import android.util.Log;

import com.weldano.playrtc.config.impl.PlayRTCLogConfigImpl;
import com.weldano.playrtc.connector.servicehelper.PlayRTCServiceHelperAdapter;
import com.weldano.playrtc.util.log.sink.ConsoleLogger;
import com.weldano.playrtc.util.log.sink.FileLogger;
import com.weldano.playrtc.util.log.sink.HttpAppender;

public final class Logger {
	private static ConsoleLogger consoleSink = null;
	private static FileLogger fileSink = null;
	private static HttpAppender serviceSink = null;

	public Logger() {
	}

	// get P2P Log Record
	public static final PlayRTCLogEntry newLogEntry() {
		return new PlayRTCLogEntry();
	}

	// get Data Log Record
	public static final DataLogRecord newDataRecord() {
		return new DataLogRecord();
	}

	// console, file logging (mask bit 2: console, bit 1: file)
	public static final void log(byte masking, String tag, String msg, Object... params) {
		if ((masking & 2) == 2) {
			if (consoleSink != null) {
				consoleSink.debugFormat(tag, msg, params);
			}
		}

		if ((masking & 1) == 1) {
			if (fileSink != null) {
				fileSink.debugFormat(tag, msg, params);
			}
		}
	}

	// console, file logging (mask bit 2: console, bit 1: file)
	public static final void logMaskedDebug(byte masking, String tag, String msg, Object... params) {
		if ((masking & 2) == 2) {
			if (consoleSink != null) {
				consoleSink.infoFormat(tag, msg, params);
			}
		}

		if ((masking & 1) == 1) {
			if (fileSink != null) {
				fileSink.infoFormat(tag, msg, params);
			}
		}
	}

	/**
	 * A call with exactly tag and message picks this overload over the varargs one and lands at
	 * debug; adding any parameter switches to the warn-level overload below.
	 */
	public static final void logVerbose(String tag, String msg) {
		if (consoleSink != null) {
			consoleSink.debug(tag, msg);
		}

		if (fileSink != null) {
			fileSink.debug(tag, msg);
		}
	}

	public static final void logVerbose(String tag, String msg, Object... params) {
		if (consoleSink != null) {
			consoleSink.warnFormat(tag, msg, params);
		}

		if (fileSink != null) {
			fileSink.warnFormat(tag, msg, params);
		}
	}

	/**
	 * Two-argument calls land at info level; with parameters the overload below writes at error
	 * level instead.
	 */
	public static final void logDebug(String tag, String msg) {
		if (consoleSink != null) {
			consoleSink.info(tag, msg);
		}

		if (fileSink != null) {
			fileSink.info(tag, msg);
		}
	}

	public static final void logDebug(String tag, String msg, Object... params) {
		if (consoleSink != null) {
			consoleSink.errorFormat(tag, msg, params);
		}

		if (fileSink != null) {
			fileSink.errorFormat(tag, msg, params);
		}
	}

	public static final void logInfo(String tag, String msg) {
		if (consoleSink != null) {
			consoleSink.warn(tag, msg);
		}

		if (fileSink != null) {
			fileSink.warn(tag, msg);
		}
	}

	public static final void logError(String tag, String msg) {
		if (consoleSink != null) {
			consoleSink.error(tag, msg);
		}

		if (fileSink != null) {
			fileSink.error(tag, msg);
		}
	}

	/**
	 * Closes the file sink but keeps the reference, so a later setConfig reconfigures the same
	 * instance; the console sink is untouched.
	 */
	public static final void release() {
		if (fileSink != null) {
			fileSink.close();
		}
	}

	public static final void setConfig(PlayRTCLogConfigImpl config) {
		if (consoleSink == null) {
			consoleSink = new ConsoleLogger();
		}

		// The casts throw ClassCastException if config.console or config.file is not the Impl
		// type.
		PlayRTCLogConfigImpl.ConsoleLogConfigImpl csl = (PlayRTCLogConfigImpl.ConsoleLogConfigImpl)config.console;
		consoleSink.setConfig(csl);

		PlayRTCLogConfigImpl.FileLogConfigImpl fssl = (PlayRTCLogConfigImpl.FileLogConfigImpl)config.file;
		// With a null log path no file sink is created, and one made by an earlier call keeps its
		// old configuration.
		if (fssl.getLogPath() != null) {
			if (fileSink == null) {
				fileSink = new FileLogger();
			}

			fileSink.configure(fssl);
		}
	}

	/**
	 * Created once; later calls only swap the adapter.
	 */
	public static final void setServiceHelper(PlayRTCServiceHelperAdapter sh) {
		if (serviceSink == null) {
			serviceSink = new HttpAppender();
		}

		serviceSink.setAdapter(sh);
	}

	public static final void print(String data) {
		if (serviceSink != null) {
			serviceSink.sendLog(data);
		}
	}

	// The names the SDK's classes log under: the byte forms are masked like log, the others go to
	// both sinks at the level their name gives (formatted only when parameters are given).
	public static final void trace(byte masking, String tag, String msg, Object... params) {
		log(masking, tag, msg, params);
	}

	public static final void verbose(byte masking, String tag, String msg, Object... params) {
		log(masking, tag, msg, params);
	}

	public static final void i(byte masking, String tag, String msg, Object... params) {
		log(masking, tag, msg, params);
	}

	public static final void log(String tag, String msg) {
		write(Log.DEBUG, tag, msg);
	}

	public static final void debug(String tag, String msg, Object... params) {
		write(Log.DEBUG, tag, msg, params);
	}

	public static final void i(String tag, String msg, Object... params) {
		write(Log.INFO, tag, msg, params);
	}

	public static final void info(String tag, String msg) {
		write(Log.INFO, tag, msg);
	}

	public static final void warn(String tag, String msg, Object... params) {
		write(Log.WARN, tag, msg, params);
	}

	public static final void warning(String tag, String msg) {
		write(Log.WARN, tag, msg);
	}

	public static final void error(String tag, String msg, Object... params) {
		write(Log.ERROR, tag, msg, params);
	}

	public static final void e(String tag, String msg, Object... params) {
		write(Log.ERROR, tag, msg, params);
	}

	private static void write(int level, String tag, String msg, Object... params) {
		// Formatting only when parameters exist keeps a literal % in a plain message out of
		// String.format; with parameters, a mismatched format string throws before any sink is
		// written.
		String text = params.length == 0 ? msg : String.format(msg, params);
		if (consoleSink != null) {
			// Any level other than DEBUG, INFO or WARN is written as error.
			if (level == Log.DEBUG) consoleSink.debug(tag, text);
			else if (level == Log.INFO) consoleSink.info(tag, text);
			else if (level == Log.WARN) consoleSink.warn(tag, text);
			else consoleSink.error(tag, text);
		}
		if (fileSink != null) {
			if (level == Log.DEBUG) fileSink.debug(tag, text);
			else if (level == Log.INFO) fileSink.info(tag, text);
			else if (level == Log.WARN) fileSink.warn(tag, text);
			else fileSink.error(tag, text);
		}
	}
}
