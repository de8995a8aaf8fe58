package com.weldano.playrtc.util.log;

import com.weldano.playrtc.config.impl.PlayRTCLogConfigImpl;
import com.weldano.playrtc.connector.servicehelper.PlayRTCServiceHelperAdapter;
import com.weldano.playrtc.util.log.sink.ConsoleLogger;
import com.weldano.playrtc.util.log.sink.FileLogger;
import com.weldano.playrtc.util.log.sink.HttpAppender;

/**
 * Static facade over console, file and service sinks. Calls do nothing for a sink until configure
 * or setServiceHelper creates it.
 */
public final class Logger {
	private static ConsoleLogger consoleSink = null;
	private static FileLogger fileSink = null;
	private static HttpAppender serviceSink = null;

	public Logger() {
	}

	// get P2P Log Record
	public static final PlayRTCLogEntry newP2pRecord() {
		return new PlayRTCLogEntry();
	}

	// get Data Log Record
	public static final DataLogRecord newDataRecord() {
		return new DataLogRecord();
	}

	// console, file logging (mask bit 2: console, bit 1: file)
	public static final void logMasked(byte masking, String tag, String msg, Object... params) {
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
	 * This closes the file sink rather than only flushing it. The sink reference is kept.
	 */
	public static final void flush() {
		if (fileSink != null) {
			fileSink.close();
		}
	}

	public static final void configure(PlayRTCLogConfigImpl config) {
		if (consoleSink == null) {
			consoleSink = new ConsoleLogger();
		}

		// The casts require config.console and config.file to be the Impl types; any other type
		// throws ClassCastException.
		PlayRTCLogConfigImpl.ConsoleLogConfigImpl csl = (PlayRTCLogConfigImpl.ConsoleLogConfigImpl)config.console;
		consoleSink.setConfig(csl);

		PlayRTCLogConfigImpl.FileLogConfigImpl fssl = (PlayRTCLogConfigImpl.FileLogConfigImpl)config.file;
		// With a null log path no file sink is created, and an existing one keeps its earlier
		// configuration.
		if (fssl.getLogPath() != null) {
			if (fileSink == null) {
				fileSink = new FileLogger();
			}

			fileSink.configure(fssl);
		}
	}

	public static final void setServiceHelper(PlayRTCServiceHelperAdapter sh) {
		// The sink is created once and reused; later calls only replace the adapter.
		if (serviceSink == null) {
			serviceSink = new HttpAppender();
		}

		serviceSink.setAdapter(sh);
	}

	/**
	 * Events sent before setServiceHelper are dropped.
	 */
	public static final void sendEvent(String data) {
		if (serviceSink != null) {
			serviceSink.sendLog(data);
		}
	}
}
