package com.weldano.playrtc.util.log.sink;

import android.util.Log;

abstract class BaseLogger {
    /**
     * Android log priority threshold; messages below it are dropped by the subclasses.
     */
    protected int logLevel = Log.DEBUG;
}
// end of BaseLogger.java
