/*
 * Checked exception holding only the message given to Exception.
 */
package com.weldano.playrtc.exception;

public class UnsupportedPlatformVersionException extends Exception {
    public UnsupportedPlatformVersionException(String message) {
        super(message);
    }
}
